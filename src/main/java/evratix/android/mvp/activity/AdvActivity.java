/*
 * Splash advertisement screen: initData asks the presenter for an ad, and the presenter answers
 * through the AdvView callbacks, which draw the image, colour the skip label and start a
 * countdown. The CountDownHandler reports each tick to onCountDownTick and the end to
 * onCountDownFinish, which hands control back to the presenter. Skipping, tapping the ad or the
 * countdown running out all go through the presenter, and its navigation callbacks cancel pending
 * ticks before opening the next screen and finishing this one.
 */
package evratix.android.mvp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.module.voicetranslate.handler.CountDownHandler;
import evratix.android.mvp.bean.Adv;
import evratix.android.mvp.contract.AdvContract;
import evratix.android.mvp.other.TypeDef;
import evratix.android.mvp.presenter.AdvPresenterImpl;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AdvActivity extends BaseActivity2 implements CountDownHandler.Listener, AdvContract.AdvView {
    private TextView tv_skip;
    private ImageView iv_adv;

    private CountDownHandler mCountTimeHandler;

    private AdvPresenterImpl mPresenter;

    /**
     * mPresenter is assigned only here, so initData, the click listeners and the countdown
     * callbacks all depend on this having run first.
     */
    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        mPresenter = new AdvPresenterImpl();
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        // As a side effect of supplying the layout, the status bar is made fully transparent
        // (alpha 0), so the ad image can fill the screen.
        StatusBarUtil.setTranslucentStatusBarWithAlpha(this, 0);
        return R.layout.activity_adv;
    }

    @Override
    protected void initViews() {
        iv_adv = ViewUtils.findActivityView(this, R.id.iv_adv);
        tv_skip = ViewUtils.findActivityView(this, R.id.tv_skip);
    }

    @Override
    protected void initData() {
        mPresenter.getAdvertisement();
    }

    @Override
    protected void configViews() {
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.skipToHomePage();
            }
        });
    }

    @Override
    public void showAdvertisement(Adv adv) {
        //设置广告图片
        Glide.with(this).load(adv.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_adv);
        //设置跳过按钮颜色
        if (!TextUtils.isEmpty(adv.getSkipTextColor())) {
            // Only the exact string "white" gives white text. Any other non-empty value, such as
            // "White" or "red", gives black, and an empty value keeps the layout's colour.
            tv_skip.setTextColor("white".equals(adv.getSkipTextColor()) ? Color.WHITE : Color.BLACK);
        }
        //设置广告图片点击事件
        if (TextUtils.isEmpty(adv.getContentUrl())) {
            // Without a content URL the image gets no listener and is disabled, so taps on it do
            // nothing.
            iv_adv.setOnClickListener(null);
            iv_adv.setEnabled(false);
        } else {
            iv_adv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.goToAdvWebView();
                }
            });
        }
        //设置倒计时器，复用已有的计时器
        if (mCountTimeHandler != null) {
            // Drops any pending tick with what 1, so a second ad does not leave two tick chains
            // running on the same handler.
            mCountTimeHandler.removeMessages(1);
            //设置剩余次数
            mCountTimeHandler.setThreshold(adv.getShowTime() - 1);
            //设置剩余时间
            mCountTimeHandler.setRemaining(adv.getShowTime());
        } else {
            // Both counters come from the ad: for a showTime of 5, the remaining value starts at 5
            // and the threshold at 4.
            mCountTimeHandler = new CountDownHandler(this, adv.getShowTime(), adv.getShowTime() - 1);
        }
        // A zero delay posts the first tick at once.
        mCountTimeHandler.sendEmptyMessageDelayed(1, 0);
    }

    @Override
    public void goToAdvWebView(Adv adv) {
        // Cancels pending ticks, so onCountDownFinish cannot start a second navigation after this
        // one.
        if (mCountTimeHandler != null){
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }
        // Home is started beneath the ad page, so leaving the web page lands on home rather than
        // on this finished splash.
        startActivity(new Intent(this,HomepageActivity.class));
        Intent intent = new Intent(this, GlobalWebViewActivity.class);
        intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
        intent.putExtra("url", adv.getContentUrl());
        intent.putExtra("title", adv.getContentTitle());
        startActivity(intent);
        finish();
    }

    @Override
    public void goToNextPage() {
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }
        startActivity(new Intent(this,HomepageActivity.class));
        finish();
    }

    @Override
    public void onCountDownTick(int remaining_time) {
        // Shows one more than the reported value: remaining_time 2 reads "3  ", then the skip
        // text, then ">>".
        String text = (remaining_time + 1) + "  " + getResources().getString(evratix.android.utility.R.string.splash_adv_skip)  + ">>";
        tv_skip.setText(text);
    }

    @Override
    public void onCountDownFinish() {
        mPresenter.goToHomePage();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message, so the handler never calls back into a destroyed activity.
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void showError(Throwable e) {

    }


    @Override
    public void complete() {

    }

}
