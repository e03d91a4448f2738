package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): a failed drive call. */
public class LiveOperationException extends Exception {
    public LiveOperationException(String message) {
        super(message);
    }
}
