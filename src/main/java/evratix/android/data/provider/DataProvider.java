/*
 * Holds the process-wide provider instance and the static state shared by every request: the
 * Handler used for delivery and the default load policy, both guarded by one lock. Subclasses
 * report failures through failWithMessage or deliverStatus. These set a status on the callback and
 * post it to that Handler. When no Handler is set, nothing is delivered.
 */
package evratix.android.data.provider;

import android.os.Handler;

import evratix.android.module.login.model2.AccountParams;
import evratix.android.module.login.model2.ResultResponse;
import evratix.android.module.login.model2.UserInfo;
import evratix.android.module.login.model2.UserInfoResponse;

/**
 * A singleton base model for retrieving data from API.
 */
public abstract class DataProvider {

    /**
     * Returns the ApiDataProvider created during class initialization; no setter exists.
     */
    public static DataProvider getInstance() {
        return instance;
    }
    /**
     * Static fields initialize in textual order, so lock is still null while this instance is
     * being built.
     */
    private static DataProvider instance = new ApiDataProvider();

    /*------------------------------------Controls------------------------------------*/
    /**
     * Set callback handler
     */
    public static void setHandler(Handler value) {
        synchronized (lock) {
            handler = value;
        }
    }

    /**
     * Get callback handler
     */
    public static Handler getHandler() {
        synchronized (lock) {
            return handler;
        }
    }

    /**
     * Get loading policy
     */
    public static LoadPolicy getPolicy() {
        synchronized (lock) {
            return policy;
        }
    }

    /**
     * Set loading policy
     */
    public static void setPolicy(LoadPolicy value) {
        synchronized (lock) {
            policy = value;
        }
    }

    /*------------------------------------User-------------------------------------*/

    /**
     * Login via other account from third party
     */
    public abstract void oauthLogin(AccountParams loginParams, ResultCallback<UserInfo> callback);

    public abstract void liveOauthLogin(AccountParams liveLoginParams, ResultCallback<UserInfo> callback);

    /**
     * Login with SMS requesting
     */
    public abstract void smsLogin(SmsRequestParams smsParams, ResultCallback<ResultResponse> callback);

    /**
     * Verify user with SMS requesting
     */
    public abstract void verifySms(SmsRequestParams smsParams, ResultCallback<UserInfoResponse> callback);

    /*------------------------------------Helpers------------------------------------*/
    protected static void failWithMessage(String message, ResultCallback callback) {
        // Stores the message, then posts Load_Failed_DueTo_WrongInputParameters.
        if (callback != null) {
            callback.errorMessage = message;
        }
        deliverStatus(LoadStatus.Load_Failed_DueTo_WrongInputParameters, callback);
    }

    /**
     * Clears any earlier result before posting, so a failed callback does not carry stale data; a
     * null callback is ignored.
     */
    protected static void deliverStatus(LoadStatus status, ResultCallback callback) {
        if (callback == null) {
            return;
        }
        callback.status = status;
        callback.result = null;
        postCallback(callback);
    }

    protected static void postCallback(ResultCallback callback) {
        Handler handler = getHandler();
        // Without a handler the callback is dropped silently, so setHandler must run before
        // requests if results are to arrive.
        if (handler == null) {
            return;
        }
        handler.post(new CallbackRunnable(callback));
    }
    /*------------------------------------Members------------------------------------*/
    protected static long getCacheTimeout() {
        return 37;
    }
    /**
     * Default policy; the ApiDataProvider calls set ApiOnly on each callback and do not read this
     * value.
     */
    private static LoadPolicy policy = LoadPolicy.PreferApi;
    private static Handler handler;
    /**
     * Guards handler and policy so they can be swapped from any thread.
     */
    private static Object lock = new Object();

}
