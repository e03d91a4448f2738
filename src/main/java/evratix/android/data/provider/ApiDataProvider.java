/*
 * Implements DataProvider's login and user-update calls against a web API. Each public method
 * first checks that its required parameter keys are present, reporting a wrong-input status
 * through failWithMessage if not. It then builds a URL from the static baseUrl template through
 * buildApiUrl and composeUrl. GET calls go through fetchFromNetwork, which runs a LookupTask and
 * hands the response text to a ResultLoader whose parseBody decides success. The live OAuth login
 * instead posts form parameters through a shared Volley queue. Results reach the caller's
 * ResultCallback by posting to the DataProvider handler, except in oauthLogin, which delivers
 * straight from the task callback.
 */
package evratix.android.data.provider;

import android.text.TextUtils;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.login.model2.AccountParams;
import evratix.android.module.login.model2.BoolResultResponse;
import evratix.android.module.login.model2.ResultResponse;
import evratix.android.module.login.model2.UserInfo;
import evratix.android.module.login.model2.UserInfoResponse;
import evratix.android.module.lookup.LookupTask;
import evratix.android.utility.SystemUtil;
import evratix.android.utility.TextUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Use web service to load content data.
 */
public class ApiDataProvider extends DataProvider {
    /**
     * URL template of the current environment, with ${IsSecure}, ${ApiVersion} and ${Path}
     * placeholders that fillUrlTemplate replaces.
     */
    public static String baseUrl;

    /**
     * baseUrl and currentEnvironment change together; an unknown name leaves both as they were, so
     * a mistyped name quietly keeps the previous environment.
     */
    public static void setEnvironment(String name) {
        if (environments != null && environments.containsKey(name) ) {
            baseUrl = environments.get(name);
            currentEnvironment = name;
        }
    }

    /*------------------------------------Build ApiURL -------------------------------------*/
    private static String buildApiUrl(String relativeUrl, Map<String, String> parameters, boolean secure, ResultCallback callback, LoadPolicy policy) {
        // The path separator is passed as the ${ApiVersion} filler, so host and relative path end
        // up joined by a single slash.
        return buildApiUrlWithPath(relativeUrl, parameters, secure, callback, policy, PATH_SEPARATOR);
    }

    /**
     * Append parameters after url.
     * Parameters should be escaped to URL encode. Skip null/empty key/value pairs.
     */
    private static String buildApiUrlWithPath(String relativeUrl, Map<String, String> parameters, boolean secure, ResultCallback callback, LoadPolicy policy, String path) {
        // With no callback there is nowhere to report, so no URL is built and null is returned;
        // callers just return on null or empty.
        if (callback == null) return null;
        String url = composeUrl(secure, relativeUrl, parameters, path);
        // An empty URL is reported to the callback as a wrong-input failure before null is
        // returned.
        if (TextUtils.isEmpty(url)) {
            failWithMessage("Can't get valid ApiURL", callback);
            return null;
        }
        // The policy is stored on the callback only when a URL was produced.
        callback.policy = policy;
        return url;
    }

    /**
     * Builds a full URL from the environment template. Example: secure true, relativeUrl
     * "/User/SMSLogin", parameters {phoneNum=123}: the leading slash is stripped, the query
     * becomes "phoneNum=123&", the URL part becomes "User/SMSLogin?phoneNum=123&", and filling the
     * template gives https, the host, then "/User/SMSLogin?phoneNum=123&".
     */
    protected static String composeUrl(boolean secure, String relativeUrl, Map<String, String> parameters, String path) {
        // A null or empty path falls back to the separator, which becomes the ${ApiVersion} text.
        if (TextUtils.isEmpty(path)) {
            path = PATH_SEPARATOR;
        }

        // Remove query from relative url.
        String query = "";
        int position = relativeUrl.indexOf('?');
        // A query already in relativeUrl is split off and one leading and one trailing '&' are
        // trimmed; a '?' at index 0 is not taken as a query start.
        if (position > 0) {
            query = relativeUrl.substring(position + 1).trim();
            relativeUrl = relativeUrl.substring(0, position);
            if (query.startsWith("&")) {
                query = query.substring(1);
            }
            if (query.endsWith("&")) {
                query = query.substring(0, query.length() - 1);
            }
        }

        // The leading slash is dropped because the ${ApiVersion} filler already supplies one, so
        // "User/X" and "/User/X" give the same URL.
        if (relativeUrl.startsWith(PATH_SEPARATOR)) {
            relativeUrl = relativeUrl.substring(1);
        }
        // Compose url and query.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(relativeUrl);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(query);
        // Encoded parameters follow any existing query, and a trailing '&' is added whenever the
        // query is not empty.
        queryBuilder.append(encodeParams(parameters));
        if (queryBuilder.length() > 0) {
            queryBuilder.append("&");
        }
        // Unify url and query.
        if (!relativeUrl.endsWith("?")) {
            urlBuilder.append('?');
        }
        urlBuilder.append(queryBuilder);
        // Fill url template.
        return fillUrlTemplate(secure, baseUrl, urlBuilder.toString(), path);
    }

