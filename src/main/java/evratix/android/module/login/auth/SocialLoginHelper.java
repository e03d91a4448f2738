/*
 * Drives third-party sign-in and sign-out through the application's UMShareAPI and the
 * LoginManager singleton. For sign-in, loginAccount maps the LoginType to a SHARE_MEDIA.
 * authorizePlatform then runs OAuth, fetchPlatformInfo stores the platform profile with
 * setLoginInfo, and fetchAccountInfo exchanges it with the server for a uid. LoginCallback hears
 * onStep(1) after OAuth and then onSuccess, onError or onCancel. For sign-out, syncLocalData pulls
 * notebooks from the cloud, then logout drops the platform authorization and calls signOut. All
 * state is static: the share API captured at class load and a cached main looper.
 */
package evratix.android.module.login.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.data.provider.DataProvider;
import evratix.android.data.provider.ResultCallback;
import evratix.android.module.login.mapping.LoginUserFields;
import evratix.android.module.login.mapping.PlatformMapper;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.login.model.LoginState;
import evratix.android.module.login.model2.AccountParams;
import evratix.android.module.login.model2.UserInfo;
import evratix.android.module.login.type.LoginType;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.sentence.SentenceSync;
import evratix.android.result2.TaskResult;
import evratix.android.utility.ToastUtil;
import evratix.android.widget.CloudSync;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.OneDriveHelper;

