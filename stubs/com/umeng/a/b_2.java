package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for the Umeng analytics SDK's agent under its short (obfuscated) name, as two screens call
 * it: a(page)/b(page) start and end a page, b(context)/a(context) resume and pause. It hands each
 * call to the MobclickAgent stand-in.
 */
public class b_2 {
    public static void a(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void b(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }
}
