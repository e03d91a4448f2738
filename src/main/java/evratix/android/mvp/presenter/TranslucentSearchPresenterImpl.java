/*
 * Presenter for the translucent search view. It sends each query down one of two paths. A query
 * that LangCodeUtils.isNeedTranslate rejects gets a dictionary page lookup; any other query gets a
 * text translation, and sometimes a parallel quick word lookup too. Network and parsing run on the
 * io scheduler, and results reach the view on the main thread. searchWord sets query, state_mode,
 * wordResult and the language codes, and addNoteBook, playAudio, copyTranslate and openDetailPage
 * read them, so a search has to run before those actions. Each new search cancels the
 * subscriptions still pending from the previous one.
 */
package evratix.android.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import evratix.android.base.presenter.BasePresenter;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.module.voicetranslate.entity.TranslatorParser;
import evratix.android.mvp.contract.TranslucentSearchContract;
import evratix.android.mvp.other.QuickSearchUtils;
import evratix.android.mvp.utils.LangCodeUtils;
import evratix.android.mvp.utils.LangUtils;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.query.dictionary.UrlFactory;
import evratix.android.query.parser.ResultParser2;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.WebResult;
import evratix.android.utility.Analytics;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.HashUtils;
import evratix.android.utility.R;
import evratix.android.utility.UmengEvents;
import evratix.api.DictionaryApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 半透明搜索view视图的Presenter层
 */

