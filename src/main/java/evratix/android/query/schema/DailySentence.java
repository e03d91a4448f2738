/*
 * Public fields only, with no logic: English and Chinese text, an image, a type and a link with
 * its title, all null until assigned.
 */
package evratix.android.query.schema;

/** The daily sentence of the home content. */
public class DailySentence implements java.io.Serializable {

    public String English;
    public String Chinese;
    public String image;
    public String Type;
    public String LinkUrl;
    public String LinkTitle;
}
