/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid;

/** Callbacks of a request, all on the main thread. */
public abstract class Listener<T> {
    /** Before the request starts. */
    public void onPreExecute() {
    }

    /** After success, error or cancel. */
    public void onFinish() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onCancel() {
    }

    /** Bytes of a download so far, of the whole size. */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
