/*
 * Ties the five DAOs to one database. The constructor registers each DAO class so that sessions
 * can build them, and the static helpers create or drop all their tables together. The OpenHelper
 * subclasses hook these helpers into Android's steps for opening and upgrading a database.
 */
package evratix.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO database (schema version 1): creates the tables of all DAOs and
 * opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes Android call onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO registered in the constructor needs its table created here and dropped below.
        AdvDao.createTable(db, ifNotExists);
        WordShowPositionDao.createTable(db, ifNotExists);
        SceneConversationFinalBeanDao.createTable(db, ifNotExists);
        TranslateLanguageHistoryDao.createTable(db, ifNotExists);
        VoiceTranslateBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdvDao.dropTable(db, ifExists);
        WordShowPositionDao.dropTable(db, ifExists);
        SceneConversationFinalBeanDao.dropTable(db, ifExists);
        TranslateLanguageHistoryDao.dropTable(db, ifExists);
        VoiceTranslateBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdvDao.class);
        registerDaoClass(WordShowPositionDao.class);
        registerDaoClass(SceneConversationFinalBeanDao.class);
        registerDaoClass(TranslateLanguageHistoryDao.class);
        registerDaoClass(VoiceTranslateBeanDao.class);
    }

    public DaoSession newSession() {
        // With session scope, loading the same row twice within one session gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls createAllTables when the database is first made. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Uses false because no table exists yet on first creation, so a plain CREATE TABLE is
            // enough.
            createAllTables(db, false);
        }
    }

    /** On a schema change, drops all tables and makes them anew. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping before recreating throws away all stored data, saved ads included, on every
            // upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
