/*
 * Supplies the app's data folder, external first, and the tips folder under it, both created when
 * missing, plus the fixed file names of the downloaded tips and enhanced dictionary.
 */
package evratix.android.utility;

import android.content.Context;

import java.io.File;

import evratix.android.activity.BingDictionaryApplication;

/** Folders and file names of downloaded data (tips, the enhanced dictionary). */
public class StoragePaths {

    public static final String tipsConfigName = "tips_config.json";
    public static final String tipsImageZipName = "tips_images.zip";
    public static final String enhancedDictZipName = "enhanced_dict.zip";
    public static final String enhancedDictDbName = "enhanced_dict.db";

    /** The app's folder on external storage (its internal files folder when there is none). */
    public static String getAppDirectory() {
        Context context = BingDictionaryApplication.getAppContext();
        // getExternalFilesDir answers null when external storage is unavailable; the internal
        // folder is then used, so this method never answers "" the way ExternalStorageUtility
        // does.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            // The result of mkdirs is not checked, here or in getTipsDirectory; the path is
            // returned whether or not the folder could be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getTipsDirectory() {
        // Built on getAppDirectory, so the tips folder moves with it between external and internal
        // storage.
        File dir = new File(getAppDirectory(), "tips");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
