/*
 * Share-callback screen that keeps the inherited Umeng handling and only adds its own layout.
 */
package evratix.android.activity;

import android.os.Bundle;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the super.onCreate call, otherwise starting the activity throws an
        // exception.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbshare);
    }
}
