/*
 * Rewrites each outgoing request before the rest of the chain sees it. When the device reports no
 * connected network, the request is forced onto the HTTP cache, so OkHttp either answers from a
 * stored response or fails with its 504 instead of trying the network.
 */
package evratix.network.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor of DictionaryApi's client: without a network, requests are answered from
 * the HTTP cache only (DictionaryApi.OFFLINE_CACHE_CONTROL).
 */
public class AppInterceptor implements Interceptor {
    private final Context context;

    public AppInterceptor(Context context) {
        // Keeps the application context when there is one, so the interceptor does not hold an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!isConnected()) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
