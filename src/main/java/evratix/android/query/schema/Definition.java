/*
 * Holds a definition with the word and source it belongs to; two getters add a fallback and an
 * alias over those fields.
 */
package evratix.android.query.schema;

public class Definition implements java.io.Serializable {

    private String source;
    private String text;
    private String definition;
    private String word;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getHeadWord() {
        // Falls back to source only when word is null: with word null and source "run" it gives
        // "run", but an empty word is still returned.
        return word != null ? word : source;
    }

    public String getQuickDefinition() {
        return definition;
    }
}
