/*
 * Handles a tap on the reminder notification. If this app's process is running in the foreground
 * or background, it opens the word-card screen on top of the home page; otherwise it starts the
 * app through its launcher intent.
 */
package evratix.android.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import evratix.android.activity.HomepageActivity;
import evratix.android.module.wordRecite.activity.WRCardMainActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //处理点击通知栏信息时的跳转
        if (isAppInForeground(context)) {
            // Only the first intent needs NEW_TASK; startActivities stacks the word-card screen
            // above the home page, so going back returns to the home page.
            Intent intent0 = new Intent(context, HomepageActivity.class);
            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent1 = new Intent(context, WRCardMainActivity.class);
            context.startActivities(new Intent[]{intent0, intent1});
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK with RESET_TASK_IF_NEEDED brings an existing task to the front as a
            // launcher tap would.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);

        }

    }

    /**
     * Matches the process name against the package name and accepts only the FOREGROUND and
     * BACKGROUND importance levels; a null context or no match gives false.
     */
    private boolean isAppInForeground(Context context) {

        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.processName.equals(context.getPackageName())
                        && (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
                    return true;
                }
            }
        }else{
            return false;
        }
            return false;

    }
}
