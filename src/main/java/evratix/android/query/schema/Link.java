/*
 * A pair of text and url. When it serves as a translation header, the url field carries the
 * translated text, so setUrl is what stores it.
 */
package evratix.android.query.schema;

public class Link implements java.io.Serializable {

    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The source text of a translation header. */
    public String getSourceText() {
        return text;
    }

    /** The translated text of a translation header. */
    public String getTargetText() {
        return url;
    }
}
