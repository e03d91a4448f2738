/*
 * Groups meanings under a name and carries its own EntryGroup, which the constructor creates, so
 * getEntryGroup returns non-null until someone sets null.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class Category implements java.io.Serializable {

    private String name;
    private EntryGroup entryGroup;
    /**
     * Starts empty; getMeanings hands out this live list, so adds made through it or through
     * addMeaning both show.
     */
    private ArrayList<Meaning> meanings = new ArrayList<Meaning>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntryGroup getEntryGroup() {
        return entryGroup;
    }

    public void setEntryGroup(EntryGroup entryGroup) {
        this.entryGroup = entryGroup;
    }

    public ArrayList<Meaning> getMeanings() {
        return meanings;
    }

    public void setMeanings(ArrayList<Meaning> meanings) {
        this.meanings = meanings;
    }

    public Category() {
        entryGroup = new EntryGroup();
    }

    public void addMeaning(Meaning meaning) {
        meanings.add(meaning);
    }
}
