/*
 * Lazily opens the app's database once and hands every caller that one session.
 */
package evratix.greendao;

import evratix.android.activity.BingDictionaryApplication;

/** The app's one greenDAO session, opened on first use over the database file "dict.db". */
public class GreenDaoHelper {

    private static final String DB_NAME = "dict.db";
    private static DaoSession daoSession;

    /**
     * Synchronized so that two first calls on different threads cannot open two sessions.
     */
    public static synchronized DaoSession getDaoInstance() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(BingDictionaryApplication.getAppContext(), DB_NAME);
            // If opening the database throws, daoSession stays null and the next call tries again.
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
