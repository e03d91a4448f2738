/*
 * Bundles a numeric code, a message and an arbitrary payload for reporting a status back to a
 * caller.
 */
package evratix.android.data.HomePage;

/**
 * Used for status callback result
 */
public class StatusResult {
    public int code = 0;
    public String message;
    public Object payload;

    /*------------------------------------Constructors------------------------------------*/
    public StatusResult(int code, String message, Object payload) {
        this.code = code;
        this.message = message;
        this.payload = payload;
    }
}
