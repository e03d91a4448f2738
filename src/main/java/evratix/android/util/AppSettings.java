/*
 * Wraps a PreferenceStore built from the given context and passes string reads and writes straight
 * through; put returns whatever putString reports.
 */
package evratix.android.util;

import android.content.Context;

import evratix.android.utility.PreferenceStore;

/** String settings of the flash card screens, kept in the app's preferences ("" when unset). */
public class AppSettings {

    private final PreferenceStore store;

    /**
     * Each instance builds its own PreferenceStore from the context.
     */
    public AppSettings(Context context) {
        store = new PreferenceStore(context);
    }

    public String get(String key) {
        return store.getString(key);
    }

    public boolean put(String key, String value) {
        return store.putString(key, value);
    }
}
