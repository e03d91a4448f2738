/*
 * Keeps one process-wide auth client, connect client and session for the Live SDK in static
 * fields, so any part of the app reads what another part stored; each getter returns null until
 * its setter has run. The session setter is an instance method, so it needs a LiveInstance object,
 * yet it writes the same shared static field.
 */
package valnevia.android.wordlist.sync.util;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

public class LiveInstance {
	private static LiveAuthClient mAuthClient;
	private static LiveConnectClient mConnectClient;
	private static LiveConnectSession mSession;
	
	public static LiveAuthClient getAuthClient(){
		return mAuthClient;
	}
	
	public static LiveConnectClient getConnectClient(){
		return mConnectClient;
	}
	
	public static LiveConnectSession getSession(){
		return mSession;
	}
	
	public static void setAuthClient(LiveAuthClient mAuthClient){
		LiveInstance.mAuthClient=mAuthClient;
	}
	
	public static void setConnectClient(LiveConnectClient mConnectClient){
		LiveInstance.mConnectClient=mConnectClient;
	}
	
	public void setSession(LiveConnectSession mSession){
		LiveInstance.mSession=mSession;
	}
	
}
