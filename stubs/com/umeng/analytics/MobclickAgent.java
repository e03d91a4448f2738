package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an outside analytics service that can't be
 * had here): the members the app calls, each only writing what it was given to the log; nothing is
 * uploaded.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> properties) {
        Log.d(TAG, "onEvent " + eventId + " " + properties);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> properties, int value) {
        Log.d(TAG, "onEventValue " + eventId + " " + properties + " " + value);
    }
}
