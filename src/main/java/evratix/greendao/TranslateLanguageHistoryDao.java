/*
 * Maps LanguageHistory objects to rows of TRANSLATE_LANGUAGE_HISTORY. Properties, createTable,
 * both bindValues overloads and both readEntity methods share one column order. The key is id in
 * column _id, which SQLite fills in on insert. Every column except _id may hold NULL and every
 * field is a boxed type, so a null field is written as NULL and read back as null.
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

import evratix.android.dictionary.history.LanguageHistory;

/**
 * DAO for table "TRANSLATE_LANGUAGE_HISTORY": the languages recently chosen on the translate screens
 * (dictionary.history.LanguageHistory), which TranslateHistoryManager keeps. The kind of an entry
 * is the screen (method) it was chosen on, in column METHOD.
 */
public class TranslateLanguageHistoryDao extends AbstractDao<LanguageHistory, Long> {

    public static final String TABLENAME = "TRANSLATE_LANGUAGE_HISTORY";

    /**
     * Properties of entity LanguageHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        /**
         * SQLite has no boolean column type, so pinned is kept in an INTEGER column as 1 or 0.
         */
        public final static Property Pinned = new Property(3, Boolean.class, "pinned", false, "PINNED");
        /**
         * The Java property here is kind, read and written through getKind and setKind, while the
         * column is METHOD. Queries built on this Property therefore filter on column METHOD.
         */
        public final static Property Method = new Property(4, Integer.class, "kind", false, "METHOD");
        public final static Property TimeStamp = new Property(5, String.class, "timeStamp", false, "TIME_STAMP");
    }

    public TranslateLanguageHistoryDao(DaoConfig config) {
        super(config);
    }

    public TranslateLanguageHistoryDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // None of these columns carries a NOT NULL constraint, which matches the boxed field types
        // of the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATE_LANGUAGE_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"TYPE\" INTEGER," +
                "\"PINNED\" INTEGER," +
                "\"METHOD\" INTEGER," +
                "\"TIME_STAMP\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATE_LANGUAGE_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LanguageHistory entity) {
        // Clearing first makes any null field go in as NULL rather than a value left over from the
        // last entity bound to this reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String name = entity.getName();
        if (name != null) stmt.bindString(2, name);
        Integer type = entity.getType();
        if (type != null) stmt.bindLong(3, type);
        Boolean pinned = entity.getPinned();
        // true is written as 1 and false as 0, while a null pinned stays NULL rather than becoming
        // false.
        if (pinned != null) stmt.bindLong(4, pinned ? 1L : 0L);
        Integer kind = entity.getKind();
        if (kind != null) stmt.bindLong(5, kind);
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) stmt.bindString(6, timeStamp);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LanguageHistory entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String name = entity.getName();
        if (name != null) stmt.bindString(2, name);
        Integer type = entity.getType();
        if (type != null) stmt.bindLong(3, type);
        Boolean pinned = entity.getPinned();
        if (pinned != null) stmt.bindLong(4, pinned ? 1L : 0L);
        Integer kind = entity.getKind();
        if (kind != null) stmt.bindLong(5, kind);
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) stmt.bindString(6, timeStamp);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LanguageHistory readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL comes back as null instead of 0 or
        // false. PINNED becomes a boolean by comparison with 0, so any non-zero value reads as
        // true.
        return new LanguageHistory(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0,
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, LanguageHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // Uses the same NULL and non-zero rule as the constructor call above, so refreshing an
        // object and loading it fresh give equal fields.
        entity.setPinned(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setKind(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTimeStamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(LanguageHistory entity, long rowId) {
        // Sets the id SQLite chose for an inserted entity, so the caller's object can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LanguageHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LanguageHistory entity) {
        // Lets save choose between insert (id null) and update (id set). The entity must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
