/*
 * Holds one attempt's score, answer text, scored Passage and timestamp, which default to zero,
 * empty or null.
 */
package evratix.android.module.wordchallenge.data.model;

public class Attempt{
    public int score;
    public String answer;
    public Passage passage;
    public long timestamp;

    public Attempt(){
        score = 0;
        answer = "";
        passage = null;
        timestamp = 0;
    }
}
