/*
 * Declares the pronunciation test screen's interfaces. The presenter fetches a word's
 * pronunciations, downloads their audio, switches recording mode and scores a recording. The view
 * shows pronunciations, plays audio, reports recording failure and displays a PronunciationResult.
 */
package evratix.android.mvp.contract;

import evratix.android.base.contract.MvpContract;
import evratix.android.mvp.entity.PronunciationResult;
import evratix.android.mvp.entity.WordPronunciations;

public class PronunciationTestContract {
    public interface PronunciationTestPresenter<T> extends MvpContract.MvpPresenter<T>{
        public void getWordPronunciation(String word);
        public void getPronunciationResult(String userAudio, String word);
        /**
         * size is a count, while position in downLoadAudioByPosition is an index; neither method
         * states a valid range.
         */
        public void downLoadAllAudio(String word, int size);
        public void startSpeakMode();
        public void cancelRecordMode();
        public void downLoadAudioByPosition(String word, int position);
    }

    public interface PronunciationTestView extends MvpContract.MvpView {
        public void showWordPronunciations(WordPronunciations wordPronunciations);
        public void startSpeaking();
        public void cancelRecored();
        public void showRecordFailDialog();
        /**
         * Besides the result, the view receives the keyword and a second string to display with
         * it.
         */
        public void showPronunciationResult(PronunciationResult pronunciationResult,
                                            String keyWord, String umPushTeacherAudioOriginalType);
        public void playAudio(String audioPath, boolean waitToPlay);
    }
}
