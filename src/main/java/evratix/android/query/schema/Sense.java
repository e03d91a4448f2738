/*
 * One sense of a word: text, definition, label, URL, rank and its example details, with a display
 * text that prefers text over definition.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class Sense implements java.io.Serializable {

    private String text;
    private String definition;
    private String label;
    private String url;
    private int rank;
    private ArrayList<ExampleDetail> examples = new ArrayList<ExampleDetail>();

    public Sense() {
    }

    /**
     * Sets only text; definition stays null, so a non-null text given here is what getDisplayText
     * returns.
     */
    public Sense(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ArrayList<ExampleDetail> getExamples() {
        return examples;
    }

    public void setExamples(ArrayList<ExampleDetail> examples) {
        this.examples = examples;
    }

    /** The text shown for the sense: its text, else its definition. */
    public String getDisplayText() {
        // Only null falls through: an empty text is still shown instead of the definition, and
        // both null gives null.
        return text != null ? text : definition;
    }
}
