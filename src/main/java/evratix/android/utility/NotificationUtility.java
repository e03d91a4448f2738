/*
 * Shows a short toast with the application's context, so it works from code without an activity;
 * like any toast it must be called on a thread with a Looper, normally the main one.
 */
package evratix.android.utility;

import android.widget.Toast;

import evratix.android.activity.BingDictionaryApplication;

/** Short messages to the user. */
public class NotificationUtility {

    /** Shows the message in a short toast over the application. */
    public static void showShortToastNotification(String message) {
        Toast.makeText(BingDictionaryApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
