/*
 * Forwards getNetworkType to NetworkUtil unchanged, so both classes always agree on the values.
 */
package evratix.android.utility;

import android.content.Context;

/** The name that the word list, flash card and challenge screens use for NetworkUtil. */
public class NetworkUtility {

    /** -1 no network, 0 Wi-Fi, 1 other; see NetworkUtil. */
    public static int getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }
}
