/*
 * Counts accumulate: score holds a sum, not an average, so the mean is score / times. For example,
 * three readings of 80, 90 and 70 give score 240 and times 3, for a mean of 80.
 */
package evratix.android.mvp.entity;

/**
 * One phoneme symbol summed over a test: how often it was read and the sum of its scores.
 */
public class Phoneme {
    private String name;
    private int score;
    private int times;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
