/*
 * Forwards the older method names to HttpDownloader: the static stream call goes to openStream,
 * the two instance calls go to a HttpDownloader held by this object.
 */
package evratix.android.utility;

import java.io.InputStream;

/** The name that the older query and update code uses for HttpDownloader. */
public class HttpUtility {

    /**
     * HttpDownloader keeps no state, so one per HttpUtility is enough.
     */
    private final HttpDownloader downloader = new HttpDownloader();

    public static InputStream getStreamFromURL(String url) {
        return HttpDownloader.openStream(url);
    }

    public byte[] getContentByteArray(String url) {
        return downloader.downloadBytes(url);
    }

    public boolean downloadFile(String url, String path) {
        return downloader.downloadToFile(url, path);
    }
}
