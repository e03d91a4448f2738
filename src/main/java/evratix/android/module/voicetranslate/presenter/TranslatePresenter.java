/*
 * Runs one voice translation as a reactive chain. translate() checks the network and fills a
 * VoiceTranslateBean with the view's language choices. recognize() then reads the recording and
 * sends it over the HTTP thread pool, flatMap hands the recognised text to the translation
 * service, and map parses, stamps and stores the result before the view shows it on the main
 * thread. Every step of the chain shares the one bean, which gains its original text before its
 * result text. A SharePresenter uses the same view and is attached and detached together with this
 * presenter.
 */
package evratix.android.module.voicetranslate.presenter;

import android.content.Context;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.base.presenter.BasePresenter;
import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.TranslateHistoryManager;
import evratix.android.module.voicetranslate.contract.TranslateContract2;
import evratix.android.module.voicetranslate.entity.TranslatorParser;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;
import evratix.android.module.voicetranslate.entity.VoiceTranslateDao;
import evratix.android.module.voicetranslate.entity.VoiceTranslateParser;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;
import evratix.api.DictionaryApi;
import evratix.greendao.GreenDaoHelper;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseListener;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice translation: the screen records into its recording file (VoiceTranslateActivity), the
 * speech recogniser turns the recording into text in the source language, the translation service
 * translates it, and the translation is stored in the voice translation history and shown. No
 * network gives the error "ERROR_NO_NET", nothing recognised or translated "ERROR_NO_RESULT".
 */
public class TranslatePresenter extends BasePresenter<TranslateContract2.View2> {
    /** The file the screen records into, under the app's external files directory. */
    static final String RECORDING_FILE = "voice_translate.wav";

    /**
     * Shares this presenter's view, so share links and share errors reach the same screen; it has
     * no view until attachView runs.
     */
    private final SharePresenter sharePresenter = new SharePresenter();

    @Override
    public void attachView(TranslateContract2.View2 view) {
        super.attachView(view);
        // Attached after this presenter and detached before it in detachView, so the share
        // presenter only ever holds the view while this one does too.
        sharePresenter.attachView(view);
    }

    @Override
    public void detachView() {
        sharePresenter.detachView();
        super.detachView();
    }

