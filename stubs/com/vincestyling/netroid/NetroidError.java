/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid;

/** A failed request: no answer, or an HTTP status other than 2xx. */
public class NetroidError extends Exception {
    public final int statusCode;

    public NetroidError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        this.statusCode = -1;
    }
}
