/*
 * Gives a widget the same tap-to-search behaviour but keeps its RemoteViews in one static field
 * that every call reuses. updateWidget replaces sharedViews with a fresh layout carrying a
 * CLICK_ACTION broadcast on its root and pushes it to one id. onReceive creates the field only if
 * nothing has set it yet, launches the quick search activity on a click broadcast, then pushes
 * sharedViews to the looked-up ids and binds each one again.
 */
package evratix.widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import evratix.android.activity.R;

public class SharedViewWidgetProvider extends AppWidgetProvider {
    private static final String CLICK_ACTION = "com.bing.widget.click";
    /**
     * Shared by every call in the process; after any updateWidget call it holds a layout with the
     * click handler attached, so the bulk push in onReceive already carries that handler.
     */
    private static RemoteViews sharedViews;

    /**
     * 每次窗口小部件被更新都调用一次该方法
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // appWidgetIds，此列表中依次记录了保存在手机中的插件的ID

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * 接收窗口小部件点击时发送的广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Null only until a call in this process sets it; a copy made here has no click handler
        // until updateWidget replaces it.
        if (sharedViews == null) {
            sharedViews = new RemoteViews(context.getPackageName(),
                    R.layout.dict_desktop_widget4_1);
        }
        if (intent.getAction().equals(CLICK_ACTION)) {
            Intent i = new Intent("valnevia.android.activity.quicksearch");
            // The launch intent carries no extras, only the new task flag that a receiver's
            // Context needs.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        /* 确保默认的更新被执行 */
        AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManger
                .getAppWidgetIds(new ComponentName(context, BingSearchWidgetProvider_4_1.class));
        appWidgetManger.updateAppWidget(appWidgetIds, sharedViews);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManger, id);
        }
    }

    /**
     * 初始指定AppWidgetId的插件状态
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetId      指定的AppWidgetId
     */
    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager, int appWidgetId) {
        // Each call discards the previous shared copy, so the last id updated decides what
        // sharedViews holds.
        sharedViews = new RemoteViews(context.getPackageName(),
                R.layout.dict_desktop_widget4_1);
        Intent intent = new Intent(CLICK_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        sharedViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, sharedViews);
    }
}
