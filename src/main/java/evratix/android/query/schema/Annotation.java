/*
 * A plain serializable holder of four strings, all null until set, with no logic and no checks.
 */
package evratix.android.query.schema;

/**
 * Serializable so it can be written out along with the QueryResponse list that holds it.
 */
public class Annotation implements java.io.Serializable {

    private String source;
    private String label;
    private String note;
    private String extra;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
