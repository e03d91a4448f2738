/*
 * Holds six strings about one word with no checks; each field is null until set, and three extra
 * getters read existing fields under other names.
 */
package evratix.android.query.schema;

public class WordDetails implements java.io.Serializable {

    private String word;
    private String pronunciation;
    private String partOfSpeech;
    private String definition;
    private String example;
    private String translation;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Writes the same field that getImageUrl returns, so setting a translation also changes the
     * image address readers get.
     */
    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /**
     * Reads the pronunciation field, so it always matches getPronunciation.
     */
    public String getPhonetic() {
        return pronunciation;
    }

    /** The daily word's image (WordImage1/Image1) is what the parser stores as translation. */
    public String getImageUrl() {
        return translation;
    }

    /**
     * Reads the example field, the same value getExample returns; there is no separate field
     * behind this getter.
     */
    public String getExampleTranslation() {
        return example;
    }
}
