/*
 * Fields default to 0, so a missing errcode reads as rated and a missing score as 0; check errcode
 * before trusting score.
 */
package evratix.android.mvp.bean.SceneConversation;

/**
 * The rating of one spoken answer in a scene conversation: errcode 0 with a score from 0 to 100,
 * any other code when the answer could not be rated.
 */
public class SceneScoreBean {
    private int errcode;
    private int score;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
