package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): the result of a download. */
public interface LiveDownloadOperationListener {
    void onDownloadCompleted(LiveDownloadOperation operation);

    void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

    void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);
}
