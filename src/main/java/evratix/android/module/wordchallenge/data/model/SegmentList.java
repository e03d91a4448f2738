/*
 * Wraps a single generic array; Passage uses it with Sentence2 items.
 */
package evratix.android.module.wordchallenge.data.model;

public class SegmentList<TWord> {
    public TWord[] items;
}
