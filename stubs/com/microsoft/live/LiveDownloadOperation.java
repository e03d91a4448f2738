package com.microsoft.live;

import java.io.InputStream;

/** Stand-in for the Live SDK (sign-in and OneDrive files): a finished download and its bytes. */
public class LiveDownloadOperation {
    private final String path;
    private final int contentLength;
    private final InputStream stream;

    LiveDownloadOperation(String path, int contentLength, InputStream stream) {
        this.path = path;
        this.contentLength = contentLength;
        this.stream = stream;
    }

    public String getPath() {
        return path;
    }

    public int getContentLength() {
        return contentLength;
    }

    public InputStream getStream() {
        return stream;
    }
}
