package com.microsoft.live;

import java.util.Date;

/**
 * Stand-in for the Live SDK (sign-in and OneDrive files): the session of the local user that
 * LiveAuthClient signs in. It carries the folder that LiveConnectClient keeps the user's drive in.
 */
public class LiveConnectSession {
    private final LiveAuthClient client;
    private final String accessToken;
    private final String refreshToken;
    private final Date expiresIn;
    private final Iterable<String> scopes;

    LiveConnectSession(LiveAuthClient client, String accessToken, String refreshToken, Date expiresIn,
            Iterable<String> scopes) {
        this.client = client;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.scopes = scopes;
    }

    public LiveAuthClient getAuthClient() {
        return client;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Date getExpiresIn() {
        return expiresIn;
    }

    public Iterable<String> getScopes() {
        return scopes;
    }

    /**
     * A null expiry reads as not expired here; the Live SDK counts a session without an expiry as
     * expired.
     */
    public boolean isExpired() {
        return expiresIn != null && expiresIn.before(new Date());
    }
}
