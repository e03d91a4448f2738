/*
 * Answers whether a network is up, using NetworkUtil's three-way type, and gives the screen's
 * pixel width from the system display metrics.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.res.Resources;

/** Device state: the network and the screen. */
public class SystemUtil {

    /** True when a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        // Wi-Fi and every other connected type both count; only NETWORK_NONE means no network.
        return NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_NONE;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
