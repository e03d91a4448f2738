/*
 * Shows and removes one ongoing notification with a custom layout whose tap opens
 * QuickSearchActivity. Both methods use notification ID 10315, so cancelNotification removes what
 * showNotification posted, and both print and swallow any exception.
 */
package evratix.android.utility;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import evratix.android.activity.QuickSearchActivity;

public class NotificationUtil
{
	// Shows a persistent notification that opens the quick search screen
	@SuppressLint("NewApi")
	public static void showNotification(Context context)
	{
		try
		{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, QuickSearchActivity.class);
		// Tags the launch intent with "source" set to "notify".
		notificationIntent.putExtra("source", "notify");
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), evratix.android.activity.R.layout.dict_notify_4_1);
		// Only the widget_layout view in the custom layout carries the click intent.
		contentView.setOnClickPendingIntent(evratix.android.activity.R.id.widget_layout, intent);

		Notification notification = new NotificationCompat.Builder(context)
				.setContent(contentView)
				.setSmallIcon(R.drawable.app_icon_transparent)
				.build();
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all, so it stays
		// until cancelNotification.
		notification.flags |= android.app.Notification.FLAG_NO_CLEAR;
		// Posting again with the same ID replaces the existing notification instead of adding a
		// second one.
		notificationManager.notify(10315, notification);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void cancelNotification(Context context)
	{
		try
		{
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(10315);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
