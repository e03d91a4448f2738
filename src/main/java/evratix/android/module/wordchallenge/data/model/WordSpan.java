package evratix.android.module.wordchallenge.data.model;

/**
 * A word string with int start and end positions and no score.
 */
public class WordSpan {
    public String word;
    public int start;
    public int end;
}
