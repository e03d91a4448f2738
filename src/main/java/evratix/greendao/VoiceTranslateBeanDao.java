/*
 * Maps VoiceTranslateBean objects to rows of VOICE_TRANSLATE_BEAN for greenDAO. The key is id in
 * column _id, and every other field is a nullable String in a TEXT column, so each bind skips
 * nulls and each read checks isNull. Properties, createTable, both bindValues overloads and both
 * readEntity methods share one column order. In that order a Property's ordinal is its cursor
 * index and its bind index minus one. A column that is added or moved must change in all of them
 * at once.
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

import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;

/**
 * DAO for table "VOICE_TRANSLATE_BEAN": the voice translation history
 * (module.voicetranslate.entity.VoiceTranslateBean) that VoiceTranslateDao keeps.
 */
public class VoiceTranslateBeanDao extends AbstractDao<VoiceTranslateBean, Long> {

    public static final String TABLENAME = "VOICE_TRANSLATE_BEAN";

    /**
     * Properties of entity VoiceTranslateBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OriginalText = new Property(1, String.class, "originalText", false, "ORIGINAL_TEXT");
        public final static Property ResultText = new Property(2, String.class, "resultText", false, "RESULT_TEXT");
        public final static Property OriginalCode = new Property(3, String.class, "originalCode", false, "ORIGINAL_CODE");
        public final static Property ResultCode = new Property(4, String.class, "resultCode", false, "RESULT_CODE");
        public final static Property OriginalLanguage = new Property(5, String.class, "originalLanguage", false, "ORIGINAL_LANGUAGE");
        public final static Property ResultLanguage = new Property(6, String.class, "resultLanguage", false, "RESULT_LANGUAGE");
        /**
         * TIME_STAMP is a TEXT column, so ORDER BY on it compares strings character by character
         * rather than as numbers.
         */
        public final static Property TimeStamp = new Property(7, String.class, "timeStamp", false, "TIME_STAMP");
    }

    public VoiceTranslateBeanDao(DaoConfig config) {
        super(config);
    }

    public VoiceTranslateBeanDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row, so an entry inserted
        // later always gets a larger id than any entry before it.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_TRANSLATE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ORIGINAL_TEXT\" TEXT," +
                "\"RESULT_TEXT\" TEXT," +
                "\"ORIGINAL_CODE\" TEXT," +
                "\"RESULT_CODE\" TEXT," +
                "\"ORIGINAL_LANGUAGE\" TEXT," +
                "\"RESULT_LANGUAGE\" TEXT," +
                "\"TIME_STAMP\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_TRANSLATE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceTranslateBean entity) {
        // The statement is reused across entities, so clearing first is what turns a null field
        // into NULL. Otherwise a parameter left unbound would keep the last value bound to it.
        stmt.clearBindings();
        Long id = entity.getId();
        // Each bind index is the Property ordinal plus one. For example, id is ordinal 0 and goes
        // to index 1, and timeStamp is ordinal 7 and goes to index 8.
        if (id != null) stmt.bindLong(1, id);
        String originalText = entity.getOriginalText();
        if (originalText != null) stmt.bindString(2, originalText);
        String resultText = entity.getResultText();
        if (resultText != null) stmt.bindString(3, resultText);
        String originalCode = entity.getOriginalCode();
        if (originalCode != null) stmt.bindString(4, originalCode);
        String resultCode = entity.getResultCode();
        if (resultCode != null) stmt.bindString(5, resultCode);
        String originalLanguage = entity.getOriginalLanguage();
        if (originalLanguage != null) stmt.bindString(6, originalLanguage);
        String resultLanguage = entity.getResultLanguage();
        if (resultLanguage != null) stmt.bindString(7, resultLanguage);
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) stmt.bindString(8, timeStamp);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceTranslateBean entity) {
        // Does the same bindings for a raw SQLiteStatement; greenDAO may call either overload, so
        // both must change together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String originalText = entity.getOriginalText();
        if (originalText != null) stmt.bindString(2, originalText);
        String resultText = entity.getResultText();
        if (resultText != null) stmt.bindString(3, resultText);
        String originalCode = entity.getOriginalCode();
        if (originalCode != null) stmt.bindString(4, originalCode);
        String resultCode = entity.getResultCode();
        if (resultCode != null) stmt.bindString(5, resultCode);
        String originalLanguage = entity.getOriginalLanguage();
        if (originalLanguage != null) stmt.bindString(6, originalLanguage);
        String resultLanguage = entity.getResultLanguage();
        if (resultLanguage != null) stmt.bindString(7, resultLanguage);
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) stmt.bindString(8, timeStamp);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. The key is read on its
        // own so a cached entity can be looked up before the whole row is read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VoiceTranslateBean readEntity(Cursor cursor, int offset) {
        // Builds a new object from the row in Properties order. Each column is checked with isNull
        // first, because getLong on a NULL would give 0 rather than null.
        return new VoiceTranslateBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    public void readEntity(Cursor cursor, VoiceTranslateBean entity, int offset) {
        // Overwrites every field of an object the caller already holds, which is how a cached
        // entity is refreshed from its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOriginalText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResultText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOriginalCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResultCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOriginalLanguage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResultLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeStamp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(VoiceTranslateBean entity, long rowId) {
        // Writes the row id SQLite chose back into the inserted object. For example, after the
        // 10th insert into an empty table with no deletes, id is 10.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VoiceTranslateBean entity) {
        // A null entity gets a null key here, whereas hasKey below expects an entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VoiceTranslateBean entity) {
        // save relies on this check: an entity without an id is inserted, and one with an id is
        // updated.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and save change existing rows of this table.
        return true;
    }
}
