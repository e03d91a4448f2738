/*
 * Converts between wall-clock milliseconds, local calendar days counted as epoch days, and fixed
 * text formats. Every parse and day format goes through utcFormat, so the device's time zone
 * enters only in getCurrentEpochDay and formatCurrentTime. The day helpers such as getTodayDate
 * and getYesterdayDate all reduce to getDateAfterDays.
 */
package evratix.android.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times. An epoch day is the number of whole days since 1 January 1970 of the local
 * date; day strings have the form "yyyy-MM-dd", so formatDate(getCurrentEpochDay()) equals
 * getTodayDate() and parseEpochDay reads formatDate back. UTC timestamps are written as
 * "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class DateUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCalendarTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Based on the wall clock, so changing the device time shifts the result, and a start in the
     * future gives a negative value.
     */
    public static long getMillisSince(long startMillis) {
        return getCalendarTimeMillis() - startMillis;
    }

    /**
     * Integer division truncates: 1999 ms gives 1.
     */
    public static long getSecondsSince(long startMillis) {
        return getMillisSince(startMillis) / 1000;
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    /** The local date of now, counted in days since 1970-01-01. */
    public static long getCurrentEpochDay() {
        long now = getCurrentTimeMillis();
        // Adding the zone offset turns UTC time into local time before dividing: 57,600,000 ms
        // with an offset of 28,800,000 gives 86,400,000, which is day 1, though UTC is still in
        // day 0. floorDiv keeps times before 1970 in the earlier day, so -1 ms is day -1.
        return Math.floorDiv(now + TimeZone.getDefault().getOffset(now), DAY_MILLIS);
    }

    /** "yyyy-MM-dd" of the given epoch day. */
    public static String formatDate(long epochDay) {
        // A day number times DAY_MILLIS is midnight UTC, and formatting in UTC prints that same
        // day; in a zone behind UTC the same instant would print as the day before.
        return utcFormat(DAY_FORMAT).format(new Date(epochDay * DAY_MILLIS));
    }

    /**
     * The epoch day of a "yyyy-MM-dd" string; an absent day (null or empty) reads as Long.MIN_VALUE,
     * before any day; throws IllegalArgumentException for anything else.
     */
    public static long parseEpochDay(String date) {
        if (date == null || date.trim().isEmpty()) {
            // Long.MIN_VALUE compares below every real day, but subtracting it from a day
            // overflows, so it only orders correctly in comparisons.
            return Long.MIN_VALUE;
        }
        try {
            // Parsed in UTC, the result is an exact midnight, so the division is exact and gives
            // back the day that formatDate printed.
            return Math.floorDiv(utcFormat(DAY_FORMAT).parse(date.trim()).getTime(), DAY_MILLIS);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A day number as a decimal string; throws NumberFormatException for null or other text. */
    public static long parseDayNumber(String dayNumber) {
        return Long.parseLong(dayNumber.trim());
    }

    public static String getTodayDate() {
        return getDateAfterDays(0);
    }

    public static String getCurrentDate() {
        return getDateAfterDays(0);
    }

    public static String today() {
        return getDateAfterDays(0);
    }

    public static String getYesterdayDate() {
        return getDateAfterDays(-1);
    }

    public static String yesterday() {
        return getDateAfterDays(-1);
    }

    /** "yyyy-MM-dd" of the local date the given number of days from today. */
    public static String getDateAfterDays(int days) {
        return formatDate(getCurrentEpochDay() + days);
    }

    /** Now in the local time zone, in the given SimpleDateFormat pattern. */
    public static String formatCurrentTime(String pattern) {
        // Uses the device's time zone, unlike the rest of the class; Locale.US keeps month names
        // and digits in English whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(getCurrentTimeMillis()));
    }

    /**
     * Parses a date in the given pattern (English month names; a date without a zone counts as
     * UTC) and returns its time in milliseconds, the given number of days later.
     */
    public static long addDaysToDate(String date, String pattern, int days) {
        try {
            // The multiplication widens days to long, so large day counts don't overflow int; each
            // day adds exactly 86,400,000 ms.
            return utcFormat(pattern).parse(date).getTime() + days * DAY_MILLIS;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String formatUtcTimestamp(long millis) {
        return utcFormat(UTC_FORMAT).format(new Date(millis));
    }

    /**
     * Milliseconds of a UTC "yyyy-MM-ddTHH:mm:ss" timestamp (a fraction or zone suffix after the
     * seconds is ignored); throws IllegalArgumentException for anything else.
     */
    public static long parseUtcTimestamp(String timestamp) {
        try {
            // parse(String) stops once the pattern is matched and ignores the rest, which is how a
            // trailing Z or fraction is accepted; the fraction is therefore dropped.
            return utcFormat("yyyy-MM-dd'T'HH:mm:ss").parse(timestamp.trim()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        // A new format on every call, since SimpleDateFormat keeps mutable state and can't be
        // shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format;
    }
}
