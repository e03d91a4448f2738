/*
 * Declares the advertisement screen's view and presenter interfaces: the presenter obtains an Adv
 * and handles navigation, and the view displays it, opens its page, or moves on.
 */
package evratix.android.mvp.contract;

import evratix.android.base.contract.MvpContract;
import evratix.android.mvp.bean.Adv;

/**
 * @info：广告页面
 */

public class AdvContract {
    public interface AdvView extends MvpContract.MvpView {
        void showAdvertisement(Adv adv);

        void goToAdvWebView(Adv adv);

        void goToNextPage();
    }

    public interface AdvPresenter<T> extends MvpContract.MvpPresenter<T> {
        void getAdvertisement();

        void goToHomePage();

        void goToAdvWebView();

        void skipToHomePage();
    }
}
