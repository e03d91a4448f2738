/*
 * Stores one app-wide Context statically; getContext returns null until setContext has been
 * called.
 */
package evratix.android.utility;

import android.content.Context;

public class AppContextHolder {
    private static Context appContext=null;

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context appContext) {
        AppContextHolder.appContext = appContext;
    }
}