    /**
     * Joins entries as URL-encoded key=value pairs separated by '&', in the map's iteration order.
     * Entries with an empty key or a null value are skipped, an empty value is kept as "key=", and
     * a null or empty map gives "".
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null && params.size() > 0) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(TextUtil.urlEncode(key));
                    builder.append("=");
                    builder.append(TextUtil.urlEncode(value));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Plain text replacement of the three placeholders; composeUrl passes its URL plus query as
     * path and the path separator as apiVersion. A placeholder absent from the template means that
     * value is not inserted.
     */
    private static String fillUrlTemplate(boolean secure, String template, String path, String apiVersion) {
        String url = template.replace("${Path}", path);
        url = url.replace("${IsSecure}", secure ? "s" : "");
        url = url.replace("${ApiVersion}", apiVersion);
        return url;
    }

    /*------------------------------------Data Request------------------------------------*/
    private static void fetchFromNetwork(String url, final ResultLoader loader, String version) {
        // A cancelled callback stops the request before the network check or any task is started.
        if (loader != null && loader.callback != null && loader.callback.isCancelled()) {
            return;
        }
        // Network availability is read through the registered activity. When offline, the callback
        // gets the no-internet status through deliverStatus, and deliverNoInternet also posts it
        // through the loader.
        boolean networkAvailable = SystemUtil.isNetworkAvailable(BingDictionaryApplication.registeredActivity);
        if (!networkAvailable) {
            deliverStatus(LoadStatus.Load_Failed_DueTo_NoInternetConnection, loader.callback);
            loader.deliverNoInternet();
            return;
        }

        // The LookupTask fetches the URL. A non-null result is parsed and delivered by the loader;
        // a null result goes to deliverError and ends as Load_Failed.
        LookupTask task = new LookupTask(new evratix.android.utility.ResultCallback() {
            @Override
            public void onResult(Object respString) {
                if (respString != null) {
                    loader.deliverSuccess(respString.toString());
                } else {
                    loader.deliverError(null);
                }
            }
        });
        task.execute(new String[]{url});
    }

