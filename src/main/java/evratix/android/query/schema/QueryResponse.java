/*
 * Collects one look-up's answer: query text, web result, explanation, translation header and lists
 * of example details, synonym groups and annotations. The single objects start null; the lists
 * start empty and are returned live.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class QueryResponse implements java.io.Serializable {

    private String queryText;
    private WebResult webResult;
    private Explanation explanation;
    private Link header;
    private ArrayList<ExampleDetail> details = new ArrayList<ExampleDetail>();
    private ArrayList<SynonymGroup> groups = new ArrayList<SynonymGroup>();
    private ArrayList<Annotation> annotations = new ArrayList<Annotation>();

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public WebResult getWebResult() {
        return webResult;
    }

    public void setWebResult(WebResult webResult) {
        this.webResult = webResult;
    }

    public Explanation getExplanation() {
        return explanation;
    }

    public void setExplanation(Explanation explanation) {
        this.explanation = explanation;
    }

    public Link getHeader() {
        return header;
    }

    public void setHeader(Link header) {
        this.header = header;
    }

    public ArrayList<ExampleDetail> getDetails() {
        return details;
    }

    /**
     * Replaces the list, which drops whatever addDetails gathered before.
     */
    public void setDetails(ArrayList<ExampleDetail> details) {
        this.details = details;
    }

    public ArrayList<SynonymGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<SynonymGroup> groups) {
        this.groups = groups;
    }

    public ArrayList<Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(ArrayList<Annotation> annotations) {
        this.annotations = annotations;
    }

    /**
     * Appends instead of replacing, so repeated calls grow the list; a null batch is ignored.
     */
    public void addDetails(ArrayList<ExampleDetail> more) {
        if (more != null) {
            details.addAll(more);
        }
    }
}