public class TranslucentSearchPresenterImpl extends BasePresenter<TranslucentSearchContract.TranslucentSearchView>
        implements TranslucentSearchContract.TranslucentSearchPresenter<TranslucentSearchContract.TranslucentSearchView> {

    /**
     * Last query passed to searchWord. It stays empty until the first search, and addNoteBook does
     * nothing while it is empty.
     */
    String query = "";

    /**
     * Public, non-final mode values: 1 means the last search was a word lookup and 2 means a
     * translation. openDetailPage compares against them, and getCopyData receives them.
     */
    public static int STATE_WORD = 1;
    public static int STATE_TRANSLATE = 2;

    /**
     * Controls which detail page openDetailPage starts and which text the view hands back for
     * copying. It starts in word mode.
     */
    private int state_mode = STATE_WORD;    //状态

    /**
     * Kept so the next searchWord can cancel a translation that is still running.
     */
    private Disposable translateDisposable;           //翻译的订阅操作

    private Disposable searchDisposable;              //搜索的订阅操作

    /**
     * Set only when a word lookup returns a web result. addNoteBook and playAudio read it, so both
     * depend on a word search having succeeded earlier.
     */
    private WebResult wordResult;           //搜索的单词结果

    /**
     * Source and target codes of the last translation request. openDetailPage forwards them to
     * HomepageActivity.
     */
    private String sourceCode = "";

    private String targetCode = "";

    /**
     * Starts a word lookup or a translation for query. Returns true when it takes the translation
     * path, which the caller can use to pick a layout.
     */
    @Override
    public boolean searchWord(String query) {
        this.query = query;
        boolean isNeedTranslate = LangCodeUtils.isNeedTranslate(query, mView.getLangCode().getSourceCode(), mView.getLangCode().getTargetCode());

        // Cancels the earlier requests first, so a late response for an older query cannot
        // overwrite results for this one.
        disposable();

        if (!isNeedTranslate) {
            state_mode = STATE_WORD;

            String url = UrlFactory.buildImageSearchUrl(query);

            // The page fetch and ResultParser2 parsing both stay on io. compose ties the stream to
            // the view's lifecycle. Results switch to the main thread only at the end, because
            // they update views.
            searchDisposable = DictionaryApi.getInstance().fetchPage(url)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new Function<String, QueryResponse>() {
                        @Override
                        public QueryResponse apply(@NonNull String s) throws Exception {
                            return ResultParser2.parseResult(s, query);
                        }
                    }).compose(mView.bindRxLifeCycle()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<QueryResponse>() {
                        @Override
                        public void accept(@NonNull QueryResponse queryResponse) throws Exception {
                            // A null response or a missing web result is shown as an error with an
                            // empty Throwable, and wordResult keeps its previous value.
                            if (queryResponse == null || queryResponse.getWebResult() == null) {
                                mView.showError(new Throwable());
                            } else {
                                wordResult = queryResponse.getWebResult();
                                mView.showWordResult(queryResponse.getWebResult());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // On a network or parse failure, the loading dialog is dismissed
                            // before the error is shown.
                            mView.dismissLoadingDialog();
                            mView.showError(throwable);
                        }
                    });

        } else {
            state_mode = STATE_TRANSLATE;
            // When the view's source code is "unk", the target comes from the query's script
            // instead. If LangUtils.isChinese holds, the target becomes "en"; if isEnglish holds,
            // it becomes "zh-CHS"; otherwise the view's own target stays. For example, source
            // "unk", target "ja" and query "你好" sends the request with target "en".
            targetCode = mView.getLangCode().getTargetCode();
            if ("unk".equals(mView.getLangCode().getSourceCode())) {
                if (LangUtils.isChinese(query)) {
                    targetCode = "en";
                } else if (LangUtils.isEnglish(query)) {
                    targetCode = "zh-CHS";
                }
            }
            // The source code is stored unchanged, even when it is "unk", and is used both for the
            // request and for the detail page.
            sourceCode = mView.getLangCode().getSourceCode();

            translateDisposable = DictionaryApi.getInstance().translateText(query, sourceCode, targetCode)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new Function<String, TranslateResult>() {
                        @Override
                        public TranslateResult apply(@NonNull String s) throws Exception {
                            // The field targetCode is passed to the parser, not the view's value,
                            // so a target adjusted above also shapes the parsed result.
                            return TranslatorParser.parseTranslateToBean(s, query, targetCode);
                        }
                    }).compose(mView.bindRxLifeCycle()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<TranslateResult>() {
                        @Override
                        public void accept(@NonNull TranslateResult translateResult) throws Exception {

                            mView.showTranslateResult(translateResult);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            mView.dismissLoadingDialog();
                            mView.showError(throwable);
                        }
                    });

            // In translation mode, a quick word lookup runs alongside the translation when
            // isNeedWordSearchTranslate holds, for example for a Chinese query under 100
            // characters. state_mode stays STATE_TRANSLATE, and wordResult is not updated from
            // this response.
            if (LangCodeUtils.isNeedWordSearchTranslate(query)) {

                String url = UrlFactory.buildImageSearchUrl(query);

                searchDisposable = DictionaryApi.getInstance().fetchPage(url)
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .map(new Function<String, QueryResponse>() {
                            @Override
                            public QueryResponse apply(@NonNull String s) throws Exception {
                                return ResultParser2.parseResult(s, query);
                            }
                        }).compose(mView.bindRxLifeCycle()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<QueryResponse>() {
                            @Override
                            public void accept(@NonNull QueryResponse queryResponse) throws Exception {
                                if (queryResponse != null || queryResponse.getWebResult() != null) {
                                    String result = QuickSearchUtils.parseQuickTranslate(queryResponse.getWebResult(), query);
                                    // An empty quick translation is dropped silently, leaving only
                                    // the full translation on screen.
                                    if (TextUtils.isEmpty(result)) {
                                        return;
                                    }
                                    mView.showSearchTranslateResult(result);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // Errors from this side lookup go to showError but do not dismiss
                                // the loading dialog.
                                mView.showError(throwable);
                            }
                        });
            }

        }

        return isNeedTranslate;
    }

    /**
     * Collects the "UK" and "US" relation targets, compared without case, from the last word
     * result. A missing type yields an empty string, and when a type appears more than once the
     * last match wins.
     */
    @Override
    public void addNoteBook() {

        if (TextUtils.isEmpty(query)) {
            return;
        }

        String ukText = "";
        String usText = "";

        for (Relation relation : wordResult.getRelations()) {

            if (relation.getRelationType().equalsIgnoreCase("UK")) {
                ukText = relation.getTarget();
            }

            if (relation.getRelationType().equalsIgnoreCase("US")) {
                usText = relation.getTarget();
            }
        }

        mView.showAddNoteBookResult(ukText, usText);

    }

    /**
     * The audio key is the last word result's subtitle, or the MD5 of the query from HashUtils
     * when the subtitle is empty. After playback starts, an analytics event is always logged with
     * type ukVoiceKey, whatever the speaker setting.
     */
    @Override
    public void playAudio(boolean isSpeakerOn) {
        String newQuery;

        if (wordResult.getSubtitle().isEmpty()) {
            newQuery =  HashUtils.md5UnicodeHash(query);
        } else {
            newQuery = wordResult.getSubtitle();
        }

       AudioPlayer.getInstance(BingDictionaryApplication.getInstance()).playAudio(newQuery, isSpeakerOn,
                true);

        String action = Analytics.ukVoiceKey;
        Map<String, String> map = new HashMap();
        map.put(Analytics.typeKey, action);
        Analytics.trackEvent(BingDictionaryApplication.getInstance(), Analytics.code4B, Analytics.code10, map);
    }

    @Override
    public void copyTranslate() {

        // The view chooses the text to copy from state_mode, so word and translation results copy
        // different content.
        String text = mView.getCopyData(state_mode);

        ClipboardUtils.copyText(text, BingDictionaryApplication.getInstance());
        // Besides going to the system clipboard, the copied text is also recorded in
        // PersonalizationSettings.clipboardData.
        PersonalizationSettings.clipboardData = text;
        mView.toast(BingDictionaryApplication.getInstance().getResources().getString(R.string.translate_copy_));

        UmengEvents.logEvent(null, BingDictionaryApplication.getInstance(),
                UmengEvents.diffAppSearchCopy);
    }

    /**
     * In word mode, opens LEXSecondaryActivity with a "query" extra. In translation mode, opens
     * HomepageActivity with the query and both language codes under the quickSearch keys. The
     * calling activity is finished in every case, even if neither mode matched.
     */
    @Override
    public void openDetailPage(Activity context) {

        if (state_mode == STATE_WORD) {
            Intent wordDetailPage = new Intent(context, LEXSecondaryActivity.class);
            wordDetailPage.putExtra("query", query);
            context.startActivity(wordDetailPage);
        } else if (state_mode == STATE_TRANSLATE) {
            Intent translatePage = new Intent(context, HomepageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("quickSearch", query);
            bundle.putString("quickSourceLangCode", sourceCode);
            bundle.putString("quickTargetLangCode", targetCode);
            translatePage.putExtras(bundle);
            context.startActivity(translatePage);
        }

        context.finish();

    }

    public int getState_mode() {
        return state_mode;
    }

    /**
     * Disposes both subscriptions when they exist and are still live. Both are null before the
     * first search.
     */
    private void disposable() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        if (translateDisposable != null && !translateDisposable.isDisposed()) {
            translateDisposable.dispose();
        }
    }
}
