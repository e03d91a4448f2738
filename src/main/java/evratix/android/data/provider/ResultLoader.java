/*
 * Turns a raw response into a callback result. parse checks the envelope's MessageType, then the
 * subclass's parseBody fills result and returns a status. The deliverSuccess, deliverError and
 * deliverNoInternet methods copy result and status onto the callback and post a CallbackRunnable
 * to the DataProvider handler. Delivery is skipped when there is no handler, no callback, or a
 * cancelled one.
 */
package evratix.android.data.provider;

import android.os.Handler;

import evratix.android.module.login.model2.MessageResponse;
import evratix.android.utility.LogBuffer;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model for loading data.
 */
public abstract class ResultLoader<T> {

    public String url;
    public T result;
    public ResultCallback<T> callback;

    /**
     * Starts true; postRequest sets it false before sending.
     */
    public boolean delivered;
    public Runnable pendingTask;
    public Runnable fallbackTask;   //Run before an error is delivered.

    public ResultLoader(String url, T result, ResultCallback<T> callback) {
        this.url = url;
        this.result = result;
        this.callback = callback;

        this.delivered = true;
        this.fallbackTask = null;
    }

    public void deliverSuccess(final String respString) {
        // Parsing runs on the caller's thread even when delivery is skipped afterwards.
        final LoadStatus status = parse(respString);
        Handler handler = DataProvider.getHandler();
        if (handler != null && callback != null && !callback.isCancelled()) {
            // result is whatever parseBody assigned, which may be set even when the status is a
            // failure.
            callback.result = result;
            callback.status = status;
            handler.post(new CallbackRunnable(this));
        }
    }

    public void deliverError(VolleyError error) {
        // The fallback runs even when delivery is then skipped for a cancelled callback or a
        // missing handler.
        if (fallbackTask != null) {
            fallbackTask.run();
        }
        deliver(ERROR_CODE);
    }

    public void deliverNoInternet() {
        deliver(NO_INTERNET_CODE);
    }

    private void deliver(int code) {
        Handler handler = DataProvider.getHandler();
        if (handler != null && callback != null && !callback.isCancelled()) {
            callback.result = result;
            // Only the no-internet code gets its own status; every other code, ERROR_CODE
            // included, becomes Load_Failed.
            if (code == NO_INTERNET_CODE)
                callback.status = LoadStatus.Load_Failed_DueTo_NoInternetConnection;
            else
                callback.status = LoadStatus.Load_Failed;
            handler.post(new CallbackRunnable(this));
        }
    }

    /*------------------------------------Parse Helpers------------------------------------*/
    protected LoadStatus parse(String bodyText) {
        return parseWithCache(bodyText, false);
    }

    protected LoadStatus parseWithCache(String bodyText, boolean useCache) {
        LoadStatus status;
        // Negotiate on json message.
        MessageResponse response = MessageResponse.parseMessage(bodyText, "MessageType");
        // The body must carry a MessageType of 200 before parseBody sees it; otherwise it is an
        // invalid JSON result. A Load_Succeeded from parseBody becomes From_Cache or From_Api
        // according to useCache, and any other status passes through unchanged.
        if (response != null && response.messageType == 200) {
            status = parseBody(bodyText);
            if (status != LoadStatus.Load_Succeeded) {
                return status;
            }
            return useCache ? LoadStatus.Load_Succeeded_From_Cache: LoadStatus.Load_Succeeded_From_Api;
        } else {
            return LoadStatus.Load_Failed_DueTo_InvalidJSONResult;
        }
    }

    /**
     * Implementations parse the body into result and return Load_Succeeded to signal success.
     */
    protected abstract LoadStatus parseBody(String bodyText);

    private JSONObject toJson(String bodyText) {
        JSONObject json = null;
        try {
            json = new JSONObject(bodyText);
        } catch (JSONException e) {
            LogBuffer.warn(e.getMessage());
        }
        return json;
    }

    /*------------------------------------Members------------------------------------*/
    private static int NO_INTERNET_CODE = -1;
    /**
     * Negative codes kept apart from each other so deliver can tell no-internet from other errors.
     */
    private static int ERROR_CODE = -2;
}
