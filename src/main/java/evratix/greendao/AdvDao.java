/*
 * Maps Adv objects to rows of one SQLite table through greenDAO's AbstractDao. Each field's
 * ordinal in Properties is used everywhere: the bind index is the ordinal plus one, and the cursor
 * column is the offset plus the ordinal. readEntity also passes values to Adv's constructor in
 * that same order. Nulls stay SQL NULL in both directions, and the row id is also the entity key,
 * filled in after each insert.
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

import evratix.android.mvp.bean.Adv;

/**
 * DAO for table "ADV": the launch advertisements (mvp.bean.Adv) that AdvertisementQuickDao keeps.
 */
public class AdvDao extends AbstractDao<Adv, Long> {

    public static final String TABLENAME = "ADV";

    /**
     * Properties of entity Adv.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key. Every later ordinal must match the CREATE TABLE column order and
         * the order in both bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdvId = new Property(1, String.class, "advId", false, "ADV_ID");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * Boxed types are used throughout, so a missing value stays null instead of becoming 0 or
         * false.
         */
        public final static Property StartTime = new Property(3, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, Long.class, "endTime", false, "END_TIME");
        public final static Property ShowTime = new Property(5, Integer.class, "showTime", false, "SHOW_TIME");
        public final static Property ContentUrl = new Property(6, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property ContentTitle = new Property(7, String.class, "contentTitle", false, "CONTENT_TITLE");
        public final static Property SkipTextColor = new Property(8, String.class, "skipTextColor", false, "SKIP_TEXT_COLOR");
        /**
         * Stored in the table as INTEGER 1 or 0.
         */
        public final static Property IsPicDownloaded = new Property(9, Boolean.class, "isPicDownloaded", false, "IS_PIC_DOWNLOADED");
        public final static Property LastDisplayStamp = new Property(10, Long.class, "lastDisplayStamp", false, "LAST_DISPLAY_STAMP");
    }

    public AdvDao(DaoConfig config) {
        super(config);
    }

    public AdvDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. No column besides _id
        // has a constraint, which matches the nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "\"ADV\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ADV_ID\" TEXT," +
                "\"IMAGE_URL\" TEXT," +
                "\"START_TIME\" INTEGER," +
                "\"END_TIME\" INTEGER," +
                "\"SHOW_TIME\" INTEGER," +
                "\"CONTENT_URL\" TEXT," +
                "\"CONTENT_TITLE\" TEXT," +
                "\"SKIP_TEXT_COLOR\" TEXT," +
                "\"IS_PIC_DOWNLOADED\" INTEGER," +
                "\"LAST_DISPLAY_STAMP\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table causes no error. Dropping the table deletes every
        // stored ad.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADV\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Adv entity) {
        // The statement is reused for each entity. Without clearing, a null field would keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so an insert gets a fresh id from AUTOINCREMENT.
        if (id != null) stmt.bindLong(1, id);
        String advId = entity.getAdvId();
        if (advId != null) stmt.bindString(2, advId);
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) stmt.bindString(3, imageUrl);
        Long startTime = entity.getStartTime();
        if (startTime != null) stmt.bindLong(4, startTime);
        Long endTime = entity.getEndTime();
        if (endTime != null) stmt.bindLong(5, endTime);
        Integer showTime = entity.getShowTime();
        if (showTime != null) stmt.bindLong(6, showTime);
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) stmt.bindString(7, contentUrl);
        String contentTitle = entity.getContentTitle();
        if (contentTitle != null) stmt.bindString(8, contentTitle);
        String skipTextColor = entity.getSkipTextColor();
        if (skipTextColor != null) stmt.bindString(9, skipTextColor);
        Boolean isPicDownloaded = entity.getIsPicDownloaded();
        // true binds 1 and false binds 0; null leaves the slot NULL.
        if (isPicDownloaded != null) stmt.bindLong(10, isPicDownloaded ? 1L : 0L);
        Long lastDisplayStamp = entity.getLastDisplayStamp();
        if (lastDisplayStamp != null) stmt.bindLong(11, lastDisplayStamp);
    }

    /**
     * Does the same binding on Android's SQLiteStatement. Both overloads must list the same fields
     * in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Adv entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String advId = entity.getAdvId();
        if (advId != null) stmt.bindString(2, advId);
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) stmt.bindString(3, imageUrl);
        Long startTime = entity.getStartTime();
        if (startTime != null) stmt.bindLong(4, startTime);
        Long endTime = entity.getEndTime();
        if (endTime != null) stmt.bindLong(5, endTime);
        Integer showTime = entity.getShowTime();
        if (showTime != null) stmt.bindLong(6, showTime);
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) stmt.bindString(7, contentUrl);
        String contentTitle = entity.getContentTitle();
        if (contentTitle != null) stmt.bindString(8, contentTitle);
        String skipTextColor = entity.getSkipTextColor();
        if (skipTextColor != null) stmt.bindString(9, skipTextColor);
        Boolean isPicDownloaded = entity.getIsPicDownloaded();
        if (isPicDownloaded != null) stmt.bindLong(10, isPicDownloaded ? 1L : 0L);
        Long lastDisplayStamp = entity.getLastDisplayStamp();
        if (lastDisplayStamp != null) stmt.bindLong(11, lastDisplayStamp);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset plus 0, and a NULL id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Adv readEntity(Cursor cursor, int offset) {
        // The arguments follow Adv's constructor order, which must match the column order. If they
        // drift apart while the types still agree, values land in the wrong fields with no error.
        return new Adv(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0,
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    /**
     * Refreshes an existing object in place, field by field, instead of building a new one.
     */
    @Override
    public void readEntity(Cursor cursor, Adv entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdvId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setShowTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setContentUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSkipTextColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any nonzero stored value reads as true, and NULL stays null.
        entity.setIsPicDownloaded(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setLastDisplayStamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(Adv entity, long rowId) {
        // Copies the new row id into the entity, so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Adv entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Adv entity) {
        // The entity must not be null here. A null id marks an entity that has not been inserted
        // yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update Adv rows in place.
        return true;
    }
}
