package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): the result of a sign-in or sign-out. */
public interface LiveAuthListener {
    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
