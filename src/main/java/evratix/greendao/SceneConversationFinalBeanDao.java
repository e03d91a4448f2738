/*
 * Maps SceneConversationFinalBean objects to rows of one SQLite table for greenDAO. Properties
 * numbers the sixteen columns, and createTable and dropTable manage the table. bindValues writes
 * an object into a statement, and the two readEntity methods build or refill an object from a
 * cursor row. All of these share one column order: a Property's ordinal is its cursor index and
 * one less than its bind index. Adding or moving a column therefore means changing every one of
 * them together. The primary key is uniqueId in column _id, which SQLite fills in on insert.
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

import evratix.android.mvp.bean.SceneConversationFinalBean;

/**
 * DAO for table "SCENE_CONVERSATION_FINAL_BEAN": the lines of the scene conversations with the score of the user's answer,
 * found again by the path of the answer's recording.
 */
public class SceneConversationFinalBeanDao extends AbstractDao<SceneConversationFinalBean, Long> {

    public static final String TABLENAME = "SCENE_CONVERSATION_FINAL_BEAN";

    /**
     * Properties of entity SceneConversationFinalBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * uniqueId is the primary key, not the ID column further down. getKey, hasKey and
         * updateKeyAfterInsert all work on uniqueId.
         */
        public final static Property UniqueId = new Property(0, Long.class, "uniqueId", true, "_id");
        public final static Property AudioUrl = new Property(1, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property ConversationA = new Property(2, String.class, "conversationA", false, "CONVERSATION_A");
        public final static Property ConversationAChinese = new Property(3, String.class, "conversationAChinese", false, "CONVERSATION_ACHINESE");
        public final static Property ConversationB = new Property(4, String.class, "conversationB", false, "CONVERSATION_B");
        public final static Property ConversationBChinese = new Property(5, String.class, "conversationBChinese", false, "CONVERSATION_BCHINESE");
        public final static Property KeyWords = new Property(6, String.class, "keyWords", false, "KEY_WORDS");
        public final static Property AudioA = new Property(7, String.class, "audioA", false, "AUDIO_A");
        public final static Property AudioB = new Property(8, String.class, "audioB", false, "AUDIO_B");
        public final static Property LocalAudioA = new Property(9, String.class, "localAudioA", false, "LOCAL_AUDIO_A");
        public final static Property LocalAudioB = new Property(10, String.class, "localAudioB", false, "LOCAL_AUDIO_B");
        public final static Property UserAudio = new Property(11, String.class, "userAudio", false, "USER_AUDIO");
        /**
         * Stored as an int that is never null; the NOT NULL in the schema matches the primitive
         * type.
         */
        public final static Property HasScore = new Property(12, int.class, "hasScore", false, "HAS_SCORE");
        /**
         * A plain text column with no part in keys or identity caching. The schema has no UNIQUE
         * constraint on it, so two rows may share one value.
         */
        public final static Property Id = new Property(13, String.class, "id", false, "ID");
        public final static Property Score = new Property(14, int.class, "score", false, "SCORE");
        public final static Property ScoreText = new Property(15, String.class, "scoreText", false, "SCORE_TEXT");
    }

    public SceneConversationFinalBeanDao(DaoConfig config) {
        super(config);
    }

    public SceneConversationFinalBeanDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here is the order of Properties and of the bind indexes. AUTOINCREMENT
        // keeps SQLite from handing out the _id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_CONVERSATION_FINAL_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"AUDIO_URL\" TEXT," +
                "\"CONVERSATION_A\" TEXT," +
                "\"CONVERSATION_ACHINESE\" TEXT," +
                "\"CONVERSATION_B\" TEXT," +
                "\"CONVERSATION_BCHINESE\" TEXT," +
                "\"KEY_WORDS\" TEXT," +
                "\"AUDIO_A\" TEXT," +
                "\"AUDIO_B\" TEXT," +
                "\"LOCAL_AUDIO_A\" TEXT," +
                "\"LOCAL_AUDIO_B\" TEXT," +
                "\"USER_AUDIO\" TEXT," +
                "\"HAS_SCORE\" INTEGER NOT NULL," +
                "\"ID\" TEXT," +
                "\"SCORE\" INTEGER NOT NULL," +
                "\"SCORE_TEXT\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_CONVERSATION_FINAL_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SceneConversationFinalBean entity) {
        // The statement is reused across entities, so clearing comes first. A parameter left
        // unbound for a null field then goes in as NULL, not as the value bound for the last
        // entity.
        stmt.clearBindings();
        Long uniqueId = entity.getUniqueId();
        // A null uniqueId leaves _id unbound, so on insert SQLite picks the next id; a uniqueId
        // that is already set is written as given.
        if (uniqueId != null) stmt.bindLong(1, uniqueId);
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) stmt.bindString(2, audioUrl);
        String conversationA = entity.getConversationA();
        if (conversationA != null) stmt.bindString(3, conversationA);
        String conversationAChinese = entity.getConversationAChinese();
        if (conversationAChinese != null) stmt.bindString(4, conversationAChinese);
        String conversationB = entity.getConversationB();
        if (conversationB != null) stmt.bindString(5, conversationB);
        String conversationBChinese = entity.getConversationBChinese();
        if (conversationBChinese != null) stmt.bindString(6, conversationBChinese);
        String keyWords = entity.getKeyWords();
        if (keyWords != null) stmt.bindString(7, keyWords);
        String audioA = entity.getAudioA();
        if (audioA != null) stmt.bindString(8, audioA);
        String audioB = entity.getAudioB();
        if (audioB != null) stmt.bindString(9, audioB);
        String localAudioA = entity.getLocalAudioA();
        if (localAudioA != null) stmt.bindString(10, localAudioA);
        String localAudioB = entity.getLocalAudioB();
        if (localAudioB != null) stmt.bindString(11, localAudioB);
        String userAudio = entity.getUserAudio();
        if (userAudio != null) stmt.bindString(12, userAudio);
        // hasScore and score are ints and are always bound, so their NOT NULL columns never
        // receive NULL from this DAO.
        stmt.bindLong(13, entity.getHasScore());
        String id = entity.getId();
        if (id != null) stmt.bindString(14, id);
        stmt.bindLong(15, entity.getScore());
        String scoreText = entity.getScoreText();
        if (scoreText != null) stmt.bindString(16, scoreText);
    }

    /**
     * Does the same binding as the DatabaseStatement version, but for a raw Android statement. The
     * two overloads must be kept in step column for column.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SceneConversationFinalBean entity) {
        stmt.clearBindings();
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) stmt.bindLong(1, uniqueId);
        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) stmt.bindString(2, audioUrl);
        String conversationA = entity.getConversationA();
        if (conversationA != null) stmt.bindString(3, conversationA);
        String conversationAChinese = entity.getConversationAChinese();
        if (conversationAChinese != null) stmt.bindString(4, conversationAChinese);
        String conversationB = entity.getConversationB();
        if (conversationB != null) stmt.bindString(5, conversationB);
        String conversationBChinese = entity.getConversationBChinese();
        if (conversationBChinese != null) stmt.bindString(6, conversationBChinese);
        String keyWords = entity.getKeyWords();
        if (keyWords != null) stmt.bindString(7, keyWords);
        String audioA = entity.getAudioA();
        if (audioA != null) stmt.bindString(8, audioA);
        String audioB = entity.getAudioB();
        if (audioB != null) stmt.bindString(9, audioB);
        String localAudioA = entity.getLocalAudioA();
        if (localAudioA != null) stmt.bindString(10, localAudioA);
        String localAudioB = entity.getLocalAudioB();
        if (localAudioB != null) stmt.bindString(11, localAudioB);
        String userAudio = entity.getUserAudio();
        if (userAudio != null) stmt.bindString(12, userAudio);
        stmt.bindLong(13, entity.getHasScore());
        String id = entity.getId();
        if (id != null) stmt.bindString(14, id);
        stmt.bindLong(15, entity.getScore());
        String scoreText = entity.getScoreText();
        if (scoreText != null) stmt.bindString(16, scoreText);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row. It is non-zero when
        // other columns come before this entity's columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SceneConversationFinalBean readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor in Properties order. Nullable columns are checked with
        // isNull first, since getLong or getInt would turn a NULL into 0. The two int columns at
        // offset 12 and 14 are read directly, because the schema forbids NULL there.
        return new SceneConversationFinalBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.getInt(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.getInt(offset + 14),
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    public void readEntity(Cursor cursor, SceneConversationFinalBean entity, int offset) {
        // Overwrites every field of an object the caller already holds, which lets a cached entity
        // be refreshed from its row without creating a new one.
        entity.setUniqueId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAudioUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConversationA(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConversationAChinese(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversationB(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConversationBChinese(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKeyWords(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAudioA(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAudioB(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalAudioA(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocalAudioB(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserAudio(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getInt is used without isNull because HAS_SCORE is NOT NULL; the same holds for SCORE
        // below.
        entity.setHasScore(cursor.getInt(offset + 12));
        entity.setId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setScore(cursor.getInt(offset + 14));
        entity.setScoreText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(SceneConversationFinalBean entity, long rowId) {
        // Called after an insert with the new row id, so the caller's object carries its key from
        // then on. For example, an entity inserted with uniqueId null into a table whose largest
        // id so far was 41 comes back with uniqueId 42.
        entity.setUniqueId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneConversationFinalBean entity) {
        // A null entity gets a null key here, while hasKey below expects a non-null entity.
        if (entity != null) {
            return entity.getUniqueId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SceneConversationFinalBean entity) {
        // save uses this to choose its path: an entity with no key yet is inserted, and one with a
        // key is updated.
        return entity.getUniqueId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and save write changes to existing rows through this DAO.
        return true;
    }
}
