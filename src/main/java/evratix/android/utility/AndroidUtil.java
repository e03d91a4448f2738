/*
 * Holds two static helpers: one hides an activity's soft keyboard, the other tells whether the
 * device runs an API 19 or 20 build.
 */
package evratix.android.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Keyboard and platform helpers. */
public class AndroidUtil {

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window's token, so the keyboard
        // is hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service there is no keyboard to hide, so the call is skipped.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** False on Android 4.4 (API 19 and 20), true on every other version. */
    public static boolean isNotBuggyKitKat() {
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH;
    }
}
