/*
 * A WordSpan with its start and end positions plus its own score.
 */
package evratix.android.module.wordchallenge.data.model;

public class ScoredWordSpan extends WordSpan {
    public double score;
}
