/*
 * Static helpers for ids and times: the current time in milliseconds, a random guid, and the
 * underscore-joined id list that StatsManager sends with each upload.
 */
package valnevia.android.analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * Generate guid, timestamp , join and split
 */
public class GuidGenerator {
    public static long timestamp() {
        return Calendar.getInstance().getTimeInMillis();
    }
    public static String generateGuid()
    {
        String sGuid = UUID.randomUUID().toString();
        // A random UUID without its four dashes and in upper case, which leaves 32 hex characters.
        sGuid = sGuid.replace("-", "").toUpperCase();
        return sGuid;
    }

    public static String join(ArrayList ids) {
        String rtn = "";
        for (Object id : ids) {
            rtn = rtn + id.toString() + "_";
        }
        // Drops the trailing underscore: ids 3, 7 and 9 give 3_7_9, and an empty list gives an
        // empty string.
        if (ids.size() > 0) {
            rtn = rtn.substring(0, rtn.length() - 1);
        }
        return rtn;
    }

    public static String[] split(String ids) {
        return ids.split("_");
    }
}
