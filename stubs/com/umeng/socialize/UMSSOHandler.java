package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (social sign-in and share): a platform's authorization. No platform is reached: authorize completes for the local user
 * of that platform (uid, access_token, refresh_token, expires_in), on the main thread.
 */
public class UMSSOHandler {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private final SHARE_MEDIA platform;

    UMSSOHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public void authorize(final UMAuthListener listener) {
        UMShareAPI.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", localUserId(platform));
                data.put("access_token", "local-access-" + localUserId(platform));
                data.put("refresh_token", "local-refresh-" + localUserId(platform));
                data.put("expires_in", String.valueOf(90L * 24 * 3600));
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    static String localUserId(SHARE_MEDIA platform) {
        return "local-" + platform.getName();
    }
}
