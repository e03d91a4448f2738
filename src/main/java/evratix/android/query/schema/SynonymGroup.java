/*
 * Holds a titled list of synonyms; getSynonyms returns the live list, so callers add to it
 * directly, and setSynonyms keeps the caller's list without copying it.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class SynonymGroup implements java.io.Serializable {

    private String title;
    private ArrayList<Synonym> synonyms = new ArrayList<Synonym>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Synonym> getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(ArrayList<Synonym> synonyms) {
        this.synonyms = synonyms;
    }
}
