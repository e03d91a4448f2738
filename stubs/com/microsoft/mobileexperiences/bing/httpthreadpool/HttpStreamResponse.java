/*
 * Stand-in for the maker's HTTP request pool library (com.microsoft.mobileexperiences.bing
 * .httpthreadpool): only the members this app uses. Requests run on a small thread pool over
 * HttpURLConnection, higher priority first.
 */
package com.microsoft.mobileexperiences.bing.httpthreadpool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A successful response with its body. */
public class HttpStreamResponse extends HttpResponse {
    private final byte[] body;

    public HttpStreamResponse(int httpCode, String message, byte[] body) {
        super(STATUS_SUCCESS, httpCode, message);
        this.body = body;
    }

    /** A new stream over the body each time. */
    public InputStream getStream() {
        return new ByteArrayInputStream(body);
    }
}
