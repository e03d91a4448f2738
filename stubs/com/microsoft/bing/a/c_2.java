/*
 * Stand-in for the maker's speech recognition client (com.microsoft.bing.a): the response of a
 * recognition request (see b_2).
 */
package com.microsoft.bing.a;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;

public class c_2 extends HttpResponse {
    private final a_2 result;

    public c_2(a_2 result) {
        super(HttpResponse.STATUS_SUCCESS, 200, "OK");
        this.result = result;
    }

    /** The recognition result. */
    public a_2 a() {
        return result;
    }
}
