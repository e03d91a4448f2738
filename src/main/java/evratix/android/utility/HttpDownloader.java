/*
 * Makes HTTP GET requests with fixed timeouts: openStream connects and checks the status, and the
 * two instance methods build on it to collect the body in memory or stream it into a file, both
 * through one 8 KB copy loop. The instance holds no state, so one object can serve any number of
 * calls. Every failure is reported as null or false, never thrown.
 */
package evratix.android.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET downloads. Each call answers null (or false) when the request fails or the server does
 * not answer 200.
 */
public class HttpDownloader {

    /**
     * Milliseconds: 15 s to connect and 30 s for each single read, not for the whole download.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** An open stream of the answer body; the caller closes it. */
    public static InputStream openStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request and waits for the status line; any status other
            // than 200 drops the connection and gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            // The stream stays tied to the open connection; closing it is the caller's job, which
            // downloadBytes and downloadToFile do in finally.
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole answer body. */
    public byte[] downloadBytes(String url) {
        InputStream in = openStream(url);
        if (in == null) {
            return null;
        }
        try {
            // No length is known in advance, so the buffer grows as the body arrives.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the answer body to the file (its folder is made if missing); true when complete. */
    public boolean downloadToFile(String url, String path) {
        // The request is made before the file is touched, so a failed request leaves any existing
        // file at path as it was.
        InputStream in = openStream(url);
        if (in == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, the
            // FileOutputStream below fails and the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (IOException e) {
            // A broken transfer deletes the partial file so no truncated file is left behind; this
            // also runs when the file could not be opened.
            file.delete();
            return false;
        } finally {
            // in is closed before out, and both closes ignore errors.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
