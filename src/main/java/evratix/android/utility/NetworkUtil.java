/*
 * Reads the active network from ConnectivityManager and reduces it to one of the three constants,
 * so callers compare a number instead of network types.
 */
package evratix.android.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network connection: -1 none, 0 Wi-Fi, 1 any other (mobile data and the
 * rest). The settings allow some lookups on Wi-Fi only by comparing with 0.
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_MOBILE = 1;

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Mobile, Ethernet and every other type land here; only Wi-Fi is told apart.
        return NETWORK_MOBILE;
    }
}
