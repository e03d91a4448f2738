/*
 * A Word2 whose phones are ScoredWordSpan entries, plus an overall score.
 */
package evratix.android.module.wordchallenge.data.model;

public class ScoredWord extends Word2<ScoredWordSpan> {
    public double score;
}
