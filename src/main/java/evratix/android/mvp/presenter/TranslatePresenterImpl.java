/*
 * Runs a text translation request and tracks its progress for the view and for analytics.
 * getTranslate records a start time, logs the language pair, marks the presenter busy and issues
 * the request. The raw string response is parsed into a TranslateResult on an IO thread before
 * being delivered on the main thread. The success and error paths both return the state to idle
 * and log the elapsed time with a succeed or fail status. cancelRequest disposes the pending
 * subscription and resets the state without logging a duration. Because state, disposable and
 * start time are shared fields, a new getTranslate replaces the previous request's disposable and
 * start time.
 */
package evratix.android.mvp.presenter;

import evratix.api.DictionaryApi;
import evratix.android.base.presenter.BasePresenter;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.module.voicetranslate.entity.TranslatorParser;
import evratix.android.mvp.contract.TranslateContract;
import evratix.android.utility.DateUtil;
import evratix.android.utility.UmengEvents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class TranslatePresenterImpl extends BasePresenter<TranslateContract.TranslateView> implements TranslateContract.TranslatePresenter<TranslateContract.TranslateView> {

    /**
     * These are the values exposed through getState. STATE_QUERY holds from the start of
     * getTranslate until its success, its error or a cancel.
     */
    public static int STATE_IDLE = 0; //空闲
    public static int STATE_QUERY = 1; //请求

    /**
     * Holds only the latest subscription so cancelRequest can dispose it.
     */
    private Disposable disposable;

    private int state = STATE_IDLE;

    /**
     * Start time of the current request, read by addQueryDwellTimeLog to compute the elapsed
     * duration.
     */
    private long millisecond;

    private static String translateStatusTitle = "status";
    private static String translateStatus_succeed = "succeed";
    private static String translateStatus_fail = "fail";

    public int getState() {
        return this.state;
    }

    @Override
    public void getTranslate(final String query) {
        // Set before logging and before the request, so the measured duration covers the whole
        // round trip.
        millisecond = DateUtil.getCalendarTimeMillis();//记录开始时间戳
        addTranslateLog(mView.getSourceLanguageText(), mView.getTargetLanguageText());
        state = STATE_QUERY;
        disposable = DictionaryApi.getInstance().translateText(query, mView.getSourceLanguageCode(), mView.getTargetLanguageCode())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<String, TranslateResult>() {
                    @Override
                    public TranslateResult apply(@NonNull String s) throws Exception {
                        // Parsing runs on the IO thread and reads the target language code from
                        // the view again at that moment. A parse exception reaches the error
                        // consumer.
                        return TranslatorParser.parseTranslateToBean(s, query, mView.getTargetLanguageCode());
                    }
                })
                .compose(mView.<TranslateResult>bindRxLifeCycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TranslateResult>() {
                    @Override
                    public void accept(@NonNull TranslateResult translateResult) throws Exception {
                        // The duration is logged before the view renders the result, so rendering
                        // time is not counted.
                        addQueryDwellTimeLog(translateStatus_succeed);
                        state = STATE_IDLE;
                        mView.dismissLoadingDialog();
                        mView.showResult(translateResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        mView.showError(throwable);
                        state = STATE_IDLE;
                        addQueryDwellTimeLog(translateStatus_fail);
                    }
                });
    }

    /**
     * 当Loading用户取消的时候，取消网络操作
     */
    @Override
    public void cancelRequest() {
        // Disposing stops both consumers, so the state reset and dialog dismissal must happen here
        // instead. No dwell time is logged for a cancelled request.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        state = STATE_IDLE;
        mView.dismissLoadingDialog();
        mView.cancelTranslate();
    }

    /**
     * 计算结果停留时间
     */
    private void addQueryDwellTimeLog(String status) {
        // Sends one event with the status as its only attribute, and the elapsed milliseconds
        // since the recorded start as its value.
        HashMap<String, String> map = new HashMap<>();
        map.put(translateStatusTitle, status);
        UmengEvents.logEventValue(BingDictionaryApplication.getInstance(), UmengEvents.translateDwellTime, map,
                DateUtil.getMillisSince(millisecond));
    }

    /**
     * 取源语言和目标语言
     */
    private void addTranslateLog(String sourceLanguage, String targetLanguage) {
        // Logs the human-readable language texts from the view, not the language codes used for
        // the request.
        HashMap<String, String> map = new HashMap<>();
        map.put("source", sourceLanguage);
        map.put("target", targetLanguage);
        UmengEvents.logNetworkEvent(BingDictionaryApplication.getInstance(), UmengEvents.translate, map);
    }
}
