/*
 * A phonetic symbol with the region it belongs to, both null until set; there is no logic here.
 */
package evratix.android.query.schema;

public class Pronunciation implements java.io.Serializable {

    private String symbol;
    private String region;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
