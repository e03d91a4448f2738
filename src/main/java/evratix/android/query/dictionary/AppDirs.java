/*
 * Maps fixed folder names to absolute paths under getFilesDir and creates a folder on its first
 * request. The Context comes from AppContext or, when that is null, from the application.
 */
package evratix.android.query.dictionary;

import android.content.Context;

import evratix.android.query.AppContext;
import evratix.android.activity.BingDictionaryApplication;

import java.io.File;

/**
 * The app's folders under its private files dir (data, homepage, timeline, translator voices,
 * profile image). Each getter makes its folder when it is missing.
 */
public class AppDirs {

    private static Context context() {
        Context context = AppContext.getContext();
        // AppContext wins when it is set; the application context covers the case where it is
        // still null.
        return context != null ? context : BingDictionaryApplication.getAppContext();
    }

    private static String dir(String name) {
        File dir = new File(context().getFilesDir(), name);
        if (!dir.exists()) {
            // mkdirs also makes missing parents, so a nested name such as translator/en is built
            // in one call.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The local dictionaries and their databases. */
    public static String getDataDir() {
        return dir("data");
    }

    /** The files of the home content (daily word image, news image). */
    public static String getHomepageDir() {
        return dir("homepage");
    }

    /** The cached pages of the home timeline. */
    public static String getTimelineDir() {
        return dir("timeline");
    }

    /** The spoken text of the translator, per language. */
    public static String getTranslatorDir(String locale) {
        return dir("translator" + File.separator + locale);
    }

    public static String getProfileImagePath() {
        // Only the folder is made; the file at the returned path may not exist yet.
        return dir("profile") + File.separator + "profile.jpg";
    }
}
