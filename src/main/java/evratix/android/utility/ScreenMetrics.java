/*
 * Reads the screen's size from the system's display metrics, in pixels or in dp.
 */
package evratix.android.utility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Size of the device's screen. */
public class ScreenMetrics {

    private static DisplayMetrics metrics() {
        // Resources.getSystem gives the display's metrics without needing a context.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getPixelWidth() {
        return metrics().widthPixels;
    }

    public static int getPixelHeight() {
        return metrics().heightPixels;
    }

    /** The width in dp. */
    public static int getDpWidth() {
        DisplayMetrics m = metrics();
        // The cast drops the fraction: 1080 pixels at density 2.75 is 392.7, giving 392.
        return (int) (m.widthPixels / m.density);
    }
}
