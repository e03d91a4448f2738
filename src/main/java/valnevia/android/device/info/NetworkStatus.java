/*
 * Maps connectivity to a code: 0 when Wi-Fi is connected, 1 when only mobile data is, and -1 for
 * neither or on any exception.
 */
package valnevia.android.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Get network status.
 */
public class NetworkStatus {
	/**
	 * Get current status of the network.
	 */
	public static int getNetworkStatus(Context context) {
				
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// Type 1 is Wi-Fi and type 0 is mobile, so Wi-Fi wins when both are connected.
			if (cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED)
			{
				return 0;
			}
			if (cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED) {
				return 1;
			}
			else {
				return -1;
			}
		}
		catch (Exception e) {
			return -1;
		}				
	}
}
