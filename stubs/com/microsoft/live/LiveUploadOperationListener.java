package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): the result of an upload. */
public interface LiveUploadOperationListener {
    void onUploadCompleted(LiveOperation operation);

    void onUploadFailed(LiveOperationException exception, LiveOperation operation);

    void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation);
}
