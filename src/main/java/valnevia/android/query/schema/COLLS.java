/*
 * A relation string with its list of LC term pairs; it is Serializable because it sits inside LEX,
 * which a ResultSet carries when serialized.
 */
package valnevia.android.query.schema;

import java.io.Serializable;
import java.util.ArrayList;

public class COLLS implements Serializable {

    private String relation;
    /**
     * Starts empty and is never null unless a setter passes null.
     */
    private ArrayList<LC> lexCollocations = new ArrayList<LC>();

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public ArrayList<LC> getLexCollocations() {
        return lexCollocations;
    }

    public void setLexCollocations(ArrayList<LC> lexCollocations) {
        this.lexCollocations = lexCollocations;
    }
}
