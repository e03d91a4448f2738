/*
 * Holds static settings read across the app, plus two computed ones: folders derived from the
 * app's storage, and a device id kept in private preferences. appDir fixes each folder path once,
 * when its class is first loaded, so the path depends on whether the application context exists at
 * that moment. getDeviceUuid creates the id on its first call and returns the stored one after
 * that; getDeviceId is another name for it.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.Manifest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import evratix.android.activity.BingDictionaryApplication;

/**
 * Application-wide settings: the version (read from the package by the splash screen), preference
 * keys, service addresses, storage folders and the device id.
 */
public class AppConfig {

    /** The version number; the splash screen sets it to the package's versionCode. */
    public static double dataVersion = 1;
    public static String versionName = "1.0";
    public static String buildType = "release";
    public static boolean featureFlag = false;

    /** Preference keys of the new-content dots on the learning tab: "1" shows the radio dot. */
    public static final String radioIndicatorKey = "radioIndicator";
    public static final String radioFirstTitleKey = "radioFirstTitle";
    public static final String tabIndicatorKey = "tabIndicator";
    /** The tab (learning) that shows the radio dot. */
    public static final int defaultTabIndex = 2;

    public static final String lessonUrl = "https://mtutor.example/lessons";
    public static final String mtutorLoginUrl = "https://mtutor.example/token";
    /** Body of the mTutor log-in; %s is the device id. */
    public static final String mtutorLoginData = "grant_type=device&device_id=%s";
    public static final String liveOauthUrl = "https://account-api.example/oauth/live";
    public static final String feedbackUrl = "https://feedback.example/feedback?client=android";
    public static final String VISION_API_KEY = "";

    /** Name/value settings that the service hands the app (CommonDataEntity fetches them). */
    public static Map<String, Object> commonData = new HashMap<>();
    /** The oral English page, when the service names one ("xiaoice_oral_url"). */
    public static String xiaoiceOralUrl = "";

    /** The permissions asked for at start. */
    public static final String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /** Characters that end a word in a sentence. */
    public static final String[] separators = new String[] {
            " ", ",", ".", ";", ":", "!", "?", "\"", "'", "(", ")", "\n", "\t"
    };

    /** Folder of the offline dictionary packages. */
    public static String offlineDataDir = new File(appDir(), "offline").getPath();

    /**
     * Nested so that tempWordListDir is computed only when Paths is first used, which can be later
     * than AppConfig's own fields.
     */
    public static class Paths {
        /** Folder where word lists from OneDrive are downloaded before import. */
        public static String tempWordListDir = new File(appDir(), "wordlist_temp").getPath();
    }

    /**
     * The preference file and key of the device id; changing either makes the next call create a
     * new id.
     */
    private static final String DEVICE_PREFS = "device";
    private static final String DEVICE_UUID_KEY = "deviceUuid";

    /** A random id made on first use and kept in the preferences. */
    public static synchronized UUID getDeviceUuid(Context context) {
        // Going through the application context gives the same preference file whichever context
        // is passed in.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_UUID_KEY, null);
        // Only the first call, or a call after the preferences were cleared, reaches this branch;
        // synchronized keeps two threads from storing two different ids.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes before returning, so the id is stored before any caller uses it.
            prefs.edit().putString(DEVICE_UUID_KEY, id).commit();
        }
        // Throws IllegalArgumentException if the stored text is not in UUID form.
        return UUID.fromString(id);
    }

    public static UUID getDeviceId(Context context) {
        return getDeviceUuid(context);
    }

    private static File appDir() {
        Context context = BingDictionaryApplication.getAppContext();
        // Prefers the app's external files folder, which is null when there is no context yet or
        // external storage is unavailable.
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        // Last resort when no context exists yet: a dict folder under the JVM's temporary folder,
        // so the static paths are never null.
        return dir == null ? new File(System.getProperty("java.io.tmpdir"), "dict") : dir;
    }
}
