package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): the result of a get, post or delete. */
public interface LiveOperationListener {
    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
