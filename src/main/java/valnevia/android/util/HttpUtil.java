/*
 * One static method that hands the URL straight to HttpDownloader.openStream and adds nothing; the
 * caller closes any stream returned.
 */
package valnevia.android.util;

import java.io.InputStream;

import evratix.android.utility.HttpDownloader;

/** The name that the older query, word list and update code uses for HTTP GET streams. */
public class HttpUtil {

    /** An open stream of the answer body, null when the request fails or the answer is not 200. */
    public static InputStream getStreamFromURL(String url) {
        return HttpDownloader.openStream(url);
    }
}
