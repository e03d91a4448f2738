package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): the status a sign-in ends in. */
public enum LiveStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
