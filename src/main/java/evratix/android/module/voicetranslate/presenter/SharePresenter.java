/*
 * Builds the share message on the calling thread, sends it off the main thread, and hands the
 * answer to the view on the main thread. The view's lifecycle binding stops delivery once the view
 * goes away. A missing original or result text counts as empty text, both in the message and in
 * the share text, which joins the two with one space.
 */
package evratix.android.module.voicetranslate.presenter;

import evratix.android.base.presenter.BasePresenter;
import evratix.android.module.voicetranslate.contract.VoiceTranslateContract;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.TextUtil;
import evratix.api.DictionaryApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares a translation result: the share service answers the page URL for a "Translation" message
 * with the original and translated text, and the view opens the share pad with it.
 */
public class SharePresenter extends BasePresenter<VoiceTranslateContract.ShareView> {

    public void showResult(final VoiceTranslateBean bean) {
        // Null texts become empty strings, so the share text built below never reads "null".
        final String original = bean.getOriginalText() != null ? bean.getOriginalText() : "";
        final String result = bean.getResultText() != null ? bean.getResultText() : "";
        String message = ShareHelper.buildSentenceMessage("Translation", "",
                TextUtil.encodeText(original), TextUtil.encodeText(result), "");
        // The request runs on the I/O scheduler and its answer is observed on the main thread,
        // where the view may be touched.
        DictionaryApi.getInstance().fetchWord(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mView.<String>bindRxLifeCycle())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        // Skipped when no view is attached by the time the answer arrives; e.g.
                        // original "hi" and result "salut" are shared with the text "hi salut".
                        if (mView != null) mView.showShareLink(url, original + " " + result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (mView != null) mView.showError(e);
                    }
                });
    }
}
