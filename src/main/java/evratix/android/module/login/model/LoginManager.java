/*
 * Keeps one login session in memory and mirrors it to the app's default SharedPreferences, where
 * every value, the two enum states included, is stored as a string. The constructor loads the
 * saved session. setLoginInfo, setSignedInUser, setSignInState and updateAccessToken change fields
 * and then write them all back through saveToPreferences, which also calls dispatchResult. signOut
 * instead removes every key and resets the fields. A single public LoginListener receives
 * onStatusChanged and onSignOut, and isSignedIn works out the answer from the state and the site
 * type.
 */
package evratix.android.module.login.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import evratix.android.module.login.model2.UserInfo;
import evratix.android.module.login.type.LoginType;
import evratix.android.result2.ResultDispatcher;
import evratix.android.result2.TaskResult;

public class LoginManager extends ResultDispatcher<Object>
{

    private static LoginManager instance;
    private SharedPreferences preferences;
    private static final String KEY_SIGN_IN_USER_STATUS = "sign_in_user_status";
    private static final String KEY_SITE_TYPE = "site_type";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_SIGN_IN_USER_INFO = "sign_in_user_info";
    private static final String KEY_EXPIRE_TIME = "expire_time";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_UNIQUE_ID = "unique_Id";
    private static final String KEY_IS_SMS_LOGIN = "is_smslogin";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PROFILE_IMAGE = "profile_image";


    private Context context;
    private String accessToken;
    private String refreshToken = "";
    private String userName = "";
    private String description;
    private String expireTime;
    private String userId = "";
    private String uniqueId = "";
    private String email = "";
    private String profileImage = "";

    /**
     * Starts as NotOAuth, but the constructor's load overwrites it. siteType is never null right
     * after loading, because a missing key reads as the first LoginType.
     */
    private LoginState signInState = LoginState.NotOAuth;
    private LoginType siteType = null;

    /**
     * Only the user id is copied; the other UserInfo fields keep whatever its constructor sets.
     */
    public UserInfo toUserInfo() {
        UserInfo uInfo = new UserInfo();
        uInfo.uid = userId;
        return uInfo;
    }
    //Singleton section

    public LoginManager(Context context)
    {
        this.context = context;
        loadFromPreferences();
    }

