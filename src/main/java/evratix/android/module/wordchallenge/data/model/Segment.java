/*
 * A generic span with text, an array of TSyllable items, and index and frame ranges.
 */
package evratix.android.module.wordchallenge.data.model;

public class Segment<TSyllable> {
    public String text;
    public TSyllable[] syllables;
    public int beginIndex;
    public int endIndex;
    public int beginFrame;
    public int endFrame;
}
