package evratix.android.onedrive;

import com.microsoft.live.u;
import com.microsoft.live.x;
import com.microsoft.live.y;

/**
 * This class stores shared Live SDK objects.
 */
public class LiveSessionHolder {
   
	/**
	 * Static, so every caller in the process shares one value; each getter returns null until its
	 * setter has run.
	 */
	private static u authClient;
	private static x connectClient;
	
	private static y sessionListener;
	
    public static u getAuthClient() {
		return authClient;
	}

	public static x getConnectClient() {
		return connectClient;
	}

	public static y getSessionListener() {
		return sessionListener;
	}

	public static void setAuthClient(u authClient) {
		LiveSessionHolder.authClient = authClient;
	}

	public static void setConnectClient(x connectClient) {
		LiveSessionHolder.connectClient = connectClient;
	}

	public void setSessionListener(y listener) {
        LiveSessionHolder.sessionListener = listener;
    }  
}