    /**
     * Not synchronized. The first caller's context is kept, and later calls ignore their argument
     * and return the same instance.
     */
    public static LoginManager getInstance(Context context)
    {
        if (instance == null) {

            instance = new LoginManager(context);
            instance.context = context;
            instance.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }

    //Status change section
    private void loadFromPreferences()
    {

        if (null == preferences) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // A missing key yields "0", which loads as NotOAuth here and as the first LoginType below.
        // A non-numeric value throws NumberFormatException, and an out-of-range one such as "4"
        // (LoginState has four constants) throws ArrayIndexOutOfBoundsException.
        int lws = Integer.parseInt(preferences.getString(KEY_SIGN_IN_USER_STATUS, "0"));
        this.signInState = LoginState.values()[lws];

        int stp = Integer.parseInt(preferences.getString(KEY_SITE_TYPE, "0"));
        this.siteType = LoginType.values()[stp];

        this.userName = preferences.getString(KEY_USER_NAME, "");
        this.uniqueId = preferences.getString(KEY_UNIQUE_ID, "");
        this.accessToken = preferences.getString(KEY_ACCESS_TOKEN, "");
        this.refreshToken = preferences.getString(KEY_REFRESH_TOKEN, "");
        this.description = preferences.getString(KEY_DESCRIPTION, "");
        this.expireTime = preferences.getString(KEY_EXPIRE_TIME, "");
        this.userId = preferences.getString(KEY_USER_ID, "");
        this.email = preferences.getString(KEY_EMAIL, "");
        this.profileImage = preferences.getString(KEY_PROFILE_IMAGE, "");
    }


    private synchronized void saveToPreferences(Context context)
    {
        if (null == preferences) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        SharedPreferences.Editor editor = preferences.edit();

        // Ordinals are what get stored, so reordering or inserting LoginState or LoginType
        // constants changes what existing saved values load as.
        editor.putString(KEY_SIGN_IN_USER_STATUS, "" + this.signInState.ordinal());
        // A null siteType leaves the previously saved site type key as it was instead of clearing
        // it.
        if (siteType != null) {
            editor.putString(KEY_SITE_TYPE, "" + this.siteType.ordinal());
        }
        editor.putString(KEY_ACCESS_TOKEN, this.accessToken);
        editor.putString(KEY_REFRESH_TOKEN, this.refreshToken);
        editor.putString(KEY_USER_NAME, this.userName);
        editor.putString(KEY_DESCRIPTION, this.description);
        editor.putString(KEY_EXPIRE_TIME, this.expireTime);
        editor.putString(KEY_USER_ID, this.userId);
        editor.putString(KEY_UNIQUE_ID, this.uniqueId);
        editor.putString(KEY_EMAIL, this.email);
        editor.putString(KEY_PROFILE_IMAGE, this.profileImage);

        editor.commit();

        // Reached after every save, with a null result; signOut never calls this.
        this.dispatchResult((TaskResult<Object>) null);
    }

    /*
            To record that we have OAuth login session
    */
    public void setLoginInfo(LoginType siteType,
                             String uniqueId,
                             String accessToken,
                             String userName,
                             String profileimage,
                             String description,
                             String uniqueIdStr,
                             String email) {
        // A null or empty token leaves the session at LoginInWithNoAccessToken (ordinal 1), which
        // isSignedIn treats as signed out. Any other token moves it to LoginInAndNotSignIn
        // (ordinal 2), which counts as signed in once siteType is non-null.
        if (accessToken == null || accessToken.length() == 0) {
            this.signInState = LoginState.LoginInWithNoAccessToken;
            this.accessToken = "";
            this.refreshToken = "";
        }
        else {
            this.signInState = LoginState.LoginInAndNotSignIn;
            this.accessToken = accessToken;
            this.refreshToken = this.refreshToken;
        }

        this.siteType = siteType;
        // The uniqueId argument is what gets stored; uniqueIdStr is only passed to
        // onUniqueIdChanged.
        this.uniqueId = uniqueId;

        this.userName = userName;
        this.profileImage = profileimage;
        this.description = description;
        this.email = email;
        onUniqueIdChanged(uniqueIdStr);
        saveToPreferences(context);
    }

    /*
        To record the profile / user info queried from server
    */
    public void setSignedInUser(String userId, String userName)
    {

        this.signInState = LoginState.SignedIn;
        this.userId = userId;
        // A null or empty name keeps the one stored by setLoginInfo, so a profile reply without a
        // name does not blank it.
        if (userName != null && !userName.isEmpty()) {
            this.userName = userName;
        }
        saveToPreferences(context);
        // Unlike notifyListener, this calls the listener directly with status 0.
        if (listener != null)
            listener.onStatusChanged(0);
    }

    /*
        To erase all data, back to unsigned in state
    */
    public void signOut()
    {
        //Write to preference
        SharedPreferences.Editor editor = preferences.edit();
        // Relies on preferences already being set, which the constructor's load guarantees.
        // Because keys are removed rather than overwritten, a later load falls back to "0" and
        // empty strings.
        editor.remove(KEY_SIGN_IN_USER_STATUS);
        editor.remove(KEY_SITE_TYPE);
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.remove(KEY_USER_NAME);
        editor.remove(KEY_DESCRIPTION);
        editor.remove(KEY_EXPIRE_TIME);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_UNIQUE_ID);
        editor.remove(KEY_EMAIL);
        editor.remove(KEY_PROFILE_IMAGE);

        editor.commit();

        // Fields are reset after the commit. No saveToPreferences follows, so sign-out triggers
        // onSignOut but not dispatchResult.
        this.signInState = LoginState.NotOAuth;

        this.siteType = null;
        this.accessToken = "";
        this.refreshToken = "";
        this.userName = "";
        this.profileImage = "";
        this.description = "";
        this.userId = "";
        this.uniqueId = "";
        this.email = "";

        this.onUniqueIdChanged("");

        if (listener != null)
            listener.onSignOut();
    }

    /**
     * True only for LoginInAndNotSignIn or SignedIn with a site type; for example, SignedIn
     * (ordinal 3) with a null siteType gives false.
     */
    public boolean isSignedIn() {
        return this.signInState.ordinal() >= LoginState.LoginInAndNotSignIn.ordinal() && siteType != null;
    }

    //Data query section
    public void setSignInState(LoginState state)
    {
        // Persists the new state at once, including the dispatchResult call, but does not notify
        // the LoginListener.
        this.signInState = state;
        saveToPreferences(context);
    }

    public LoginState getSignInState()
    {
        return signInState;
    }

    public LoginType getSiteType()
    {
        return siteType;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getProfileImage()
    {
        return this.profileImage;
    }

    public void setProfileImage(String p)
    {
        // Not written to preferences here, so the new image survives a restart only if some later
        // saveToPreferences runs. The listener hears status 2 only while SignedIn.
        profileImage = p;
        notifyListener(2);
    }

    public String getDescription()
    {
        return description;
    }

    public String getExpireTime()
    {
        return expireTime;
    }

    public String getEmail()
    {
        return email;
    }

    public String getUserId()
    {
        return userId;
    }

    //Listener section
    public LoginListener listener;

    public interface LoginListener
    {
        void onSignOut();
        void onStatusChanged(int status);
    }

    public void notifyListener(int status) {
        // Only fires while SignedIn; in every other state the status is dropped.
        if (listener != null && this.signInState == LoginState.SignedIn) {
            listener.onStatusChanged(status);
        }

    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void updateAccessToken(String accessToken, String refreshToken) {
        // A null or empty access token makes the whole call a no-op, so the refresh token is not
        // updated either. A null refresh token keeps the current one.
        if (accessToken == null || accessToken.length() == 0)
            return;
        this.accessToken = accessToken;
        if (refreshToken != null)
            this.refreshToken = refreshToken;
        saveToPreferences(this.context);
    }

    private void onUniqueIdChanged(String newUniqueId) {
    }
}
