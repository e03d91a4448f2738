/*
 * A list of WordDetail entries with an expanded flag that starts false.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class EntryGroup implements java.io.Serializable {

    private ArrayList<WordDetail> entries = new ArrayList<WordDetail>();
    private boolean expanded;

    public ArrayList<WordDetail> getEntries() {
        // Returns the live list, not a copy, so callers who add to it change the group.
        return entries;
    }

    public void setEntries(ArrayList<WordDetail> entries) {
        this.entries = entries;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void addEntry(WordDetail entry) {
        entries.add(entry);
    }
}
