/*
 * Holds a key and two texts, all null until set; no logic ties them together.
 */
package evratix.android.query.schema;

public class Item implements java.io.Serializable {

    /**
     * Nothing checks that key is unique or non-null.
     */
    private String key;
    private String firstText;
    private String secondText;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }
}
