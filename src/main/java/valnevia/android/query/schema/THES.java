/*
 * A pos string with two string lists, syns and ants, both starting empty. LEX keeps a list of
 * these as its thesaurus, and the setters keep the given list, not a copy.
 */
package valnevia.android.query.schema;

import java.io.Serializable;
import java.util.ArrayList;

public class THES implements Serializable {

    private String pos;
    private ArrayList<String> syns = new ArrayList<String>();
    private ArrayList<String> ants = new ArrayList<String>();

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public ArrayList<String> getSyns() {
        return syns;
    }

    public void setSyns(ArrayList<String> syns) {
        this.syns = syns;
    }

    public ArrayList<String> getAnts() {
        return ants;
    }

    public void setAnts(ArrayList<String> ants) {
        this.ants = ants;
    }
}
