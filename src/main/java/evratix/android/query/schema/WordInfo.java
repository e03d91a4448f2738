/*
 * Holds one word found in a text: its phonetic, meaning, example and source strings, plus four int
 * values for start and end offsets, rank and count. All fields are plain storage without checks.
 * The strings start null and the ints start at 0, so an unset offset can't be told apart from
 * offset 0.
 */
package evratix.android.query.schema;

public class WordInfo implements java.io.Serializable {

    private String word;
    private String phonetic;
    private String meaning;
    private String example;
    private String source;
    private int startOffset;
    private int endOffset;
    private int rank;
    private int count;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Nothing ties this value to startOffset; an end before the start is stored as given.
     */
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
