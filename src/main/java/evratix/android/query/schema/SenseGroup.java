/*
 * Groups senses under one part of speech; the list starts empty, is returned live, and addSense
 * appends to it.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class SenseGroup implements java.io.Serializable {

    private String partOfSpeech;
    private ArrayList<Sense> senses = new ArrayList<Sense>();

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    public ArrayList<Sense> getSenses() {
        return senses;
    }

    public void setSenses(ArrayList<Sense> senses) {
        this.senses = senses;
    }

    /**
     * Keeps duplicates; nothing checks for them.
     */
    public void addSense(Sense sense) {
        senses.add(sense);
    }
}
