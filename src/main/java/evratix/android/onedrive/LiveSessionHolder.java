/*
 * Static holders for the Live SDK auth client, connect client and session, letting separate parts
 * of the app share one set after sign-in; each starts null until its setter runs.
 */
package evratix.android.onedrive;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

/**
 * This class stores shared Live SDK objects.
 */
public class LiveSessionHolder {
   
	private static LiveAuthClient authClient;
	private static LiveConnectClient connectClient;
	
	private static LiveConnectSession session;
	
    public static LiveAuthClient getAuthClient() {
		return authClient;
	}

	public static LiveConnectClient getConnectClient() {
		return connectClient;
	}

	public static LiveConnectSession getSession() {
		return session;
	}

	public static void setAuthClient(LiveAuthClient authClient) {
		LiveSessionHolder.authClient = authClient;
	}

	public static void setConnectClient(LiveConnectClient connectClient) {
		LiveSessionHolder.connectClient = connectClient;
	}

	/**
	 * Although this is an instance method, it writes the shared static field, so the session it
	 * sets is what getSession returns for every caller.
	 */
	public void setSession(LiveConnectSession session) {
        LiveSessionHolder.session = session;
    }  
}
