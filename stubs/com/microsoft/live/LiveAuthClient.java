package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Date;

/**
 * Stand-in for the Live SDK (sign-in and OneDrive files). No account service is reached: login
 * signs in one local user at once and remembers it, so a later initialize finds the session again;
 * logout forgets it. The user's drive is a local folder (the system property live.drive.dir, else
 * live-drive in the app's files), which LiveConnectClient reads and writes. Listeners are called on
 * the main thread, after the call returns, as the SDK does.
 */
public class LiveAuthClient {
    static final String LOCAL_USER_ID = "local-user";
    private static final String PREFS = "live_auth_stand_in";

    private final Context context;
    private final String clientId;
    private LiveConnectSession session;
    private boolean loggingIn;

    public LiveAuthClient(Context context, String clientId) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public LiveConnectSession getSession() {
        return session;
    }

    /** Restores the session of an earlier login; NOT_CONNECTED when there was none. */
    public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
        initialize(scopes, listener, null);
    }

    public void initialize(final Iterable<String> scopes, final LiveAuthListener listener, final Object userState) {
        final boolean signedIn = prefs().getBoolean("signed_in", false);
        if (signedIn) {
            session = newSession(scopes);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthComplete(signedIn ? LiveStatus.CONNECTED : LiveStatus.NOT_CONNECTED,
                            signedIn ? session : null, userState);
                }
            }
        });
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        login(activity, scopes, listener, null);
    }

    /** Signs the local user in (no page is shown) and reports CONNECTED. */
    public void login(Activity activity, final Iterable<String> scopes, final LiveAuthListener listener,
            final Object userState) {
        if (loggingIn) {
            throw new IllegalStateException("Another login operation is already in progress.");
        }
        loggingIn = true;
        prefs().edit().putBoolean("signed_in", true).commit();
        session = newSession(scopes);
        post(new Runnable() {
            @Override
            public void run() {
                loggingIn = false;
                if (listener != null) {
                    listener.onAuthComplete(LiveStatus.CONNECTED, session, userState);
                }
            }
        });
    }

    public void logout(LiveAuthListener listener) {
        logout(listener, null);
    }

    public void logout(final LiveAuthListener listener, final Object userState) {
        prefs().edit().putBoolean("signed_in", false).commit();
        session = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthComplete(LiveStatus.UNKNOWN, null, userState);
                }
            }
        });
    }

    File driveRoot() {
        String dir = System.getProperty("live.drive.dir");
        File root = dir != null ? new File(dir) : new File(context.getFilesDir(), "live-drive");
        root.mkdirs();
        return root;
    }

    private LiveConnectSession newSession(Iterable<String> scopes) {
        // One hour, as the service's tokens last.
        return new LiveConnectSession(this, "local-access-" + LOCAL_USER_ID, "local-refresh-" + LOCAL_USER_ID,
                new Date(System.currentTimeMillis() + 3600 * 1000L), scopes);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
