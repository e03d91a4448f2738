/*
 * Declares the overlay search screen's interfaces. The view supplies copied text and language
 * codes and displays translation, word or notebook results. The presenter searches, copies, adds
 * to a notebook, plays audio and opens a detail page.
 */
package evratix.android.mvp.contract;

import android.app.Activity;

import evratix.android.base.contract.MvpContract;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.mvp.entity.QuickSearchLangBean;
import evratix.android.query.schema.WebResult;

public class TranslucentSearchContract {

    public interface TranslucentSearchView extends MvpContract.MvpView{

        /**
         * The contract does not define which type values are valid.
         */
        public String getCopyData(int type);

        public void showSearchTranslateResult(String text);

        public void showTranslateResult(TranslateResult result);

        public void showWordResult(WebResult result);

        public QuickSearchLangBean getLangCode();

        void showAddNoteBookResult(String message, String detailPageUrl);
    }

    public interface TranslucentSearchPresenter<T> extends MvpContract.MvpPresenter<T>{

        /**
         * Returns a boolean, unlike the other presenter calls, which return nothing.
         */
        public boolean searchWord(String content);

        public void copyTranslate();

        public void addNoteBook();

        public void playAudio(boolean bri);

        /**
         * Takes an Activity so the caller supplies the context used to open the page.
         */
        void openDetailPage(Activity context);
    }
}
