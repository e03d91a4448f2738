/*
 * Keeps one wake-up alarm that broadcasts to ShowNotificationReceiver at the wall-clock time
 * passed as the "time" extra in epoch milliseconds. Each start command with an intent replaces the
 * previous alarm, and destroying the service cancels it.
 */
package evratix.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PushService extends Service {

    /**
     * Kept across starts so that a restart with a null intent keeps the last time.
     */
    private long triggerTime;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //时间
        triggerTime = intent != null ? intent.getLongExtra("time",0) : triggerTime;

        //定时推送通知
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // The same request code and target yield a matching PendingIntent each time, which lets
        // cancel remove an alarm set by an earlier start.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ShowNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (intent == null) {
            // Restarted without a command: the alarm set earlier is still pending with the system.
            return super.onStartCommand(intent, flags, startId);
        }
        alarmManager.cancel(alarmIntent);
        // A missing extra gives 0, a time already past, which AlarmManager fires right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * alarmManager and alarmIntent are set in onStartCommand.
     */
    @Override
    public void onDestroy() {
        //取消定时
        alarmManager.cancel(alarmIntent);
        super.onDestroy();
    }
}
