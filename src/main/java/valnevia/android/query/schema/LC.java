/*
 * Two terms, null until set; COLLS keeps a list of these under one relation.
 */
package valnevia.android.query.schema;

import java.io.Serializable;

public class LC implements Serializable {

    private String term1;
    private String term2;

    public String getTerm1() {
        return term1;
    }

    public void setTerm1(String term1) {
        this.term1 = term1;
    }

    public String getTerm2() {
        return term2;
    }

    public void setTerm2(String term2) {
        this.term2 = term2;
    }
}
