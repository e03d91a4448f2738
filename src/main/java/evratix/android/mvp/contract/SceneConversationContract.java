/*
 * Declares the scene conversation screen's interfaces, mirroring the pronunciation test contract
 * for fetching, downloading, recording mode and playback, but with different scoring signatures.
 */
package evratix.android.mvp.contract;

import android.content.Context;

import evratix.android.base.contract.MvpContract;
import evratix.android.mvp.entity.WordPronunciations;

public class SceneConversationContract {
    public interface SceneConversationPresenter<T> extends MvpContract.MvpPresenter<T>{
        public void getWordPronunciation(String word);
        /**
         * Unlike the pronunciation test presenter, this one needs a Context and both sides' audio
         * strings besides the user's recording.
         */
        public void getPronunciationResult(Context context, String userAudio, String word, String audioA, String audioB);
        public void downLoadAllAudio(String word, int sizes);
        public void startSpeakMode();
        public void cancelRecordMode();
        public void downLoadAudioByPosition(String word, int position);
    }

    public interface SceneConversationView extends MvpContract.MvpView{
        public void showWordPronunciations(WordPronunciations wordPronunciations);
        public void startSpeaking();
        public void cancelRecored();
        public void showRecordFailDialog();
        /**
         * The result reaches the view as an int plus one audio string, not as a result object.
         */
        public void showPronunciationResult(int userAudio, String audioA);
        public void playAudio(String audioPath, boolean waitToPlay);
    }
}