import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginHelper {

    /**
     * Set from the first context that reaches the failure path of syncLocalData, logout or
     * showSwitchAccountDialog. Later calls leave it unchanged.
     */
    private static Looper mainLooper;

    /**
     * Keys into the platform's OAuth result map and its profile data.
     */
    private static String ID_KEY = "id";
    private static String OPEN_ID_KEY="openid";
    private static String DESCRIPTION_KEY="description";
    private static String EMAIL_KEY = "email";
    private static String ACCESS_TOKEN_KEY = "access_token";
    private static String REFRESH_TOKEN_KEY = "refresh_token";
    private static String EXPIRES_IN_KEY = "expires_in";
    private static String UID_KEY = "uid";

    /**
     * Read once when the class is initialized. If BingDictionaryApplication.shareApi is assigned
     * later or replaced, this copy keeps the earlier value.
     */
    private static UMShareAPI shareApi = BingDictionaryApplication.shareApi;

    //同步云端生词本
    public static void syncLocalData(final LoginType loginType, final Context context) {
        // The notebook sync runs first, so cloud data is pulled before the session ends. On
        // success, logout runs only while LoginManager still holds a non-empty user id. On failure
        // a toast is shown and logout runs anyway, so a failed sync does not keep the user signed
        // in.
        CloudSync.syncNotebooksFromCloud(context, new CloudSync.SyncListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context context) {
                //logout record in cloud
                String clouduid = LoginManager.getInstance(context).getUserId();
                if(clouduid!=null&&!clouduid.isEmpty())
                    logout(loginType, context);

            }

            @Override
            public void onFailure() {
                // A toast needs a Looper on the calling thread. The myLooper check matters because
                // Looper.prepare throws if the thread already has one.
                if(mainLooper==null)
                    mainLooper = context.getMainLooper();
                if(Looper.myLooper()==null)
                    Looper.prepare();
                ToastUtil.showToast("同步生词本失败，正在退出。");
                logout(loginType, context);
            }

            @Override
            public void onStatus(int type, String message) {

            }
        });
    }

    //退出第三方登录
    public static void logout(LoginType loginType, final Context context) {
        // Mapped up front, but only the non-Microsoft branch uses it.
        SHARE_MEDIA shareMedia = PlatformMapper.toShareMedia(loginType);

        if(mainLooper==null)
            mainLooper = context.getMainLooper();
        // Same guard as in syncLocalData: a Looper is prepared only when this thread lacks one,
        // since a second prepare throws.
        if(Looper.myLooper()==null)
            Looper.prepare();

        // Microsoft accounts go through OneDriveHelper instead of the share SDK. signOut happens
        // inside the listener, whether authentication completes or fails.
        if(loginType == LoginType.MSAcount) {
            // BingDictionaryApplication.currentActivity must be a BaseActivity here, or the cast
            // throws ClassCastException.
            OneDriveHelper oneDriveHelper = new OneDriveHelper((BaseActivity)BingDictionaryApplication.currentActivity);
            if(oneDriveHelper!=null){
                oneDriveHelper.setAuthListener(new LiveAuthListener(){
                    @Override
                    public void onAuthComplete(final LiveStatus status, LiveConnectSession session, Object clientState) {
                        LoginManager.getInstance(context).signOut();
                    }

                    @Override
                    public void onAuthError(LiveAuthException exception, Object clientState) {
                        LoginManager.getInstance(context).signOut();
                    }
                });
            }
        }
        else {
            // context must be an Activity for this cast. Completion and error both sign out
            // locally, so a failed revoke still clears the session. A cancel leaves the session in
            // place.
            shareApi.deleteOauth((Activity) context, shareMedia, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    LoginManager.getInstance(context).signOut();
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    LoginManager.getInstance(context).signOut();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });
        }
    }

    /**
     * Fetches the platform profile, stores it in LoginManager, then hands off to fetchAccountInfo.
     * The token and expiry come from the OAuth step. loginType is derived once from platform, so
     * every setLoginInfo call below records the same site.
     */
    public static void fetchPlatformInfo(final LoginCallback callback, SHARE_MEDIA platform, final String accessToken, final String expiration, final String refreshToken, final Context context) {
        final LoginType loginType = PlatformMapper.toLoginType(platform);
        shareApi.getPlatformInfo(BingDictionaryApplication.currentActivity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A null map stores nothing and ends the flow without calling the callback.
                if(data == null)
                    return;
                // Some platforms return the whole profile as a JSON string under "result". Others
                // put the fields directly in the map, which the else branch handles.
                String profileJson = data.get("result");
                if(profileJson != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(profileJson);
                        // optString returns "" for a missing member, so this test picks the id.
                        // {"openid":"abc","id":"42"} stores "abc", while {"id":"42"} stores "42".
                        String openID = jsonObject.optString(OPEN_ID_KEY);
                        if (openID.isEmpty()) {
                            LoginManager.getInstance(context).setLoginInfo(loginType,
                                    jsonObject.optString(ID_KEY),
                                    accessToken,
                                    LoginUserFields.getDisplayName(data),
                                    LoginUserFields.getProfileImageUrl(data),
                                    jsonObject.optString(DESCRIPTION_KEY),
                                    expiration,
                                    jsonObject.optString(EMAIL_KEY));
                        } else {
                            LoginManager.getInstance(context).setLoginInfo(loginType,
                                    jsonObject.optString(OPEN_ID_KEY),
                                    accessToken,
                                    LoginUserFields.getDisplayName(data),
                                    LoginUserFields.getProfileImageUrl(data),
                                    jsonObject.optString(DESCRIPTION_KEY),
                                    expiration,
                                    jsonObject.optString(EMAIL_KEY));
                        }
                    } catch (JSONException ex) {
                        // A parse error stores nothing, but control still falls through to
                        // fetchAccountInfo. That call then sends whatever LoginManager held
                        // before.
                        ex.printStackTrace();
                    }
                }
                else {
                    // Map form: the open id, display name and image come from LoginUserFields,
                    // while description and email are read by their plain keys.
                    String openId = LoginUserFields.getOpenId(data);
                    LoginManager.getInstance(context).setLoginInfo(loginType, openId, accessToken, LoginUserFields.getDisplayName(data), LoginUserFields.getProfileImageUrl(data), data.get(DESCRIPTION_KEY), expiration, data.get(EMAIL_KEY));
                }

                // Reached by both profile forms and also after a parse error.
                fetchAccountInfo(callback, context);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // callback is used here without a null check, so callers of fetchPlatformInfo must
                // supply one.
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callback.onCancel();
            }
        });
    }

    /**
     * Runs OAuth for platform. On completion it reports onStep(1), then fetches the profile using
     * the access_token, expires_in and refresh_token values from the result map. A null platform
     * returns without calling the callback. When the platform's app is installed, doOauthVerify
     * runs on the current activity; otherwise the platform handler's own authorize is called.
     */
    public static void authorizePlatform(final SHARE_MEDIA platform, final LoginCallback callback, final Context context) {

        if(platform == null)
            return;
        if(shareApi.isInstall(BingDictionaryApplication.currentActivity, platform)) {
            shareApi.doOauthVerify(BingDictionaryApplication.currentActivity, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA media) {

                }

                @Override
                public void onComplete(final SHARE_MEDIA media, int action, final Map<String, String> data) {
                    if(callback!=null)
                        callback.onStep(1);
                    // The outer platform, not the media argument, is passed on, so the stored
                    // LoginType follows what the caller asked for.
                    fetchPlatformInfo(callback, platform, data.get(ACCESS_TOKEN_KEY), data.get(EXPIRES_IN_KEY), data.get(REFRESH_TOKEN_KEY), context);
                }

                @Override
                public void onError(SHARE_MEDIA media, int action, Throwable t) {
                    if(callback!=null)
                        callback.onError();
                }

                @Override
                public void onCancel(SHARE_MEDIA media, int action) {
                    callback.onCancel();
                }
            });
        }
        else {
            shareApi.getHandler(platform).authorize(new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA media) {

                }

                @Override
                public void onComplete(final SHARE_MEDIA media, int action, final Map<String, String> data) {
                    if(callback!=null)
                        callback.onStep(1);
                    fetchPlatformInfo(callback, platform, data.get(ACCESS_TOKEN_KEY), data.get(EXPIRES_IN_KEY), data.get(REFRESH_TOKEN_KEY), context);
                }

                @Override
                public void onError(SHARE_MEDIA media, int action, Throwable t) {
                    if(callback!=null)
                        callback.onError();
                }

                @Override
                public void onCancel(SHARE_MEDIA media, int action) {
                    if(callback!=null)
                        callback.onCancel();
                }
            });
        }
    }

    /**
     * Builds AccountParams from LoginManager's current fields, so the setLoginInfo call in
     * fetchPlatformInfo must have run first. Microsoft accounts take no action here and no
     * callback fires. Other sites go through DataProvider.oauthLogin.
     */
    public static void fetchAccountInfo(final LoginCallback callback, final Context context) {

        // Get user info from server
        AccountParams params = AccountParams.fromAccount(LoginManager.getInstance(context));

        if(LoginManager.getInstance(context).getSiteType() == LoginType.MSAcount) {

        }
        else {
            DataProvider.getInstance().oauthLogin(params, new ResultCallback<UserInfo>() {
                @Override
                protected void onDeliver() {
                    if (isSuccessful()) {
                        // Get userInfo and set uid
                        if (result!=null && result.uid!=null&&!result.uid.isEmpty()) {
                            // Stored before onSuccess, so the callback already sees the signed-in
                            // uid and nickname.
                            LoginManager.getInstance(context).setSignedInUser(result.uid, result.nickName);
                            if (callback != null)
                                callback.onSuccess(result);
                        } else {
                            if (callback != null)
                                callback.onError();
                        }
                    } else {
                        if (callback != null)
                            callback.onError();
                    }
                }
            });
        }
    }
    /**
     * A null loginType does nothing. If the mapper turns the type into null, authorizePlatform's
     * null check drops it.
     */
    public static void loginAccount(final Context context, final LoginType loginType, final LoginCallback callback) {
        if(loginType != null) {
            final SHARE_MEDIA platform = PlatformMapper.toShareMedia(loginType);
            authorizePlatform(platform, callback, context);

        }
    }
    /**
     * Progress hooks for the sign-in chain. onStep(1) follows a successful OAuth step. onSuccess
     * receives the server's UserInfo after its uid has been stored.
     */
    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);
        void onError();
        void onCancel();
        void onStep(int step);
    }

    //弹出换号警告
    public static void showSwitchAccountDialog(final Context context, String currentUid) {
        if(mainLooper==null)
            mainLooper = context.getMainLooper();
        if(Looper.myLooper()==null)
            Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_gray);
        builder.setTitle(
                context.getString(evratix.android.utility.R.string.alert_word_title));
        String lastUid = PersonalizationSettings.lastUid;
        // newAccount is true when no uid was recorded before, or when LoginManager's user id
        // equals the recorded one. With lastUid "u1", a stored user "u1" gives true; a stored user
        // "u2" gives false and the last-account message.
        boolean newAccount = lastUid.isEmpty()?true:false;
        if(newAccount == false) {
            newAccount = LoginManager.getInstance(context).getUserId().equals(lastUid) ? true : false;
        }
        // Saved before the dialog appears, so the next call compares against currentUid whichever
        // button the user presses.
        PersonalizationSettings.lastUid = currentUid;
        PersonalizationSettings.saveSettings(context);

        if (newAccount) {
            builder.setMessage(context.getString(evratix.android.utility.R.string.login_localdata_));
        } else {
                builder.setMessage(context.getString(evratix.android.utility.R.string.login_localdata_lastAccount));
        }

        builder.setNegativeButton(
                context.getString(evratix.android.utility.R.string.alert_stay_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Local notebooks and sentence books are cleared before resetLocalData
                        // starts the cloud sync.
                        NotebookManager.getInstance(context)
                                .purgeNotebooks();
                        SentenceBookManager.getInstance().deleteDailyBooks();
                        SentenceBookManager.getInstance().deleteSampleBooks();
                        resetLocalData(context);
                    }
                });
        builder.setPositiveButton(
                context.getResources().getString(
                        evratix.android.utility.R.string.alert_stay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        resetLocalData(context);
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Starts the notebook cloud sync, then the sentence book sync as soon as the first call
     * returns, not from its listener. Each success calls notifyListener(1), so a run where both
     * succeed notifies twice. Failures are silent.
     */
    private static void resetLocalData(Context context) {
        CloudSync.syncNotebooksFromCloud(context,
                new CloudSync.SyncListener() {
                    public void onStart() {
                    }

                    @Override
                    public void onStatus(int type, String message) {
                    }

                    @Override
                    public void onSuccess(Context ctx) {
                        LoginManager.getInstance(ctx).notifyListener(1);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
        // update local daily/custom books
        SentenceSync.syncBooks(context,
                new SentenceSync.SyncCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSynced(Context ctx) {
                        LoginManager.getInstance(ctx).notifyListener(1);
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onResult(int type,
                                         String message) {

                    }
                });
    }

    /**
     * Checks the stored account against the server; Microsoft accounts do nothing. For other
     * sites, callback.onSuccess gets result on every delivery, so callback must be non-null. After
     * that, a successful non-null result sets the signed-in uid with no nickname, and anything
     * else dispatches LoginState.LoginInAndNotSignIn.
     */
    private static void checkAccountSignIn(final Context context, LoginType loginType, final LoginCallback callback) {
        final LoginManager loginManager = LoginManager.getInstance(context);
        AccountParams params = AccountParams
                .fromAccount(loginManager);
        if(loginType == LoginType.MSAcount) {

        }
        else {
            DataProvider.getInstance().oauthLogin(params, new ResultCallback<UserInfo>() {
                @Override
                protected void onDeliver() {
                    callback.onSuccess(result);
                    if (isSuccessful() && result != null) {
                        loginManager.setSignedInUser(result.uid, null);
                    } else {
                        LoginManager.getInstance(context)
                                .dispatchResult(new TaskResult<Object>(LoginState.LoginInAndNotSignIn));
                    }
                }
            });
        }


    }
}
