/*
 * Gives Relation's label and value inflection names: setType and setInflection write the very
 * fields that getLabel and getValue read, so both pairs of accessors always agree.
 */
package evratix.android.query.schema;

/**
 * An inflection of a word: its type (e.g. 过去式) and the inflected form. The dictionary XML names
 * them T and IE, the JSON look-up label and value.
 */
public class Tag extends Relation {

    public String getType() {
        return getLabel();
    }

    public void setType(String type) {
        setLabel(type);
    }

    public String getInflection() {
        return getValue();
    }

    public void setInflection(String inflection) {
        setValue(inflection);
    }
}
