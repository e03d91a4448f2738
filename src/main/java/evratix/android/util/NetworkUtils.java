/*
 * Forwards the network-type query to NetworkUtil unchanged, so both classes always report the same
 * code for the same context.
 */
package evratix.android.util;

import android.content.Context;

import evratix.android.utility.NetworkUtil;

/** The name that the translator screen uses for NetworkUtil. */
public class NetworkUtils {

    /** -1 no network, 0 Wi-Fi, 1 other; see NetworkUtil. */
    public static int getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }
}
