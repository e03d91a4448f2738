/*
 * Holds one label and one value behind several accessor names: getLabel, getName and
 * getRelationType all read label, and getValue and getTarget both read value.
 */
package evratix.android.query.schema;

/**
 * A labelled value of a word: a pronunciation (label US or UK, value the phonetic symbols), an
 * inflection (label e.g. 过去式, value the form). The JSON look-up names the label the relation type
 * and the value the target.
 */
public class Relation implements java.io.Serializable {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return label;
    }

    public String getRelationType() {
        return label;
    }

    /**
     * Writes the same field as setLabel, so whichever of the two is called last wins.
     */
    public void setRelationType(String relationType) {
        this.label = relationType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTarget() {
        return value;
    }

    /**
     * Writes the same field as setValue.
     */
    public void setTarget(String target) {
        this.value = target;
    }
}
