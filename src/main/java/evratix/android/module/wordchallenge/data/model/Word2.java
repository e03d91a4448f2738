/*
 * A generic word with its text and an array of TPhone entries.
 */
package evratix.android.module.wordchallenge.data.model;

public class Word2<TPhone> {
    public String text;
    public TPhone[] phones;
}
