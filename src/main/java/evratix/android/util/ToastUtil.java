/*
 * Forwards the message unchanged to the utility package's showToast.
 */
package evratix.android.util;

/** The name that the older flash card screen uses for evratix.android.utility.ToastUtil. */
public class ToastUtil {

    public static void show(String message) {
        evratix.android.utility.ToastUtil.showToast(message);
    }
}
