/*
 * A static holder. setContext stores the application context of what it is given, and null clears
 * it so that getContext falls back again.
 */
package valnevia.android.query;

import android.content.Context;

import evratix.android.activity.BingDictionaryApplication;

/**
 * The application context for the query classes, which have no context of their own. Until
 * setContext is called, it is the application's.
 */
public class ApplicationContextProvider {

    private static Context context;

    public static Context getContext() {
        return context != null ? context : BingDictionaryApplication.getAppContext();
    }

    public static void setContext(Context ctx) {
        // Taking getApplicationContext keeps an activity from being held here.
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
