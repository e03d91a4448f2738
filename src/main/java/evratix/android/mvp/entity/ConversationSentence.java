/*
 * Serializable holder for one conversation sentence: its plain and HTML text, reference audio
 * path, the user's recorded audio path, a score, and flags for selection, playback and score
 * display. Every field is a String, boolean or int, so default Java serialization covers the whole
 * object.
 */
package evratix.android.mvp.entity;

import java.io.Serializable;

public class ConversationSentence implements Serializable {
    private String sentence;
    /**
     * Unlike the other fields this one is package-private, so classes in the same package can read
     * it without the getter.
     */
    String id;
    private boolean isSelect;

    private String audioPath;
    private boolean isPlayingPrevious;
    /**
     * Starts at -1 until setScore is called, so a fresh object never reports a score of 0.
     */
    private int score = -1;
    private boolean isShowScore;
    /**
     * Path of the user's own recording, kept separate from audioPath so both can be played and
     * compared.
     */
    private String userAudioPath;
    private boolean isPlayingUser;
    /**
     * HTML form of the sentence, stored independently of sentence; setting one does not update the
     * other.
     */
    private String  sentence_html;

    public String getSentence_html() {
        return sentence_html;
    }

    public void setSentence_html(String sentence_html) {
        this.sentence_html = sentence_html;
    }

    public String getUserAudioPath() {
        return userAudioPath;
    }

    public void setUserAudioPath(String userAudioPath) {
        this.userAudioPath = userAudioPath;
    }

    public boolean isPlayingUser() {
        return isPlayingUser;
    }

    public void setPlayingUser(boolean playingUser) {
        isPlayingUser = playingUser;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isShowScore() {
        return isShowScore;
    }

    public void setShowScore(boolean showScore) {
        isShowScore = showScore;
    }

    public boolean isPlayingPrevious() {
        return isPlayingPrevious;
    }

    public void setPlayingPrevious(boolean playingPrevious) {
        isPlayingPrevious = playingPrevious;
    }


    public ConversationSentence() {
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }


}
