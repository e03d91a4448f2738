/*
 * Prepares the app at startup and starts its background work. initializeApp loads personalization
 * and fold settings, hands the context to two context holders, creates the core, preference-store
 * and stats singletons, and starts the floating-window service only when the loaded setting asks
 * for it. startBackgroundServices is a separate entry point. It starts the radio service and
 * builds the notebook and query managers from the application context.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.Intent;

import evratix.android.module.personalization.FoldSettings;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.query.AppContext;
import evratix.android.query.QueryManager;
import evratix.android.service.FloatWindows;
import evratix.android.widget.NotebookManager;
import valnevia.android.analytics.StatsManager;
import lib.core.CoreInitializer;

public class AppInitializer {

    /**
     * 初始化词典app
     * 加载各项设置并初始化相关模块,需要时开启悬浮窗
     * @param context
     */
    public static void initializeApp(final Context context){
        PersonalizationSettings.loadSettings(context);
        FoldSettings.loadFoldState(context);
        AppContext.setContext(context);
        AppContextHolder.setContext(context);

        CoreInitializer.init(context);
        PreferenceStore.getInstance(context);
        StatsManager.getInstance(context);

        // floatingWindowOn is filled in by loadSettings at the top of this method, so this check
        // must stay below that call.
        if (PersonalizationSettings.floatingWindowOn) {
            Intent intent = new Intent(context,FloatWindows.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }
    }

    /**
     * 开启后台服务
     * @param context
     */
    public static void startBackgroundServices(Context context){
        Intent intent=new Intent(context, Radioservice.class);
        context.startService(intent);
        NotebookManager.getInstance(context.getApplicationContext());
        QueryManager.getInstance(context.getApplicationContext());
    }

}
