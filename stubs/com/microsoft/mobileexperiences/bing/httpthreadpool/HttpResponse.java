/*
 * Stand-in for the maker's HTTP request pool library (com.microsoft.mobileexperiences.bing
 * .httpthreadpool): only the members this app uses. Requests run on a small thread pool over
 * HttpURLConnection, higher priority first.
 */
package com.microsoft.mobileexperiences.bing.httpthreadpool;

/** The outcome of a request: STATUS_SUCCESS (HTTP 200 read completely) or STATUS_FAILED. */
public class HttpResponse {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;

    private final int status;
    private final int httpCode;
    private final String message;

    public HttpResponse(int status, int httpCode, String message) {
        this.status = status;
        this.httpCode = httpCode;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    /** The HTTP status code, -1 when no answer came. */
    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }
}
