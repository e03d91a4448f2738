/*
 * A pos string with its list of SEN senses, which starts empty; LEX keeps home and cross lists of
 * these.
 */
package valnevia.android.query.schema;

import java.io.Serializable;
import java.util.ArrayList;

public class SENS implements Serializable {

    private String pos;
    private ArrayList<SEN> senses = new ArrayList<SEN>();

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public ArrayList<SEN> getSenses() {
        return senses;
    }

    public void setSenses(ArrayList<SEN> senses) {
        this.senses = senses;
    }
}
