/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file. The bytes go to STORE.tmp, which is renamed to the store file when complete;
 * a paused download resumes from the end of the temporary file with a Range request.
 */
public class FileDownloadRequest extends Request<Void> {

    private final File mStoreFile;
    private final File mTemporaryFile;

    public FileDownloadRequest(File storeFile, String url) {
        super(Method.GET, url, null);
        mStoreFile = storeFile;
        mTemporaryFile = new File(storeFile + ".tmp");
    }

    public File getStoreFile() {
        return mStoreFile;
    }

    @Override
    public Void perform() throws NetroidError, IOException {
        File parent = mStoreFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long downloaded = mTemporaryFile.exists() ? mTemporaryFile.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            applyHeaders(connection);
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new NetroidError("HTTP " + code, code);
            }
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : downloaded + length;
            RandomAccessFile out = new RandomAccessFile(mTemporaryFile, "rw");
            InputStream in = connection.getInputStream();
            try {
                out.setLength(downloaded);
                out.seek(downloaded);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCanceled()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    deliverProgress(total, downloaded);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!mTemporaryFile.renameTo(mStoreFile)) {
                throw new NetroidError("can't rename " + mTemporaryFile, -1);
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
