/*
 * Keeps a login session for the mtutor login service in the preference store, caching the login
 * endpoint's JSON reply under one key and its ".expires" string under another. getLoginInfo serves
 * the cached JSON and calls refreshLoginInfo only when nothing is cached. refreshLoginInfo posts
 * the device id again when the cache is empty or the stored expiry has passed or cannot be read.
 * buildAuthJson works apart from that cache: it builds a small JSON body from a separately stored
 * token and the device id.
 */
package evratix.android.module.mTutor.auth;

import android.content.Context;

import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppConfig;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.DateUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored login info is the JSON returned by the login service:
 * <p/>
 * {"access_token":"<token>",
 * "id":"<id>",
 * ".expires":"<EEE, dd MMM yyyy HH:mm:ss GMT>"}
 */
public class MTutorLoginHelper {
    /**
     * Returns the cached JSON without looking at its expiry, so an expired session is still
     * returned here; only a null or empty cache leads to a refresh.
     */
    public static String getLoginInfo(Context context) {
        PreferenceStore preferenceManager = PreferenceStore.getInstance(context);
        String loginInfo = preferenceManager.getString("mtutor_loginInfo");
        if (loginInfo == null || loginInfo.isEmpty()) {
            loginInfo = refreshLoginInfo(context);
        }
        return loginInfo;
    }

    public static String buildAuthJson(Context context) {
        PreferenceStore preferenceManager = PreferenceStore.getInstance(context);
        JSONObject jObject = new JSONObject();
        // The token comes from its own "mtutor_token" key, not from the cached login JSON. If
        // anything in the try block throws, the exception is printed and the returned string holds
        // only the fields put before the failure, at worst "{}".
        try {
            jObject.put("access_token", preferenceManager.getString("mtutor_token").toString().trim());
            String deviceId = AppConfig.getDeviceId(context).toString();
            jObject.put("id", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObject.toString();
    }

    public static String refreshLoginInfo(Context context) {
        PreferenceStore preferenceManager = PreferenceStore.getInstance(context);
        String loginInfo = preferenceManager.getString("mtutor_loginInfo");
        String expires = preferenceManager.getString("mtutor_expires");
        // An empty expiry never forces a login by itself. A non-empty one does once the current
        // time reaches it, and because parseExpiry returns -1 for a string it cannot read, any
        // current time is at least -1, so an unreadable expiry also forces one.
        boolean needRelogin = !expires.isEmpty()
                && DateUtil.getCurrentTimeMillis() >= parseExpiry(expires);

        // With a cached reply whose expiry has not passed, the network is skipped and the cached
        // JSON is returned unchanged.
        if (loginInfo.isEmpty() || needRelogin) {

            String url = AppConfig.mtutorLoginUrl;

            // The request body is the configured format string with the device id filled into its
            // placeholder.
            String postData = String.format(AppConfig.mtutorLoginData, AppConfig.getDeviceId(context).toString());

            String response = HttpUtil.postForText(url, postData, (HashMap) null);

            // An empty reply returns "" and leaves both stored values as they were.
            if (!response.isEmpty()) {
                try {
                    response = response.trim();
                    JSONObject jObject = new JSONObject(response);

                    // getString throws JSONException when ".expires" is missing, so such a reply
                    // is never cached and "" is returned; the two keys are written only after both
                    // parse steps succeed.
                    String expiresAt = jObject.getString(".expires");

                    preferenceManager.putString("mtutor_loginInfo", jObject.toString());
                    preferenceManager.putString("mtutor_expires", expiresAt);

                    loginInfo = jObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    loginInfo = "";
                }
            } else {
                loginInfo = "";
            }
        }
        return loginInfo;
    }

    /**
     * The stored expiry, "EEE, dd MMM yyyy HH:mm:ss 'GMT'", in milliseconds; -1 when it does not
     * parse, so an unreadable expiry forces a new login.
     */
    private static long parseExpiry(String expires) {
        try {
            return DateUtil.addDaysToDate(expires, "EEE, dd MMM yyyy HH:mm:ss 'GMT'", 0);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
