/*
 * A Segment whose syllables array holds ScoredWord items, plus a score.
 */
package evratix.android.module.wordchallenge.data.model;

public class Sentence2 extends Segment<ScoredWord> {
    public double score;
}
