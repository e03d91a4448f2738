/*
 * Loads conversation content for the pronunciation title screens. One method fetches English
 * conversation data and the other fetches scene conversations, both keyed by keytype. Each method
 * first checks connectivity. With no network, it closes the loading dialog and reports a Throwable
 * with message ERROR_NO_NET without making a request. Otherwise the request is subscribed on the
 * IO scheduler and bound to the view's lifecycle, and its result or error is delivered on the
 * Android main thread. The loading dialog is dismissed before data or the error reaches the view.
 */
package evratix.android.mvp.presenter;

import evratix.api.DictionaryApi;
import evratix.android.base.presenter.BasePresenter;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;
import evratix.android.mvp.contract.PronunciationTitlesContract;
import evratix.android.mvp.entity.EngConversationData;
import evratix.android.utility.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PronunciationTitlesPresenterImpl extends BasePresenter<PronunciationTitlesContract.PronunciationTitlesView> implements PronunciationTitlesContract.PronunciationTitlesPresenter<PronunciationTitlesContract.PronunciationTitlesView> {

    @Override
    public void getData(String keytype) {
        //暂时没有网络
        if (NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance()) == NetworkUtil.NETWORK_NONE) {
            mView.dismissLoadingDialog();
            mView.showError(new Throwable("ERROR_NO_NET"));
            return;
        }
        // The first observeOn keeps the lifecycle transformer on an IO thread. The second moves
        // only the consumers onto the main thread, because view calls must happen there.
        DictionaryApi.getInstance().getEngConversation(keytype)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(mView.<EngConversationData>bindRxLifeCycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EngConversationData>() {
                    @Override
                    public void accept(@NonNull EngConversationData engConversationData) throws Exception {
                        mView.dismissLoadingDialog();
                        // Only the inner conversation data is handed to the view, not the response
                        // wrapper.
                        mView.setData(engConversationData.getEngConversationData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // RxJava also routes here any exception thrown inside the success
                        // consumer, so a failure in setData surfaces as an error too.
                        mView.dismissLoadingDialog();
                        mView.showError(throwable);
                    }
                });
    }

    /**
     * Mirrors getData step for step and differs only in endpoint, result type and view callback. A
     * change to the offline check or threading in one flow has to be made in both to keep them
     * consistent.
     */
    @Override
    public void getSceneConversation(String keytype) {
        //暂时没有网络
        if (NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance()) == NetworkUtil.NETWORK_NONE) {
            mView.dismissLoadingDialog();
            mView.showError(new Throwable("ERROR_NO_NET"));
            // Returning here means no request is subscribed, so nothing else will dismiss the
            // dialog or report an error for this call.
            return;
        }
        DictionaryApi.getInstance().getSceneConversation(keytype)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(mView.<SceneConversationData>bindRxLifeCycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SceneConversationData>() {
                    @Override
                    public void accept(@NonNull SceneConversationData sceneConversationData) throws Exception {
                        mView.dismissLoadingDialog();
                        mView.showSceneConversation(sceneConversationData.getSceneConversation());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        // A lifecycle-ended subscription may simply stop without calling this
                        // consumer, in which case the dialog is left to the view.
                        mView.showError(throwable);
                    }
                });
    }
}
