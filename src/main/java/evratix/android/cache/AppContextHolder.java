/*
 * Process-wide static slot for an Android Context, null until setContext is called.
 */
package evratix.android.cache;

import android.content.Context;

public class AppContextHolder {

	private static Context context = null;
	
	public static Context getContext() {
		return context;
	}
	
	public static void setContext(Context context) {
		AppContextHolder.context = context;	
	}
}
