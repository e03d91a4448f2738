/*
 * Finds or makes the "dict" folder under the app's external files folder, where the offline
 * dictionary's zip and database (named by the two constants) are kept, and answers "" whenever
 * that folder can't be had.
 */
package evratix.android.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import evratix.android.activity.BingDictionaryApplication;

/** The external storage folder of the downloaded offline dictionary. */
public class ExternalStorageUtility {

    public static final String defaultDownloadedDictionaryZipName = "offline_dict.zip";
    public static final String defaultDownloadedDictionaryName = "offline_dict.db";

    /** The folder, made if missing; "" when external storage is not mounted. */
    public static String getExternalLocalDictionaryStorageDirectory() {
        // Checked first because getExternalFilesDir needs mounted storage; callers must treat ""
        // as no folder, not as a path.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        Context context = BingDictionaryApplication.getAppContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return "";
        }
        File dir = new File(base, "dict");
        // mkdirs is tried only when the folder is missing, and a failure to make it also yields
        // "".
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }
}
