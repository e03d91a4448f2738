/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request; perform() does its work on a pool thread and returns the response. */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    protected Listener<T> mListener;
    private volatile boolean canceled;
    RequestQueue queue;

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.mListener = listener;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setListener(Listener<T> listener) {
        mListener = listener;
    }

    /** Called on the pool thread before the connection is opened; adds headers. */
    public void prepare() {
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void applyHeaders(HttpURLConnection connection) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    /** Does the request; throws NetroidError on failure. */
    public abstract T perform() throws NetroidError, IOException;

    protected void deliverProgress(final long fileSize, final long downloadedSize) {
        if (queue != null && mListener != null) {
            queue.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onProgressChange(fileSize, downloadedSize);
                }
            });
        }
    }
}
