/*
 * A LinearLayout that inflates a row of social sign-in buttons and a progress bar, and runs a
 * third-party login when one is tapped. Each button's click handler logs the tap and checks the
 * network. It then signs out any current session, shows the progress bar, and either runs the Live
 * ID flow here or hands off to SocialLoginHelper. Both paths report back through the one shared
 * loginListener, which restores the button row, shows a toast, logs the outcome under the platform
 * name saved at click time, and tells loginCompleteListener when LoginManager reports SignedIn.
 */
package evratix.android.module.login.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.module.login.activity.loginActivity;
import evratix.android.module.login.auth.SocialLoginHelper;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.login.model.LoginState;
import evratix.android.module.login.model2.UserInfo;
import evratix.android.module.login.type.LoginType;
import evratix.android.utility.AppConfig;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.widget.OneDriveHelper;

import com.microsoft.live.LiveConnectSession;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class socialloginView extends LinearLayout {
    private ProgressBar progressBar;
    private Timer timer;

    private Object lock = new Object();
    private SocialLoginHelper.LoginCallback loginListener;
    private LoginCompleteListener loginCompleteListener;

    private Context context;
    private LinearLayout loginBars;

    /**
     * Result codes for reportPlatformResult, whose switch matches the same literal values -1, 0
     * and 1 to the suffixes _Cancel, _Fail and _Succeed.
     */
    private static int RESULT_CANCEL = -1;
    private static int RESULT_FAIL = 0;
    private static int RESULT_SUCCEED = 1;

    private String platformName;

    /**
     * Gives the calling thread a Looper if it has none, so toasts raised from the Live ID network
     * thread run on a thread with a Looper; Looper.prepare throws if the thread already has one,
     * hence the null check.
     */
    private void prepareLooper()
    {
        Looper mainLooper = context.getMainLooper();
        Looper curLooper = Looper.myLooper();
        if (curLooper == null)
            Looper.prepare();
    }

    /**
     * Receives the UserInfo from a finished login, and only when LoginManager's sign-in state is
     * SignedIn afterwards.
     */
    public interface LoginCompleteListener
    {
        void onLoginComplete(UserInfo oauthToken);
    }

    public void setOnLoginCompleteListener(LoginCompleteListener listener) {
        loginCompleteListener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * This constructor leaves the context field null, so the host must call setContext before any
     * button is tapped: the click handlers and the Live ID path read that field.
     */
    public socialloginView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public socialloginView(Context context) {
        super(context);
        initView(context);

        this.context = context;
    }

    private void initView(Context context) {
        timer = new Timer();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_sociallogin, this);

        progressBar = (ProgressBar)findViewById(R.id.pb_login);
        loginBars = (LinearLayout)findViewById(R.id.ll_loginBars);

        // Every outcome shows the button row again through setLoading(true); these callbacks may
        // arrive on a worker thread, which setLoading tolerates because it posts to the view's
        // queue.
        loginListener = new SocialLoginHelper.LoginCallback() {
            @Override
            public void onError() {
                setLoading(true);
                prepareLooper();

                ToastUtil.showToast(context.getString(evratix.android.utility.R.string.login_Failure));

                reportPlatformResult(RESULT_FAIL);
            }

            @Override
            public void onCancel() {
                setLoading(true);
                prepareLooper();

                ToastUtil.showToast(context.getString(evratix.android.utility.R.string.login3rd_auth_cancel));

                reportPlatformResult(RESULT_CANCEL);
            }

            @Override
            public void onSuccess(UserInfo user) {
                setLoading(true);
                // Runs before the null check, so the complete-listener decision rests on
                // LoginManager's state, not on whether user is null.
                handleLoginResult(user);
                prepareLooper();

                if (user == null) {
                    ToastUtil.showToast(context.getString(evratix.android.utility.R.string.login_Failure));
                    reportPlatformResult(RESULT_FAIL);
                } else {
                    reportPlatformResult(RESULT_SUCCEED);

                    // A successful login closes the registered screen when it is a loginActivity.
                    if (BingDictionaryApplication.registeredActivity instanceof loginActivity) {
                        BingDictionaryApplication.registeredActivity.finish();
                    }
                }
            }

            @Override
            public void onStep(int event) {
                // step 1: the login request has started
                if (event == 1) {
                    setLoading(false);
                }
            }
        };

        // In the layout editor the view stops after inflating, so no click handlers are attached
        // there.
        if (isInEditMode()) {
            return;
        }

        setupPlatformButton(R.id.view_socialloginview_weixin, LoginType.Wechat, loginListener);
        setupPlatformButton(R.id.view_socialloginview_sinaweibo, LoginType.Weibo, loginListener);
        setupPlatformButton(R.id.view_socialloginview_qq, LoginType.QQ, loginListener);
        setupPlatformButton(R.id.view_socialloginview_liveid, LoginType.MSAcount, loginListener);
    }

    /**
     * 控制progressBar显示和loginBar显示
     */
    private void setLoading(final boolean loading)
    {
        // true shows the button row and hides the progress bar, false does the reverse; the change
        // is posted with a 300 ms delay to the view's message queue, so it may be called from any
        // thread, and calls with the same delay take effect in the order they were made.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loading) {
                    loginBars.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    loginBars.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
    }

    private  void setupPlatformButton(final int buttonId, final LoginType loginType, final SocialLoginHelper.LoginCallback callback) {
        findViewById(buttonId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEvents.logEvent(loginType == null ? null : loginType.toString(),
                        socialloginView.this.context, UmengEvents.socialLoginClick);
                // Saved at tap time and read later by reportPlatformResult; a later tap on another
                // button overwrites it.
                platformName = loginType == null ? null : loginType.toString();
                if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
                    ToastUtil.showToast(context.getString(evratix.android.utility.R.string.NoNetworkError));
                    return;
                }

                // Any stored session is signed out before a new login starts, so a failed attempt
                // leaves the user signed out.
                if (LoginManager.getInstance(socialloginView.this.context).getSiteType() != null)
                    LoginManager.getInstance(socialloginView.this.context).signOut();

                setLoading(false);

                // The Microsoft account login runs in this class; every other type goes through
                // SocialLoginHelper with the same callback.
                if (loginType == LoginType.MSAcount) {
                    loginWithLiveId(callback);
                } else {
                    SocialLoginHelper.loginAccount(socialloginView.this.context, loginType, callback);
                }
            }
        });
    }

    private void loginWithLiveId(final SocialLoginHelper.LoginCallback callback) {

        // Requires the context field to be a BaseActivity; the session is read back from that
        // activity once login succeeds.
        final OneDriveHelper oneDriveHelper = new OneDriveHelper((BaseActivity)this.context);
        oneDriveHelper.login(new OneDriveHelper.LoginCallback() {
            @Override
            public void onResult(boolean isSuccessful) {
                if (isSuccessful) {
                    final LiveConnectSession session = ((BaseActivity)context).getSession();
                    if (session != null) {

                        // Step 1 switches the view to the progress bar while the profile and
                        // server exchange run.
                        if (loginListener != null)
                            loginListener.onStep(1);

                        oneDriveHelper.fetchProfile(new OneDriveHelper.ProfileCallback() {
                            @Override
                            public void onProfile(evratix.android.onedrive.UserInfo userInfo) {
                                if(userInfo == null) {
                                    callback.onError();
                                    return;
                                }
                                // Profile and tokens are stored before the server exchange, so
                                // they stay in LoginManager even if that exchange then fails.
                                LoginManager.getInstance(context).setLoginInfo(
                                        LoginType.MSAcount,
                                        userInfo.getId(),
                                        session.getAccessToken(),
                                        userInfo.getName(),
                                        userInfo.getExtraInfo(),
                                        session.getRefreshToken(),
                                        session.getExpiresIn().toString(),
                                        userInfo.getEmail()
                                );

                                // Form-style body with each user value URL-encoded, although the
                                // headers below declare XML.
                                final String requestBody = "appid=5&openid="+TextUtil.urlEncode(userInfo.getId())+"&accessToken="+TextUtil.urlEncode(session.getAccessToken())+"&nickname="
                                        +TextUtil.urlEncode(userInfo.getName())+"&refreshToken="+TextUtil.urlEncode(session.getRefreshToken())+"&email="+TextUtil.urlEncode(userInfo.getEmail());

                                // The network call runs on a new thread, so onSuccess and onError
                                // are invoked on that thread rather than the main one.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        headers.put("Accept", "text/xml");
                                        headers.put("Content-Type", "text/xml");
                                        String data = HttpUtil.securePostForText(AppConfig.liveOauthUrl, requestBody, headers);

                                        try {
                                            UserInfo userInfo = UserInfo.parseUserInfo(data);

                                            // A null response, a parse exception or a missing uid
                                            // all end in onError, so the user sees one failure
                                            // toast either way.
                                            if (userInfo == null || userInfo.uid == null) {
                                                callback.onError();
                                            } else {
                                                // The uid is recorded before onSuccess, which reads
                                                // LoginManager's sign-in state in handleLoginResult.
                                                LoginManager.getInstance(context).setSignedInUser(userInfo.uid, null);
                                                callback.onSuccess(userInfo);
                                            }
                                        } catch (Exception e) {
                                            callback.onError();
                                        }
                                    }
                                }).start();

                            }

                            @Override
                            public void onPicture(String picture) {
                                LoginManager.getInstance(context).setProfileImage(picture);
                            }
                        });
                    }
                } else {
                    // A failed Live login only restores the button row, with no toast and no
                    // result event.
                    setLoading(true);
                }
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        // Each time the view becomes visible it returns to the button row and schedules a task on
        // the shared timer two seconds later.
        if (visibility == VISIBLE) {
            setLoading(true);

            synchronized (lock) {
                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setBusy(false);
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Called from onSuccess; any state other than SignedIn is ignored.
     */
    private void handleLoginResult(UserInfo oauthToken) {
        setBusy(false);
        LoginState signInState = LoginManager.getInstance(context).getSignInState();

        switch (signInState) {
            case SignedIn:
                if (loginCompleteListener != null) {
                    loginCompleteListener.onLoginComplete(oauthToken);
                }

                break;
            default:
                break;
        }
    }

    private synchronized void setBusy(boolean busy) {
    }



    /**
     * Builds the event value from the saved platform name plus a suffix: with platformName "QQ"
     * and RESULT_FAIL it sends "QQ_Fail"; with no name it sends "_Fail"; a code outside -1..1
     * sends only the name.
     */
    private void reportPlatformResult(int result) {
        HashMap<String, String> data = new HashMap<String, String>();
        String platform = "";
        if (platformName != null)
            platform += platformName;
        switch (result) {
            case -1:
                platform += "_Cancel";
                break;
            case 0:
                platform += "_Fail";
                break;
            case 1:
                platform += "_Succeed";
                break;
        }
        data.put("platform", platform);
        UmengEvents.logNetworkEvent(context, UmengEvents.socialLogin, data);
        System.out.println("platform: "+ platform);
    }
}
