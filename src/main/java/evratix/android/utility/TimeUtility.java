/*
 * Every call goes unchanged to DateUtil, so the two timestamp methods return the same value, and
 * so do the two today methods.
 */
package evratix.android.utility;

/**
 * The time helpers of the word list, challenge and settings screens, under their names; the rules
 * are DateUtil's (days as "yyyy-MM-dd", UTC times as "yyyy-MM-dd'T'HH:mm:ss'Z'").
 */
public class TimeUtility {

    /**
     * Returns the same value as getCurrentTimeStamp below, so callers can use either name.
     */
    public static long getLocalTimestamp() {
        return DateUtil.getCurrentTimeMillis();
    }

    public static long getCurrentTimeStamp() {
        return DateUtil.getCurrentTimeMillis();
    }

    /** Today, "yyyy-MM-dd". */
    public static String getCurDate() {
        return DateUtil.getTodayDate();
    }

    /** Today, "yyyy-MM-dd". */
    public static String getCurDateStr() {
        return DateUtil.getTodayDate();
    }

    /** Yesterday, "yyyy-MM-dd". */
    public static String getLastDate() {
        return DateUtil.getYesterdayDate();
    }

    /**
     * Pairs with getTimeStampFromUtcNow, which reads the same text form back into milliseconds.
     */
    public static String getUtcString(long millis) {
        return DateUtil.formatUtcTimestamp(millis);
    }

    /**
     * Whatever DateUtil does with text it cannot read is passed straight back to the caller.
     */
    public static long getTimeStampFromUtcNow(String utc) {
        return DateUtil.parseUtcTimestamp(utc);
    }

    /** A day number given as decimal text. */
    public static long getDate(String dayNumber) {
        return DateUtil.parseDayNumber(dayNumber);
    }
}
