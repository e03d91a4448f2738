/*
 * Writes loader warnings to the Android log at warning level under the tag "LogBuffer".
 */
package evratix.android.utility;

import android.util.Log;

/** Warnings of the data loaders, written to the log. */
public class LogBuffer {

    private static final String TAG = "LogBuffer";

    public static void warn(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.w(TAG, String.valueOf(message));
    }
}
