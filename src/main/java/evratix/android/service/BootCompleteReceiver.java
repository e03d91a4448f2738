/*
 * Runs when the device finishes booting: it loads the saved personalization settings and,
 * depending on two of their flags, starts the floating-window service and shows the quick-search
 * notification. Any exception thrown along the way is printed and swallowed, so the receiver
 * returns normally.
 */
package evratix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.NotificationUtil;

/**
 * 开机时执行的逻辑，显示桌面悬浮窗
 *
 */

public class BootCompleteReceiver extends BroadcastReceiver{

    private final static String bootAction = "android.intent.action.BOOT_COMPLETED";

    public BootCompleteReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        String action = intent.getAction();
        if(action.equals(bootAction)){
            // Settings are loaded before the two flag checks below, which read static fields of
            // PersonalizationSettings.
            try{
                //启动桌面悬浮窗
                PersonalizationSettings.loadSettings(context);
                if(PersonalizationSettings.floatingWindowOn){
                    // The explicit class picks the target; FloatWindows then adds its view at the
                    // saved position in onStartCommand.
                    Intent floatIntent = new Intent(Intent.ACTION_RUN);
                    floatIntent.setClass(context, FloatWindows.class);
                    context.startService(floatIntent);
                }
                if(PersonalizationSettings.quickSearchOn)
                    NotificationUtil.showNotification(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
