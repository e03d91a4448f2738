/*
 * Decides whether enough time has passed since a start moment, recorded once, to show something.
 * The start is read from preferences or, on first use, set to the current time in seconds and
 * saved. It is then cached in a static field for later calls.
 */
package evratix.android.mvp.entity;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.personalization.PreferenceStore;

public class HomePageExtendEntitiy {
    public static final String OfficialAccountsStartTimePreKey = "OfficialAccountsStartTimePreKey";
    //从这个时候开始，显示时间,单位秒
    public static long startShowTimeStamp;
    //从过了这么长时间，显示,单位秒(15天)
    public static long showTimeStampDiff = 1296000L;

    /**
     * @return true 距首次记录的开始时间已过 showTimeStampDiff 秒 ； false 尚未到时间
     * @description 首次调用时记录开始时间并持久化
     */
    public static boolean get() {
        if (startShowTimeStamp <= 0) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(BingDictionaryApplication.getInstance());
            if (preferenceStore.hasKey(OfficialAccountsStartTimePreKey)) {
                // The stored value is the decimal string of seconds written by the branch below.
                startShowTimeStamp = Long.valueOf(preferenceStore.getString(OfficialAccountsStartTimePreKey));
            } else {
                startShowTimeStamp = System.currentTimeMillis() / 1000;
                preferenceStore.putString(OfficialAccountsStartTimePreKey, String.valueOf(startShowTimeStamp));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        // Start 1000 and now 1297000 give a difference of 1296000, so the result is true.
        return now - startShowTimeStamp >= showTimeStampDiff;
    }
}
