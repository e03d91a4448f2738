/*
 * Static explanation screen with no presenter: it tints the status bar when the app uses a
 * translucent one, and the back button closes it.
 */
package evratix.android.mvp.activity;

import android.view.View;
import android.widget.RelativeLayout;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.utility.R;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.ViewUtils;

public class ProcessTextExplainActivity extends BaseActivity2 {

    private RelativeLayout rl_back;

    @Override
    protected int getLayoutId() {
        return evratix.android.activity.R.layout.activity_process_text_explain;
    }

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        // Returns no presenter; the screen has no data to load or view callbacks to serve.
        return null;
    }

    @Override
    protected void initViews() {
        // Gets the same status bar treatment as the web view screen: white at alpha 0 with dark
        // MIUI icons.
        if(BingDictionaryApplication.useTranslucentStatus){
            StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.white), 0);
            StatusBarUtil.setMiuiStatusBarDarkMode(getWindow(), true);
        }
        rl_back = ViewUtils.findActivityView(this,evratix.android.activity.R.id.rl_back);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void configViews() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only finishes the screen; nothing is saved or returned.
                finish();
            }
        });
    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    public void complete() {

    }


}
