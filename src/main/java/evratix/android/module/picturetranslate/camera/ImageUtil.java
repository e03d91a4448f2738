/*
 * Writes a Bitmap to a named file as a JPEG, creating the folder when it is absent.
 */
package evratix.android.module.picturetranslate.camera;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the pictures of the picture translation.
 */
public class ImageUtil {

    /** Writes the bitmap as a JPEG at full quality to dir/name, making dir if needed. */
    public static void saveBitmap(String dir, String name, Bitmap bitmap) throws IOException {
        File folder = new File(dir);
        // An existing folder is reused, and an IOException is thrown only when a missing folder
        // cannot be created.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // An existing file of the same name is truncated and overwritten.
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
