/*
 * Pairs an ExampleDetail with a source string; the no-argument constructor leaves both null for
 * the setters to fill.
 */
package evratix.android.query.schema;

public class Example implements java.io.Serializable {

    private ExampleDetail detail;
    private String source;

    public ExampleDetail getDetail() {
        return detail;
    }

    public void setDetail(ExampleDetail detail) {
        this.detail = detail;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Example() {
    }

    /**
     * Stores both values as given, with no null checks.
     */
    public Example(ExampleDetail detail, String source) {
        this.detail = detail;
        this.source = source;
    }
}
