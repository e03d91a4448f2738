/*
 * Reads whole files into memory and copies one file to another through one 8 KB buffer loop,
 * turning every IOException into null or false and closing streams quietly in finally blocks. It
 * also picks a cache folder, external first.
 */
package evratix.android.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import evratix.android.activity.BingDictionaryApplication;

/** File reading and copying. */
public class FileUtil {

    /** The whole file; null when it can't be read. */
    public static byte[] readFileBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file's length sizes the buffer so most reads need no growth; 32 is the floor for
            // empty files.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Copies the file (replacing the target); false when it fails. */
    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // FileOutputStream truncates an existing target, so the copy replaces it; a copy that
            // fails midway can leave the target partly written.
            out = new FileOutputStream(targetPath);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed even when only one was opened, since close skips null.
            close(in);
            close(out);
        }
    }

    /**
     * The cache folder of the context (of the application when null): the external one when
     * present, else the internal one.
     */
    public static File getCacheDirectory(Context context) {
        if (context == null) {
            // A null context falls back to the application's context, so callers without one can
            // still ask.
            context = BingDictionaryApplication.getAppContext();
        }
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir answers null when external storage is unavailable, which selects the
        // internal folder.
        return dir != null ? dir : context.getCacheDir();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read answers -1 only at the end of the stream and may fill less than the buffer, so only
        // n bytes are written each time.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are dropped because the result has already been decided.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
