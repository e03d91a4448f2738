package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng social SDK's WeChat part (social sign-in and share): the screen that the
 * WeChat client returns a share or sign-in to (the app's wxapi.WXEntryActivity). No WeChat client is
 * installed here, so nothing ever returns a result to it; opened, it just closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
