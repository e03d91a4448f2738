/*
 * Declares the translation screen's interfaces. getTranslate receives only the query text, so the
 * presenter must pull language codes and texts from the view.
 */
package evratix.android.mvp.contract;

import evratix.android.base.contract.MvpContract;
import evratix.android.module.translate.result.TranslateResult;

public class TranslateContract {
    public interface TranslateView extends MvpContract.MvpView {
        /**
         * Called by the presenter, so the view must keep these values current.
         */
        public String getSourceLanguageCode();

        public String getTargetLanguageCode();

        public String getSourceLanguageText();

        public String getTargetLanguageText();

        public void cancelTranslate();

        public void showResult(TranslateResult result);
    }

    public interface TranslatePresenter<T> extends MvpContract.MvpPresenter<T> {
        public void getTranslate(String quest);

        public void cancelRequest();
    }
}
