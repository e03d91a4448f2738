/*
 * Holds one process-wide Context in a static field. It stays null until setContext runs, which
 * QueryManager.getInstance does.
 */
package evratix.android.query;

import android.content.Context;

public class AppContext {
	private static Context context = null;
	
	public static Context getContext() {
		return AppContext.context;
	}
	
	public static void setContext(Context context) {
		AppContext.context = context;
	}
}
