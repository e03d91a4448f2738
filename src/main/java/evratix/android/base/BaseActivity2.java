/*
 * Ties MVP screens, their presenter and their RxJava streams to one lifetime. Because the
 * presenter is attached before the init hooks, those hooks may already use it. Because onDestroy
 * detaches it, a BasePresenter whose answer arrives later finds mView null. The cast in onCreate
 * requires every subclass to implement MvpContract.MvpView; without it the screen fails with
 * ClassCastException when it starts.
 */
package evratix.android.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import evratix.android.base.contract.MvpContract;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the MVP screens. onCreate sets the layout of getLayoutId(), attaches the presenter of
 * getPresenter() to this screen (the screen implements its contract's view), then calls
 * initViews(), initData() and configViews() in that order. onDestroy detaches the presenter and
 * ends the streams bound with bindRxLifeCycle().
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    private MvpContract.MvpPresenter<? extends MvpContract.MvpView> presenter;
    /**
     * Emits once, in onDestroy, and every stream wrapped by bindRxLifeCycle completes at that
     * moment. A stream bound after destroy never ends through it, since a PublishSubject does not
     * replay past items.
     */
    private final PublishSubject<Object> destroyed = PublishSubject.create();
    /**
     * Created by the first showLoadingDialog call and reused afterwards; null means none has been
     * shown yet.
     */
    private ProgressDialog loadingDialog;

    protected abstract MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter();

    protected abstract int getLayoutId();

    /** Every screen shows a request's failure and its end (MvpContract.MvpView). */
    public abstract void showError(Throwable e);

    public abstract void complete();

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void configViews() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = getPresenter();
        // A null presenter is allowed: the screen runs without one, and onDestroy skips the
        // detach.
        if (presenter != null) {
            ((MvpContract.MvpPresenter<MvpContract.MvpView>) presenter).attachView((MvpContract.MvpView) this);
        }
        initViews();
        initData();
        configViews();
    }

    @Override
    protected void onDestroy() {
        // Closed before the window goes away, so a spinner still showing at destroy is dismissed
        // first.
        dismissLoadingDialog();
        // Fires before detachView, so bound streams stop while the presenter still holds its view.
        destroyed.onNext(Boolean.TRUE);
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public <T> ObservableTransformer<T, T> bindRxLifeCycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // takeUntil completes the stream on the first item from destroyed and disposes the
                // upstream subscription.
                return upstream.takeUntil(destroyed);
            }
        };
    }

    public void showLoadingDialog() {
        // A null message shows the spinner with no text.
        showLoadingDialog(null);
    }

    /** Shows a spinner with the message; it stays until dismissLoadingDialog(). */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        // Skipped while the activity is finishing, because showing a dialog on a closing window
        // can fail. A call while the spinner already shows only updates its message.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
