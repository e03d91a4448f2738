/*
 * Tests whether a string has visible content.
 */
package evratix.android.utility;

/** String tests. */
public class StringUtil {

    /** True when the text is not null and has a character other than white space. */
    public static boolean isNotEmpty(String text) {
        // trim drops every character up to ' ', so "  \t" counts as empty; null is tested before
        // trim is called.
        return text != null && text.trim().length() > 0;
    }
}
