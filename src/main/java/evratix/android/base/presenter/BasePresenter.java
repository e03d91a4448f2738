/*
 * Keeps the one view given by attachView; a later attach replaces it. Presenter code must check
 * mView for null before using it.
 */
package evratix.android.base.presenter;

import evratix.android.base.contract.MvpContract;

/** Holds the attached view in mView; it is null before attachView and after detachView. */
public class BasePresenter<T extends MvpContract.MvpView> implements MvpContract.MvpPresenter<T> {

    protected T mView;

    @Override
    public void attachView(T view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
