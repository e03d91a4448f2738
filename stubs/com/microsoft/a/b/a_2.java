package com.microsoft.a.b;

import android.app.Application;
import android.content.Context;

/**
 * Plain stand-in for the maker's analytics SDK start-up (not served): a(Context, Application)
 * sets the SDK up, a() starts its session. Nothing is uploaded.
 */
public class a_2 {
    public static void a(Context context, Application application) {
        d_2.instance = new d_2();
    }

    public static void a() {
    }
}
