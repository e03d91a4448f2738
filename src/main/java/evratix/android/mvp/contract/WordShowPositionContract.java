/*
 * Declares interfaces for showing and reordering a list of strings, with presenter calls to load,
 * move an entry, and reset.
 */
package evratix.android.mvp.contract;

import evratix.android.base.contract.MvpContract;

import java.util.ArrayList;
import java.util.List;

public class WordShowPositionContract {
    public interface WordShowPositionView extends MvpContract.MvpView{
        /**
         * Takes an ArrayList, while showResetPage accepts any List.
         */
        public void showPage(ArrayList<String> datas);

        public void showResetPage(List<String> datas);
    }

    public interface WordShowPositionPresenter<T> extends MvpContract.MvpPresenter<T>{
        public void getPage();

        /**
         * Takes a source and target index; no valid range is stated.
         */
        public void changePosition(int fromPosition, int toPosition);

        public void resetPosition();
    }
}
