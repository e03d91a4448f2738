/*
 * Declares the web page screen's interfaces: the presenter takes result strings from script
 * evaluation, and the view offers two ways to close.
 */
package evratix.android.mvp.contract;

import evratix.android.base.contract.MvpContract;

public class AdvWebViewContract {
    public interface AdvWebViewView extends MvpContract.MvpView {

        void directFinishPage();

        void loadJsWillFinish();
    }

    public interface AdvWebViewPresenter<T> extends MvpContract.MvpPresenter<T> {
        //判断JS方法结果
        void judgeJsState(String result);

        //处理Js方法字符串
        void handleJsEvaluate(String result);
    }
}
