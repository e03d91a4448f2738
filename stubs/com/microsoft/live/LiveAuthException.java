package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): a failed sign-in. */
public class LiveAuthException extends Exception {
    public LiveAuthException(String message) {
        super(message);
    }
}