    /** Shows the stored translations and the languages chosen last. */
    public void loadHistory() {
        List<VoiceTranslateBean> chats = VoiceTranslateDao.queryAll();
        List<LanguageHistory> recent = new ArrayList<>();
        // recent always holds two entries, the source choice first and the target second, each
        // being entry 0 of its history list.
        recent.add(TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_SOURCE, LanguageHistory.METHOD_SECOND).get(0));
        recent.add(TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND).get(0));
        mView.showHistory(chats, recent);
    }

    public void startRecording() {
        mView.showRecordingStarted();
    }

    public void cancelRecording() {
        // Unlike startRecording, this does nothing when no view is attached.
        if (mView != null) {
            mView.hideLoading();
        }
    }

    /** Ends the recording, then recognises, translates, stores and shows it. */
    public void translate() {
        // Loading is cleared first, so the no-network return below leaves no loading indicator
        // showing.
        mView.hideLoading();
        Context context = BingDictionaryApplication.getAppContext();
        // Without a network nothing is sent and no bean is built; the view only receives
        // "ERROR_NO_NET".
        if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
            mView.showError(new Exception("ERROR_NO_NET"));
            return;
        }
        // The same path the screen records into; a missing file or a header-only file makes
        // recognize fail with "ERROR_NO_RESULT".
        final File recording = new File(context.getExternalFilesDir(null), RECORDING_FILE);
        final VoiceTranslateBean bean = new VoiceTranslateBean();
        // Codes and names are read once, here, so changing the languages while the request runs
        // does not affect this translation.
        bean.setOriginalCode(mView.getSourceCode());
        bean.setResultCode(mView.getTargetCode());
        bean.setOriginalLanguage(mView.getSourceLanguage());
        bean.setResultLanguage(mView.getTargetLanguage());
        mView.showLoading();
        // Nothing runs until subscribe below, and subscribeOn makes recognize read the file on the
        // I/O scheduler rather than the calling thread.
        recognize(recording, bean.getOriginalCode())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String text) throws Exception {
                        // The original text is set before translating, but a later failure stores
                        // nothing, because insertHistory runs only after a result exists.
                        bean.setOriginalText(text);
                        // The source code goes through VoiceTranslateParser.languageCodeTransform,
                        // while the target code is sent as chosen; the next step parses the answer
                        // with TranslatorParser.
                        return DictionaryApi.getInstance().translateText(text,
                                VoiceTranslateParser.languageCodeTransform(bean.getOriginalCode()), bean.getResultCode());
                    }
                })
                .map(new Function<String, VoiceTranslateBean>() {
                    @Override
                    public VoiceTranslateBean apply(String xml) throws Exception {
                        String result = TranslatorParser.parseTranslate(xml);
                        // An empty parse counts as no translation: "ERROR_NO_RESULT" goes to
                        // showError and the bean is neither stamped nor stored.
                        if (result.isEmpty()) {
                            throw new Exception("ERROR_NO_RESULT");
                        }
                        bean.setResultText(result);
                        // Stamped and stored only once a result exists, so the history holds
                        // complete translations only.
                        bean.setTimeStamp(String.valueOf(DateUtil.getCalendarTimeMillis()));
                        VoiceTranslateDao.insertHistory(bean);
                        return bean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mView.<VoiceTranslateBean>bindRxLifeCycle())
                .subscribe(new Consumer<VoiceTranslateBean>() {
                    @Override
                    public void accept(VoiceTranslateBean result) throws Exception {
                        if (mView != null) mView.showResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mView != null) mView.showError(throwable);
                    }
                });
    }

    /** The text the speech recogniser hears in the recording; "ERROR_NO_RESULT" when none. */
    private Observable<String> recognize(final File recording, final String locale) {
        // Cold: each subscription reads the file afresh, and the answer is emitted from the thread
        // pool's listener, not from the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // A missing file reads as zero bytes and fails the size check below instead of
                // throwing.
                byte[] audio = recording.isFile() ? Files.readAllBytes(recording.toPath()) : new byte[0];
                // the WAV header alone is no speech
                if (audio.length <= 44) {
                    // 44 bytes is exactly the header VoiceRecorder writes, so a recording stopped
                    // before any samples arrived ends here.
                    emitter.onError(new Exception("ERROR_NO_RESULT"));
                    return;
                }
                // The emitter ends with at most one outcome: onNext followed by onComplete, or
                // onError.
                HttpThreadPool.getInstance().execute(new com.microsoft.bing.a.b_2(audio, locale), new HttpResponseListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // A disposed emitter means the chain was cancelled, e.g. by the view's
                        // lifecycle, so the late answer is dropped.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        // A response of any other type yields null and therefore the same
                        // "ERROR_NO_RESULT" as blank text.
                        String text = response instanceof com.microsoft.bing.a.c_2
                                ? ((com.microsoft.bing.a.c_2) response).a().d() : null;
                        if (text == null || text.trim().isEmpty()) {
                            emitter.onError(new Exception("ERROR_NO_RESULT"));
                        } else {
                            // The trimmed text is what gets translated and stored, e.g. "  hello "
                            // becomes "hello".
                            emitter.onNext(text.trim());
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    /** Deletes a stored translation. */
    public void deleteTranslation(VoiceTranslateBean bean) {
        // Deletes on the calling thread through the DAO, then asks the view to reload its list.
        GreenDaoHelper.getDaoInstance().getVoiceTranslateBeanDao().delete(bean);
        mView.refreshHistory();
    }

    /** Opens the share pad with the page of the translation. */
    public void shareTranslation(VoiceTranslateBean bean) {
        // Returns at once; the link or the error reaches this presenter's view later through the
        // share presenter.
        sharePresenter.showResult(bean);
    }
}
