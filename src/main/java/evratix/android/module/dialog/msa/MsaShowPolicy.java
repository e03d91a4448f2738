/*
 * Decides whether each of two notices may be shown, using fixed GMT date windows and a
 * next-allowed time for each notice kept in PreferenceStore. Each check parses its boundary
 * strings with DATE_FORMAT through DateUtil and compares them with the current time. When a check
 * returns true, it also stores the time before which it will return false again.
 */
package evratix.android.module.dialog.msa;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.DateUtil;

public class MsaShowPolicy {
	
    private static String FIRST_DATE = "1 Apr 2018 00:00:00 GMT";

    private static String SECOND_DATE = "1 May 2018 00:00:00 GMT";

    private static String THIRD_DATE = "6 May 2018 00:00:00 GMT";

    private static String DATE_FORMAT = "dd MMM yyyy HH:mm:ss 'GMT'";
    private static final String LAST_FIRST_SHOW_KEY = "lastFirstShow";
	
    // Shown at most once a week between the first and the second date.
    public static boolean shouldShowFirst() {
    	long cTime = DateUtil.getCalendarTimeMillis();
	    long firstTime = DateUtil.addDaysToDate(FIRST_DATE, DATE_FORMAT, 0);
	    long secondTime = DateUtil.addDaysToDate(SECOND_DATE, DATE_FORMAT, 0);
	    // Both bounds are exclusive: a current time exactly equal to a boundary fails.
	    if (cTime > firstTime && cTime < secondTime) {
	    		PreferenceStore prefs = PreferenceStore.getInstance(BingDictionaryApplication.getAppContext());
	        // The stored value is the next allowed time. When the key is missing it is 0, so the
	        // first call inside the window passes; a stored value that is not a decimal long makes
	        // Long.parseLong throw.
	        long lastShow = prefs.hasKey(LAST_FIRST_SHOW_KEY) ? Long.parseLong(prefs.getString(LAST_FIRST_SHOW_KEY)) : 0;
	        if (lastShow < cTime) {
	            // 10080 minutes × 60000 ms is seven days, so a pass at time T stores T +
	            // 604,800,000.
	            prefs.putString(LAST_FIRST_SHOW_KEY, String.valueOf(cTime + 10080 * 60000));
	            return true;
	        }
	    }
	
	    return false;
	}
	
    private static final String LAST_SECOND_SHOW_KEY = "lastSecondShow";
    
    // Shown at most once a day between the second and the third date.
    public static boolean shouldShowSecond() {
        long cTime = DateUtil.getCalendarTimeMillis();
        long secondTime = DateUtil.addDaysToDate(SECOND_DATE, DATE_FORMAT, 0);
        long thirdTime = DateUtil.addDaysToDate(THIRD_DATE, DATE_FORMAT, 0);
        if (cTime > secondTime && cTime < thirdTime) {
	        	PreferenceStore prefs = PreferenceStore.getInstance(BingDictionaryApplication.getAppContext());
	        long lastShow = prefs.hasKey(LAST_SECOND_SHOW_KEY) ? Long.parseLong(prefs.getString(LAST_SECOND_SHOW_KEY)) : 0;
	        if (lastShow < cTime) {
	            // 24 × 3,600,000 ms is one day, so a pass at time T blocks further passes until T
	            // + 86,400,000.
	            prefs.putString(LAST_SECOND_SHOW_KEY, String.valueOf(cTime + 24 * 3600000));
	            return true;
	        }
        }
        
        return false;
    }
}
