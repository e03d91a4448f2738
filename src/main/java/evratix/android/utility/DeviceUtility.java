/*
 * Hides the given activity's soft keyboard by passing it on to AndroidUtil.hideSoftKeyboard.
 */
package evratix.android.utility;

import android.app.Activity;

/** Keyboard helper of the older result page. */
public class DeviceUtility {

    public static void HideKeyboard(Activity activity) {
        AndroidUtil.hideSoftKeyboard(activity);
    }
}
