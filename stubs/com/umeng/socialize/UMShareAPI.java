package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (social sign-in and share). No platform app is installed and no platform is reached: authorization and the profile
 * complete for a local user of the platform; revoking completes. Listeners are called on the main
 * thread after the call returns, as the SDK does.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI(Context context) {
        ContextUtil.setContext(context);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /** No platform client app is installed here. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /**
     * Always false here, while the real SDK reports whether the platform was authorized before.
     */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        return new UMSSOHandler(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        getHandler(platform).authorize(listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String uid = UMSSOHandler.localUserId(platform);
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", uid);
                data.put("openid", uid);
                data.put("screen_name", "Local User");
                data.put("name", "Local User");
                data.put("profile_image_url", "");
                data.put("access_token", "local-access-" + uid);
                listener.onComplete(platform, UMSSOHandler.ACTION_GET_PROFILE, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onStart(platform);
                listener.onComplete(platform, UMSSOHandler.ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /**
     * Empty here, while the real SDK passes the result on to the platform handler so that a
     * pending sign-in or share reaches its listener; here no listener waits on it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
