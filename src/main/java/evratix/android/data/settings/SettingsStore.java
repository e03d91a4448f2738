/*
 * Keeps language and flash settings in static fields that load reads from and save writes to
 * PreferenceStore as strings. Until load runs, the fields hold Java defaults: null and false.
 */
package evratix.android.data.settings;

import android.content.Context;

import evratix.android.module.personalization.PreferenceStore;

/**
 * A class documents settings data
 */
public class SettingsStore {
    public static String sourceLanguage;
    public static String targetLanguage;
    public static boolean isFlashOpen;

    public static void load(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);

        // A missing key yields an empty string rather than null.
        if (store.hasKey("sourceLanguage")) {
            sourceLanguage = store.getString("sourceLanguage");
        } else {
            sourceLanguage = "";
        }
        if (store.hasKey("targetLanguage")) {
            targetLanguage = store.getString("targetLanguage");
        } else {
            targetLanguage = "";
        }
        if (store.hasKey("isFlashOpen")) {
            // Boolean.parseBoolean treats anything but "true", in any case, as false.
            isFlashOpen = Boolean.parseBoolean(store.getString("isFlashOpen"));
        } else {
            isFlashOpen = false;
        }
    }

    public static void save(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        // All three keys are rewritten on every save, whether or not they changed.
        store.putString("sourceLanguage", sourceLanguage);
        store.putString("targetLanguage", targetLanguage);
        store.putString("isFlashOpen", String.valueOf(isFlashOpen));
    }
}
