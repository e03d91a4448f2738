/*
 * A category and value string pair, both null until set; LEX keeps a list of these as its
 * pronunciations.
 */
package valnevia.android.query.schema;

import java.io.Serializable;

public class PRON implements Serializable {

    private String category;
    private String value;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
