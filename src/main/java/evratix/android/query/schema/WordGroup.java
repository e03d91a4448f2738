/*
 * Holds a named group of items together with a relation string; items starts empty and is returned
 * live, so callers append to getItems() directly, while setItems keeps the given list without
 * copying it.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class WordGroup implements java.io.Serializable {

    private String name;
    private String relation;
    private ArrayList<Item> items = new ArrayList<Item>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }
}
