/*
 * One sense: a definition, a url, an int rank and its SENT_P sentence pairs, in a list that starts
 * empty. SENS groups these, and LEX keeps lists of SENS.
 */
package valnevia.android.query.schema;

import java.io.Serializable;
import java.util.ArrayList;

public class SEN implements Serializable {

    private String definition;
    private String url;
    /**
     * 0 until set; nothing here orders senses by it.
     */
    private int rank;
    private ArrayList<SENT_P> sententcePairs = new ArrayList<SENT_P>();

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ArrayList<SENT_P> getSententcePairs() {
        return sententcePairs;
    }

    public void setSententcePairs(ArrayList<SENT_P> sententcePairs) {
        this.sententcePairs = sententcePairs;
    }
}
