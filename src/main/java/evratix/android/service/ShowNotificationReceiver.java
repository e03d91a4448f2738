/*
 * Runs when the alarm set by PushService fires. It posts a word-recital reminder whose tap is sent
 * to NotificationReceiver, then restarts PushService with a trigger time one day later, so the
 * reminder repeats daily.
 */
package evratix.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import evratix.android.utility.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ShowNotificationReceiver extends BroadcastReceiver {

    /**
     * Waits 500 ms, then vibrates for 500 ms.
     */
    private long[] vibratePattern = {500, 500};
    /**
     * 86,400,000 ms, which fits in the int arithmetic used to compute it.
     */
    private long oneDayMillis = 24 * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent2) {
        //构建通知
        Intent intent = new Intent(context, NotificationReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle("今天该背单词啦")
                .setTicker("今天该背单词啦")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo)
                .setVibrate(vibratePattern)
                .setFullScreenIntent(pendingIntent, false)
                .setOngoing(false)
                .setAutoCancel(true);
        Notification noti = notificationBuilder.build();
        //显示通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a new reminder replaces one still on screen.
        int notificationId = 2;
        notificationManager.notify(notificationId, noti);
        //下一次的时间
        Intent pushIntent = new Intent(context, PushService.class);
        Calendar calendar = Calendar.getInstance();
        // Formats the current time to the second and parses it back, which drops the milliseconds:
        // at 8:30:15.700 the next trigger is 24 hours after 8:30:15.000. Month adds 1 because
        // Calendar months start at 0.
        String time = calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":"
                + calendar.get(Calendar.SECOND);
        // If parsing fails, parseDateTime returns 0 and the trigger becomes 86,400,000, an instant
        // long past.
        long triggerTime = parseDateTime(time) + oneDayMillis;
        pushIntent.putExtra("time", triggerTime);
        context.startService(pushIntent);
    }

    /**
     * SimpleDateFormat accepts the unpadded fields built above, such as "8:5:3"; the result uses
     * the default time zone, and it is 0 on a parse error.
     */
    public long parseDateTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long timeLong = 0;
        try {
            timeLong = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeLong;
    }
}
