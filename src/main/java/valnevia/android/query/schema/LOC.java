/*
 * A local dictionary entry: word, pro, quickDefi, an int type, and the string lists infs, sens and
 * skips, plus styled sentences built for display. The strings and string lists are serialized,
 * while the styled list is not.
 */
package valnevia.android.query.schema;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class LOC implements Serializable {

    private String word;
    private String pro;
    private String quickDefi;
    private int type;
    /** The sentences as shown, styled; not kept when the result is cached. */
    private transient ArrayList<SpannableStringBuilder> spannableSents = new ArrayList<SpannableStringBuilder>();
    private ArrayList<String> infs = new ArrayList<String>();
    private ArrayList<String> sens = new ArrayList<String>();
    /**
     * Like infs and sens, it starts empty and is replaced, not copied, by its setter.
     */
    private ArrayList<String> skips = new ArrayList<String>();

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getQuickDefi() {
        return quickDefi;
    }

    public void setQuickDefi(String quickDefi) {
        this.quickDefi = quickDefi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getInfs() {
        return infs;
    }

    public void setInfs(ArrayList<String> infs) {
        this.infs = infs;
    }

    public ArrayList<String> getSens() {
        return sens;
    }

    public void setSens(ArrayList<String> sens) {
        this.sens = sens;
    }

    public ArrayList<String> getSkips() {
        return skips;
    }

    public void setSkips(ArrayList<String> skips) {
        this.skips = skips;
    }

    /**
     * Java deserialization runs no field initializers for this class and leaves transient fields
     * null, so a restored object has no list here until this check re-creates it.
     */
    public void addSpannableSent(SpannableStringBuilder sentence) {
        if (spannableSents == null) {
            spannableSents = new ArrayList<SpannableStringBuilder>();
        }
        spannableSents.add(sentence);
    }

    public ArrayList<SpannableStringBuilder> getSpannableSent() {
        // Can be null on a restored object until the first addSpannableSent call.
        return spannableSents;
    }
}
