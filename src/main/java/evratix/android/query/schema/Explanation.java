/*
 * Gathers a word's text, definition, relations and categories; the lists start empty and the
 * getters return them live.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class Explanation implements java.io.Serializable {

    private String text;
    private Definition definition;
    private ArrayList<Relation> relations = new ArrayList<Relation>();
    private ArrayList<Category> categories = new ArrayList<Category>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Definition getDefinition() {
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    public ArrayList<Relation> getRelations() {
        return relations;
    }

    public void setRelations(ArrayList<Relation> relations) {
        this.relations = relations;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * The overload is chosen by the argument's declared type: a Relation goes to relations, a
     * Category to categories.
     */
    public void addRelation(Relation relation) {
        relations.add(relation);
    }

    /** An entry of the dictionary is a category: it lands in the categories. */
    public void addRelation(Category category) {
        categories.add(category);
    }

    public void addCategory(Category category) {
        // Does the same as addRelation(Category): both append to categories.
        categories.add(category);
    }

    /**
     * The same list as getCategories, so entries and categories are one collection under two
     * names.
     */
    public ArrayList<Category> getEntries() {
        return categories;
    }
}
