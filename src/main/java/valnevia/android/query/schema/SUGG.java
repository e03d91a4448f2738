/*
 * A word, def and sig, each a string that is null until set; ResultSet lists these as suggestions
 * and needs them Serializable.
 */
package valnevia.android.query.schema;

import java.io.Serializable;

public class SUGG implements Serializable {

    private String word;
    private String def;
    private String sig;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
