package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Umeng social SDK (social sign-in and share): the screen that the Weibo client returns a share to; with no client it just closes. */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
