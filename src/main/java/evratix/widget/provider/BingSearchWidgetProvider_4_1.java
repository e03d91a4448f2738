/*
 * Turns each placed widget into a tap target that starts the quick search activity. updateWidget
 * attaches a CLICK_ACTION broadcast to the layout root, and onUpdate applies it to the ids the
 * system hands over. onReceive first runs the platform dispatch, then launches the activity with a
 * source extra of widget when the broadcast is the click, and finally binds every instance of this
 * provider again.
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

public class BingSearchWidgetProvider_4_1 extends AppWidgetProvider {
	/**
	 * The broadcast action sent by a tap and matched in onReceive.
	 */
	private static final String CLICK_ACTION = "com.bing.widget.click";

	/**
	 * 接收窗口小部件点击时发送的广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.dict_desktop_widget4_1);
		// Update broadcasts fail this test and only get the binding that follows.
		if (intent.getAction().equals(CLICK_ACTION)) {
			Intent i = new Intent("valnevia.android.activity.quicksearch");
				i.putExtra("source", "widget");
			// Needed because the Context given to a receiver has no activity task to join.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

		/* 确保默认的更新被执行 */
		AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManger
				.getAppWidgetIds(new ComponentName(context,BingSearchWidgetProvider_4_1.class));
		// This push carries no click handler; the loop right after adds it back to each id, and it
		// must come after this push to do so.
		appWidgetManger.updateAppWidget(appWidgetIds, remoteViews);
		for (int id : appWidgetIds) {
			updateWidget(context, appWidgetManger, id);
		}
	}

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
	 * 初始指定AppWidgetId的插件状态
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 *            指定的AppWidgetId
	 */
	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.dict_desktop_widget4_1);
		Intent intent = new Intent(CLICK_ACTION);
		// Identical intent and request code 0 for every id, so each instance shares one
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
}
