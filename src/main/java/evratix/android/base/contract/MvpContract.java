/*
 * Declares the two roles that BaseActivity2 and BasePresenter fill. The view offers error,
 * completion, loading and toast feedback plus a stream binder; the presenter offers only attach
 * and detach.
 */
package evratix.android.base.contract;

import io.reactivex.ObservableTransformer;

/**
 * The view and presenter roles of the MVP screens. A screen (a BaseActivity2) is the view; its
 * presenter is attached to it while the screen exists.
 */
public class MvpContract {

    public interface MvpView {
        void showError(Throwable e);

        void complete();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void toast(String message);

        /** Ends a request's stream when the view is destroyed, so no answer reaches a dead screen. */
        <T> ObservableTransformer<T, T> bindRxLifeCycle();
    }

    public interface MvpPresenter<T> {
        void attachView(T view);

        void detachView();
    }
}
