/*
 * One static check that scans the text char by char and stops at the first match.
 */
package valnevia.android.query.utility;

/** Text checks of the query classes. */
public class TextUtility {

    /** Whether the text has a CJK ideograph (U+4E00 to U+9FA5) anywhere. */
    public static boolean containsChinese(String text) {
        // Null gives false, and so does text with no char in the range.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }
}
