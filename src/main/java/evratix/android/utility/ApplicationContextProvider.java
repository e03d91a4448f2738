/*
 * Keeps one static context that setContext stores and getContext returns as is; each setContext
 * call replaces the earlier value.
 */
package evratix.android.utility;

import android.content.Context;

/** The application context of the older flash card and floating search code (null until set). */
public class ApplicationContextProvider {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
