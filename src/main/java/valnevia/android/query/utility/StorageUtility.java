/*
 * Every getter asks ApplicationContextProvider for a context on each call, so the base folder is
 * worked out afresh each time and the sub-folders hang off that result.
 */
package valnevia.android.query.utility;

import android.content.Context;

import java.io.File;

import valnevia.android.query.ApplicationContextProvider;

/**
 * The folders of the dictionary's files: its base folder (on the external storage when it is
 * mounted, else in the app's files) and the homepage, timeline and recommended-app folders under it.
 * Each getter makes its folder when it is missing.
 */
public class StorageUtility {

    private static String folder(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getExternalStorageDir() {
        Context context = ApplicationContextProvider.getContext();
        // getExternalFilesDir returns null when shared storage is not available, and in that case
        // the internal files folder is used.
        File dir = context.getExternalFilesDir(null);
        return folder(dir != null ? dir : context.getFilesDir());
    }

    public static String getDictHomepageFolder() {
        // If the base is "/x/files", this gives "/x/files/homepage".
        return folder(new File(getExternalStorageDir(), "homepage"));
    }

    public static String getDictTimelineFolder() {
        return folder(new File(getExternalStorageDir(), "timeline"));
    }

    public static String getDictAppRecDataFolder() {
        return folder(new File(getExternalStorageDir(), "apprec"));
    }
}
