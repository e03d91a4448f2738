/*
 * Holds one news item in public fields that a parser fills directly; tags starts empty and addTag
 * appends in call order, keeping duplicates.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

/** The daily news item of the home content. */
public class Translation implements java.io.Serializable {

    public String title;
    public String linkUrl;
    public String imageUrl;
    public String content;
    public String source;
    public ArrayList<String> tags = new ArrayList<String>();

    public void addTag(String tag) {
        tags.add(tag);
    }
}
