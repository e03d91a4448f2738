package com.umeng.socialize.utils;

import android.content.Context;

/** Stand-in for the Umeng social SDK (social sign-in and share): the application context that UMShareAPI.get was given. */
public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
