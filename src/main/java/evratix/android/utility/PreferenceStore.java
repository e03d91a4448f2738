/*
 * Wraps the application's default SharedPreferences for string reads and synchronous writes.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values in the default SharedPreferences (the same store as
 * module.personalization.PreferenceStore). A missing key reads as "".
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // The application context is kept, so the store does not hold the caller's activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key) {
        // A key stored with a non-string value makes SharedPreferences throw ClassCastException
        // here.
        return preferences.getString(key, "");
    }

    /** Written at once (commit); true when stored. */
    public boolean putString(String key, String value) {
        // commit writes on the calling thread and blocks until the write to disk is done.
        return preferences.edit().putString(key, value).commit();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean isSet(String key) {
        // Same as contains: a key stored as "" counts as set, though getString reads it the same
        // as a missing key.
        return contains(key);
    }
}
