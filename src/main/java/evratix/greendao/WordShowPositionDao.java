/*
 * Maps WordShowPosition objects to the three columns of WORD_SHOW_POSITION: _id as the key SQLite
 * fills in, KEY as nullable text, and POSITION as an int that is never NULL. Properties,
 * createTable, bindValues and readEntity share that order. In it, a Property's ordinal is its
 * cursor index and its bind index is one higher.
 */
package evratix.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import evratix.android.mvp.bean.WordShowPosition;

/**
 * DAO for table "WORD_SHOW_POSITION": the order of the sections of the word result page
 * (mvp.bean.WordShowPosition) that mvp.entity.WordPositionEntity keeps.
 */
public class WordShowPositionDao extends AbstractDao<WordShowPosition, Long> {

    public static final String TABLENAME = "WORD_SHOW_POSITION";

    /**
     * Properties of entity WordShowPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * KEY is an ordinary column with no UNIQUE constraint. The table's key is _id, so two rows
         * may hold the same KEY text.
         */
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
    }

    public WordShowPositionDao(DaoConfig config) {
        super(config);
    }

    public WordShowPositionDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, calling this on a database that already has the table leaves the
        // table as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"WORD_SHOW_POSITION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"KEY\" TEXT," +
                "\"POSITION\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORD_SHOW_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordShowPosition entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so an insert lets SQLite assign the next _id.
        if (id != null) stmt.bindLong(1, id);
        String key = entity.getKey();
        if (key != null) stmt.bindString(2, key);
        // position is always bound, even when it is 0, because an int field cannot be null and the
        // column refuses NULL.
        stmt.bindLong(3, entity.getPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordShowPosition entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String key = entity.getKey();
        if (key != null) stmt.bindString(2, key);
        stmt.bindLong(3, entity.getPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WordShowPosition readEntity(Cursor cursor, int offset) {
        // POSITION is read without isNull because the schema forbids NULL there, while the other
        // two columns turn a NULL into null.
        return new WordShowPosition(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, WordShowPosition entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Refills an object the caller already holds, so a cached entity takes on the row's
        // current values.
        entity.setPosition(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(WordShowPosition entity, long rowId) {
        // Gives the inserted object the id SQLite chose, so a later update or delete of that
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WordShowPosition entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WordShowPosition entity) {
        // save inserts an entity whose id is null and updates one whose id is set. The entity
        // itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
