/*
 * Login screen built around the social login view. onCreate inflates the layout, gives the view
 * this activity as its context, hands the activity to BingDictionaryApplication.setCurrentActivity
 * and makes the close icon call finish(). Results from platform authorization screens arrive in
 * onActivityResult and are passed on to the application's shared UMShareAPI.
 */
package evratix.android.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.login.view.socialloginView;

public class loginActivity extends BaseActivity {

    /**
     * Static, so every instance shares one value and other classes can set it. onResume reads it
     * together with the stored user id.
     */
    public static boolean syncDisabled;
    private boolean initialized;
    private ImageView closeButton;

    socialloginView socialLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.enableTranslucentStatus();
        setContentView(R.layout.activity_login);
        initialized = false;
        socialLoginView = (socialloginView)findViewById(R.id.view_sociallogin);
        closeButton = (ImageView)findViewById(R.id.iv_close);
        BingDictionaryApplication.setCurrentActivity(this);
        socialLoginView.setContext(this);
        bindCloseButton();
    }

    /**
     * 设置关闭按钮事件
     */
    private void bindCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    /**
     * 关闭Avtivity
     */
    private void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the activity result to complete an OAuth round trip started from this
        // screen. The null check skips forwarding when the application has no share API instance.
        if(BingDictionaryApplication.shareApi!=null)
            BingDictionaryApplication.shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!syncDisabled && LoginManager.getInstance(this).getUserId() != null && !LoginManager.getInstance(this).getUserId().isEmpty()) {
        }
    }
}
