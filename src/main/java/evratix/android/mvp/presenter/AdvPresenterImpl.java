/*
 * Decides whether to show a splash advertisement and records when it was shown. getAdvertisement
 * looks up an ad with the current time in seconds and either shows it or moves straight to the
 * next page. Each exit path stamps the ad's last display time before leaving. The loaded ad lives
 * in a field that every later method reads, so getAdvertisement must have run and found an ad
 * before any exit method is called.
 */
package evratix.android.mvp.presenter;

import evratix.android.base.presenter.BasePresenter;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.bean.Adv;
import evratix.android.mvp.contract.AdvContract;
import evratix.android.mvp.db.AdvertisementQuickDao;
import evratix.android.utility.DateUtil;

public class AdvPresenterImpl extends BasePresenter<AdvContract.AdvView> implements AdvContract.AdvPresenter<AdvContract.AdvView> {

    private Adv adv;

    @Override
    public void getAdvertisement() {
        long timestamp = System.currentTimeMillis() / 1000;
        // The query takes Unix seconds, not milliseconds. A null result means no ad qualifies, so
        // the view advances without showing one.
        adv = AdvertisementQuickDao.queryShowAdvToday(timestamp);
        if (adv == null) {
            mView.goToNextPage();
            return;
        }
        mView.showAdvertisement(adv);
    }

    /**
     * 一般前往首页操作
     */
    @Override
    public void goToHomePage() {
        recordLastDisplayTime();
        mView.goToNextPage();
    }

    /**
     * 用户点击跳过
     */
    @Override
    public void skipToHomePage() {
        // Stores the current epoch day as a string under showAdvDate. This happens only on an
        // explicit skip, on top of the display stamp that every exit records.
        PreferenceStore.getInstance(BingDictionaryApplication.getInstance()).putString("showAdvDate", String.valueOf(DateUtil.getCurrentEpochDay()));
        recordLastDisplayTime();
        mView.goToNextPage();
    }

    @Override
    public void goToAdvWebView() {
        recordLastDisplayTime();
        mView.goToAdvWebView(adv);
    }

    /**
     * Writes the current time in seconds onto the held ad and persists it through the DAO, so adv
     * must be non-null here.
     */
    private void recordLastDisplayTime() {
        long timestamp = System.currentTimeMillis() / 1000;
        adv.setLastDisplayStamp(timestamp);
        AdvertisementQuickDao.updateAdvLastDisplayStamp(adv);
    }
}