    /**
     * Sends a Volley POST whose form body is the params map and whose headers are the headers map.
     * The response text goes to loader.deliverSuccess and any VolleyError to deliverError.
     */
    private static void postRequest(String url,String content,final ResultLoader loader, final Map<String, String> params, final Map<String, String> headers) {
        loader.delivered = false;

        boolean networkAvailable = SystemUtil.isNetworkAvailable(BingDictionaryApplication.registeredActivity);
        // When offline, only the callback status is posted; the loader itself delivers nothing on
        // this path.
        if (!networkAvailable) {
            deliverStatus(LoadStatus.Load_Failed_DueTo_NoInternetConnection, loader.callback);
            return;
        }

        try {
            new StringEntity(content, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException uex) {
            failWithException(uex, loader.callback);
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String respString) {
                        loader.deliverSuccess(respString);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.deliverError(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // Queued on the shared requestQueue; the call returns at once and the response arrives
        // asynchronously.
        requestQueue.add(stringRequest);
    }

    /**
     * Puts the exception's toString text in errorMessage, then posts Load_Failed_DueTo_Exception;
     * with a null callback nothing is delivered.
     */
    private static void failWithException(Exception ex, ResultCallback callback) {
        if (callback != null) {
            callback.errorMessage = ex.toString();
        }
        deliverStatus(LoadStatus.Load_Failed_DueTo_Exception, callback);
    }

    /*------------------------------------UserInfo-------------------------------------*/
    @Override
    public void oauthLogin(AccountParams user, ResultCallback<UserInfo> callback) {
        // Both openID and appID must be present in the parameter map; a missing user or key is
        // reported as wrong input.
        if (user == null || user.getParams().get("openID") == null || user.getParams().get("appID") == null) {
            failWithMessage("comment parameter is null", callback);
            return;
        }
        requestOauth(user, "User/UserOauth", callback);
    }

    private void requestOauth(AccountParams loginParams, String path, final ResultCallback<UserInfo> callback) {
        // Sends the login parameters as a secure query string under the ApiOnly policy; if the URL
        // is empty, buildApiUrl has already reported the failure.
        String url = buildApiUrl(path, loginParams.getParams(), true, callback, LoadPolicy.ApiOnly);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LookupTask task = new LookupTask(new evratix.android.utility.ResultCallback() {
            @Override
            public void onResult(Object object) {
                // This branch marks the parsed user Load_Succeeded without checking it and
                // delivers through setResult on the task's callback thread, not through the
                // DataProvider handler. A null response delivers whatever status and result the
                // callback already holds.
                if (object != null) {
                    UserInfo userInfo = UserInfo.parseUserInfo(object.toString());
                    callback.setResult(userInfo,LoadStatus.Load_Succeeded);
                } else {
                    callback.deliverIfActive();
                }
            }
        });
        task.execute(new String[]{url});
    }

    @Override
    public void liveOauthLogin(AccountParams accountParams, ResultCallback<UserInfo> callback) {
        // Same requirement as oauthLogin: openID and appID must both be present.
        if (accountParams == null || accountParams.getParams().get("openID") == null || accountParams.getParams().get("appID") == null) {
            failWithMessage("comment parameter is null", callback);
            return;
        }
        requestLiveOauth(accountParams, "User/UserLiveOauth", callback);
    }

    private void requestLiveOauth(AccountParams accountParams, String path, ResultCallback<UserInfo> callback) {
        // The URL is the secure template filled with the bare path, carrying no query; the
        // parameters are sent as the POST form instead.
        String body = encodeParams(accountParams.getParams());
        String url = fillUrlTemplate(true, baseUrl, path, PATH_SEPARATOR);
        // An empty body or URL ends the call without delivering any status to the callback.
        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(url)) {
            return;
        }
        // Success needs a parsed user with a non-null uid; anything else counts as an incompatible
        // result, after parse has already checked the message type.
        ResultLoader<UserInfo> helper =  new ResultLoader<UserInfo>(url, null, callback){
            @Override
            public LoadStatus parseBody(String bodyString) {
                result = UserInfo.parseUserInfo(bodyString);
                if(result != null && result.uid != null){
                    return LoadStatus.Load_Succeeded;
                }
                return LoadStatus.Load_Failed_DueTo_IncompatibleResult;
            }
        };
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "text/xml");
        // The same parameter map goes out as the Volley form body.
        postRequest(url, body, helper, accountParams.getParams(), header);
    }
    /*------------------------------------SMS -------------------------------------*/
    @Override
    public void smsLogin(SmsRequestParams params, ResultCallback<ResultResponse> callback) {
        // phoneNum must be present; the separator added to the path is stripped again in
        // composeUrl.
        if (params == null || params.getParams().get("phoneNum") == null) {
            failWithMessage("SMS parameter is null", callback);
            return;
        }
        String path = PATH_SEPARATOR + "User/SMSLogin";
        requestSmsLogin(params, path, callback);
    }

    private void requestSmsLogin(final SmsRequestParams smsParams, String path, ResultCallback<ResultResponse> callback) {
        // The phone number travels as a secure query parameter on a GET through fetchFromNetwork.
        String url = buildApiUrl(path, smsParams.getParams(), true, callback, LoadPolicy.ApiOnly);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ResultLoader<ResultResponse> helper = new ResultLoader<ResultResponse>(url, null, callback) {
            @Override
            public LoadStatus parseBody(String bodyString) {
                result = ResultResponse.parseResult(bodyString);
                // Success requires the response's result flag to be true.
                if (result != null && result.result) {
                    return LoadStatus.Load_Succeeded;
                } else {
                    return LoadStatus.Load_Failed_DueTo_IncompatibleResult;
                }
            }
        };
        fetchFromNetwork(url, helper, path);
    }

    @Override
    public void verifySms(SmsRequestParams params, ResultCallback<UserInfoResponse> callback) {
        // Both phoneNum and verifyCode must be present.
        if (params == null || params.getParams().get("phoneNum") == null || params.getParams().get("verifyCode") == null) {
            failWithMessage("SMS parameter is null", callback);
            return;
        }

        String path = PATH_SEPARATOR + "User/SMSVerify";
        requestVerifySms(params, path, callback);
    }

    private void requestVerifySms(final SmsRequestParams params, String path, ResultCallback<UserInfoResponse> callback) {
        String url = buildApiUrl(path, params.getParams(), true, callback, LoadPolicy.ApiOnly);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ResultLoader<UserInfoResponse> helper = new ResultLoader<UserInfoResponse>(url, null, callback) {
            @Override
            public LoadStatus parseBody(String bodyString) {
                result = UserInfoResponse.parseUserInfoResult(bodyString);
                // Success requires a parsed userInfo; a null response object or a missing userInfo
                // is an incompatible result.
                if (result != null && result.userInfo != null) {
                    return LoadStatus.Load_Succeeded;
                } else {
                    return LoadStatus.Load_Failed_DueTo_IncompatibleResult;
                }
            }
        };
        fetchFromNetwork(url, helper, path);
    }

    /*------------------------------------UpdateUser -------------------------------------*/
    public void updateUserField(UpdateFieldParams model, ResultCallback<BoolResultResponse> callback) {
        // Both fieldName and fieldValue must be present; the pair is then sent as secure query
        // parameters on a GET.
        if (model == null || model.getParams().get("fieldName") == null|| model.getParams().get("fieldValue") == null ) {
            failWithMessage("Target field Name is null", callback);
            return;
        }
        String path = "User/UpdateUserField";
        requestUpdateField(model, path, callback);
    }

    private void requestUpdateField(final UpdateFieldParams model, String path, ResultCallback<BoolResultResponse> callback) {
        String url = buildApiUrl(path, model.getParams(), true, callback, LoadPolicy.ApiOnly);
        if (TextUtils.isEmpty(url))
            return;

        ResultLoader<BoolResultResponse> helper = new ResultLoader<BoolResultResponse>(url, null, callback) {
            @Override
            protected LoadStatus parseBody(String bodyString) {
                result = BoolResultResponse.parseBoolResult(bodyString);
                // Success requires the boolean result to be true.
                if (result != null && result.result) {
                    return LoadStatus.Load_Succeeded;
                } else {
                    return LoadStatus.Load_Failed_DueTo_IncompatibleResult;
                }
            }
        };
        fetchFromNetwork(url, helper, path);
    }

    /*------------------------------------Members------------------------------------*/
    private static final String PATH_SEPARATOR = "/";
    private static final String PROVIDER_TAG = "Model.Provider.ApiDataProvider";
    /**
     * Name last accepted by setEnvironment.
     */
    private static String currentEnvironment;
    /**
     * Maps environment names to URL templates; setEnvironment accepts only names present here.
     */
    private static Map<String, String> environments = new HashMap<>();

    static {
        // Static initializers run in textual order, so environments already exists when this block
        // registers the single environment and selects it, giving baseUrl its value during class
        // initialization.
        environments.put("Prod:Default", "http${IsSecure}://dict.chinacloudsites.cn${ApiVersion}${Path}");
        setEnvironment("Prod:Default");
    }
    /**
     * Created during class initialization after the static block, so BingDictionaryApplication.getInstance()
     * must be usable by then.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(BingDictionaryApplication.getInstance());
}
