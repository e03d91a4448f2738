/*
 * Holds one half-open character range, start inclusive and end exclusive, which WordSplitter fills
 * for each word.
 */
package evratix.android.view.GetWordTextView;

public class WordRange {
    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
