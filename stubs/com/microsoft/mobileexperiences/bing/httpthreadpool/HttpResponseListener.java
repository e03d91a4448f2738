/*
 * Stand-in for the maker's HTTP request pool library (com.microsoft.mobileexperiences.bing
 * .httpthreadpool): only the members this app uses. Requests run on a small thread pool over
 * HttpURLConnection, higher priority first.
 */
package com.microsoft.mobileexperiences.bing.httpthreadpool;

/** Receives the response of a request, on the pool thread. */
public interface HttpResponseListener {
    void onResponse(HttpResponse response);
}
