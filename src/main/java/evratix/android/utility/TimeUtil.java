/*
 * Parses date text by a caller's pattern into epoch milliseconds, or returns a fallback value.
 */
package evratix.android.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Times in milliseconds. */
public class TimeUtil {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The time of the text in the pattern (English names; a time without a zone counts as GMT),
     * or defaultValue when it does not parse.
     */
    public static long parseTime(String text, String pattern, long defaultValue) {
        // A new formatter is made for each call, since SimpleDateFormat is not synchronized. An
        // invalid pattern throws here, outside the try.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Text after the parsed part is ignored, and a null text ends in the catch.
            return format.parse(text).getTime();
        } catch (ParseException | RuntimeException e) {
            return defaultValue;
        }
    }
}
