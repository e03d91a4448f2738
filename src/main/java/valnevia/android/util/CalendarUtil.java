/*
 * Converts between Calendar objects and timestamp strings shaped like
 * year-month-dayThour:minute:second with an optional offset, parsing by splitting on separators
 * and formatting unpadded fields with a fixed +00:00 suffix.
 */
package valnevia.android.util;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class CalendarUtil {
    /**
     * Trims the input and parses it only when it fits the timestamp shape; any other text, even an
     * empty string, yields the current time instead of an error.
     */
    private static Calendar getCalFromStr(String dataStr) {
        String calegory = dataStr.trim();
        Calendar cal = null;
        Pattern p1 = Pattern.compile("[0-9]{4}\\-[0-9]{1,2}\\-[0-9]{1,2}T[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}.*");
        if (p1.matcher(calegory).matches()) {
            cal = parseCalfomeStr(calegory);
        } else {
            cal = Calendar.getInstance();
        }
        return cal;
    }

    public static Calendar parseCalfomeStr(String dataStr) {
        Calendar cal = Calendar.getInstance();
        // Splitting on '-', '+', '.', 'T' and ':' puts year through second in the first six slots
        // and ignores any fraction or offset pieces; the month is reduced by one because Calendar
        // months count from zero, so 3 becomes 2.
        String data[] = dataStr.split("\\-|\\+|\\.|T|:");
        int year = Integer.parseInt(data[0]);
        int month = Integer.parseInt(data[1]) - 1;
        int day = Integer.parseInt(data[2]);
        int hour = Integer.parseInt(data[3]);
        int minite = Integer.parseInt(data[4]);
        int sec = Integer.parseInt(data[5]);

        String timezone = "GMT";
        // A '+' offset such as +08:00 gives zone GMT+08:00; otherwise the first '-' after the 'T'
        // starts a negative offset, as -05:00 gives GMT-05:00, and with neither the zone stays
        // GMT.
        if (dataStr.indexOf("+") != -1) {
            timezone += dataStr.substring(dataStr.indexOf("+"), dataStr.length());
        } else if (dataStr.indexOf("-", dataStr.indexOf("T")) != -1) {
            timezone += dataStr.substring(dataStr.indexOf("-", dataStr.indexOf("T")), dataStr.length());
        }
        cal.set(year, month, day, hour, minite, sec);
        cal.setTimeZone(TimeZone.getTimeZone(timezone));
        return cal;
    }

    /**
     * Fields are not zero-padded, so nine minutes appear as 9, and +00:00 is appended whatever the
     * calendar's own zone; a null calendar means the current time in GMT.
     */
    public static String parseCaltoStr(Calendar cal) {
        String ret = "";
        String timezonestr = "+00:00";
        if (cal == null) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }
        Integer year = cal.get(Calendar.YEAR);
        Integer month = cal.get(Calendar.MONTH) + 1;
        Integer day = cal.get(Calendar.DAY_OF_MONTH);
        Integer hour = cal.get(Calendar.HOUR_OF_DAY);
        Integer minite = cal.get(Calendar.MINUTE);
        Integer sec = cal.get(Calendar.SECOND);

        ret += year.toString() + "-" + month.toString() + "-" + day.toString();
        ret += "T" + hour.toString() + ":" + minite.toString() + ":" + sec.toString();
        ret += timezonestr;
        return ret;
    }

}
