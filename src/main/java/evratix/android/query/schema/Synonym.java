/*
 * A synonym's word, meaning and phonetic, each null until set, with no logic or checks.
 */
package evratix.android.query.schema;

public class Synonym implements java.io.Serializable {

    private String word;
    private String meaning;
    private String phonetic;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }
}
