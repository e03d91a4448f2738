/*
 * The whole answer for one word: the word, an MTTarget string, one LEX, and lists of SENT_P
 * sentences, SUGG suggestions and HW related words. The lists start empty and lexicon is null
 * until set. Getters return the live lists, and setters keep the given ones without copying.
 */
package valnevia.android.query.schema;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, and so is every object it reaches, so a whole result can be written and read back
 * as one.
 */
public class ResultSet implements Serializable {

    private String word;
    private String MTTarget;
    private LEX lexicon;
    private ArrayList<SENT_P> sentences = new ArrayList<SENT_P>();
    private ArrayList<SUGG> suggestions = new ArrayList<SUGG>();
    private ArrayList<HW> relatedWords = new ArrayList<HW>();

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMTTarget() {
        return MTTarget;
    }

    public void setMTTarget(String MTTarget) {
        this.MTTarget = MTTarget;
    }

    public LEX getLexicon() {
        return lexicon;
    }

    public void setLexicon(LEX lexicon) {
        this.lexicon = lexicon;
    }

    public ArrayList<SENT_P> getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList<SENT_P> sentences) {
        this.sentences = sentences;
    }

    public ArrayList<SUGG> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(ArrayList<SUGG> suggestions) {
        this.suggestions = suggestions;
    }

    public ArrayList<HW> getRelatedWords() {
        return relatedWords;
    }

    public void setRelatedWords(ArrayList<HW> relatedWords) {
        this.relatedWords = relatedWords;
    }
}
