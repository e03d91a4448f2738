/*
 * Keeps one client guid in the default shared preferences and creates it on first request.
 * getInstance returns one lazily built instance bound to the first Context passed. getGuid creates
 * and commits a guid when none is stored, while hasGuid only checks.
 */
package valnevia.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores the client guid
 */
public class GuidStore {
    private SharedPreferences prefs;
    public static final String PREF_FILE = "PrefFile";
    private Context context;
    private static GuidStore instance;

    public static GuidStore getInstance(Context context)
    {
        if (instance == null){
            instance = new GuidStore(context);
        }
        return instance;
    }

    public GuidStore(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getGuid() {
        // "na" is the default that getString returns when no guid key exists.
        String guid = prefs.getString("guid", "na");
        if (guid == "na") {
            SharedPreferences.Editor edit = prefs.edit();
            guid = GuidGenerator.generateGuid();
            edit.putString("guid", guid);
            // commit writes synchronously, so the guid is on disk before it is returned and later
            // calls read the same value.
            edit.commit();
        }
        return guid;
    }

    public boolean hasGuid() {
        String guid = prefs.getString("guid", "na");
        if (guid == "na") {
            return false;
        } else
            return true;
    }


}
