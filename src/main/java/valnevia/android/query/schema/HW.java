/*
 * A value and its definition, both null until set; LEX uses it for its head word and phrases, and
 * ResultSet for related words.
 */
package valnevia.android.query.schema;

import java.io.Serializable;

public class HW implements Serializable {

    private String value;
    private String definition;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
