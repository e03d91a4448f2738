/*
 * Creates the SQLite table that OfflineDownloadDao uses to store one row per offline download.
 * Every column except the autoincrement id is declared varchar, so counts, states, progress and
 * version numbers are kept as text and must be parsed by whoever reads them.
 */
package evratix.android.module.offlineDownload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper {

    public final static String TABLE_NAME = "offlineDict";// 表名

    /**
     * 初始化数据库帮助类。
     *
     * @param context
     *            context。
     * @param name
     *            数据名。
     * @param factory
     *            CursorFactory。
     * @param version
     *            数据版本
     */
    public OfflineDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_MESSAGE_TABLE;
        // Column order matters to code that reads by index: Name is column 1, straight after id.
        CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + "id integer primary key autoincrement," + "Name varchar" + "," + "ItemCount varchar" + "," + "ServerId varchar" + "," + "Size varchar" + "," + "Url varchar" + "," + "VersionNo varchar" + "," + "DownloadState varchar" + "," + "DbName varchar" + "," + "LocalPath varchar" + ","
                + "Progress varchar" + ")";
        db.execSQL(CREATE_MESSAGE_TABLE);
    }

    /*
     * 数据库升级操作
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only an old version of 1 is routed to upgradeFromVersion1; any other old version leaves
        // the table as it is.
        if (oldVersion == 1) {
            upgradeFromVersion1(db);
        }

    }

    /**
     * 升级版本1的数据库操作。
     *
     * @param db
     *            SQLiteDatabase。
     */
    private void upgradeFromVersion1(SQLiteDatabase db) {

    }

}
