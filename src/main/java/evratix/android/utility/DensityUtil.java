/*
 * Turns dp and sp sizes into whole pixels by scaling with the screen's density and rounding; toPx,
 * dipToPx and dip2px all forward to dpToPx.
 */
package evratix.android.utility;

import android.content.Context;

/** Conversion of dp and sp sizes to pixels of the device's screen. */
public class DensityUtil {

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10.3 dp at density 2.0 is 20.6,
        // plus 0.5 gives 21.1, which the cast makes 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toPx(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dipToPx(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dip2px(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int sp2px(float sp, Context context) {
        // scaledDensity also carries the user's font size setting, so sp sizes follow it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
