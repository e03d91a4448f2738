/*
 * Holds one part of speech with two string lists, alternates and entries, which start empty rather
 * than null so callers can add to them at once.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class Thesaurus implements java.io.Serializable {

    private String partOfSpeech;
    private ArrayList<String> alternates = new ArrayList<String>();
    private ArrayList<String> entries = new ArrayList<String>();

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    public ArrayList<String> getAlternates() {
        return alternates;
    }

    public void setAlternates(ArrayList<String> alternates) {
        this.alternates = alternates;
    }

    public ArrayList<String> getEntries() {
        return entries;
    }

    /**
     * Both list setters store the given list itself, so later changes the caller makes show here,
     * and a null argument makes the matching getter return null.
     */
    public void setEntries(ArrayList<String> entries) {
        this.entries = entries;
    }
}
