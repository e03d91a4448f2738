/*
 * Wraps SQLite access for the play history and download tables. Callers pass an operation code to
 * execute, which holds the object's lock and dispatches to insert, update, delete or one of two
 * queries; each query clears the caller's list and refills it with one model object per row. Every
 * operation gets a writable database from dbHelper, and only the two query methods close it when
 * done. The public per-operation methods can also be called directly, but then they run without
 * execute's lock.
 */
package evratix.android.module.radio.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.datamodel.PlayHistoryItem;

import java.util.ArrayList;

public class RadioDatabase {
	public static final int TYPE_INSERT = 0;
	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_DELETE = 2;
	public static final int TYPE_QUERY_DOWNLOADS = 3;
	public static final int TYPE_QUERY_HISTORY = 4;
	
	public static final String HISTORY_TABLE = "play_history";
	public static final String DOWNLOAD_TABLE = "download_media";
	private FmRadioDatabaseHelper dbHelper;
	
	public RadioDatabase(Context context) {
		dbHelper = new FmRadioDatabaseHelper(context);
	}
	
	/**
	 * destArray is used only by the two query codes and must be the list type that query fills,
	 * DownloadItem or PlayHistoryItem; orderBy is likewise used only by the queries. An unknown
	 * type matches no case and does nothing.
	 */
	public synchronized void execute(ArrayList destArray, int type, String tableName, ContentValues values, String whereClause, String[] whereArgs, String orderBy) {
		switch (type) {
		case RadioDatabase.TYPE_INSERT:
			insert2(tableName, values);
			break;
		case RadioDatabase.TYPE_DELETE:
			delete2(tableName, whereClause, whereArgs);
			break;
		case RadioDatabase.TYPE_UPDATE:
			update2(tableName, values, whereClause, whereArgs);
			break;
		case RadioDatabase.TYPE_QUERY_DOWNLOADS:
			queryDownloads(destArray, tableName, whereClause, whereArgs, orderBy);
			break;
		case RadioDatabase.TYPE_QUERY_HISTORY:
			queryPlayHistory(destArray, tableName, whereClause, whereArgs, orderBy);
			break;
		}
	}
	
	
	/**
	 * The row id returned by insert is discarded.
	 */
	public void insert2(String tableName, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(tableName, null, values);
	}
	
	public void update2(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(tableName, values, whereClause, whereArgs);
	}
	
	public void queryDownloads( ArrayList<DownloadItem> destArray, String tableName, String whereClause, String[] whereArgs, String orderBy) {
		// Clearing first means the list holds only this query's rows, and ends empty when nothing
		// matches.
		destArray.clear();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// A null column list selects every column, so the lookups below need the table to have
    	// each column they name.
    	Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, orderBy);
    	if (cursor != null && cursor.getCount() > 0) {
    		while (cursor.moveToNext()) {
    			DownloadItem item = new DownloadItem();
    			item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    			item.setArticleText(cursor.getString(cursor.getColumnIndex("articletext")));
    			item.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
    			item.setOriginalUrl(cursor.getString(cursor.getColumnIndex("originalurl")));
    			item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    			item.setSourceName(cursor.getString(cursor.getColumnIndex("source_name")));
    			// download_success is stored as an integer; 1 maps to true and anything else to
    			// false.
    			item.setDownloadSuccess(cursor.getInt(cursor.getColumnIndex("download_success")) == 1 ? true : false);
    			item.setTotalLen(cursor.getLong(cursor.getColumnIndex("total_len")));
    			item.setDownloadLen(cursor.getLong(cursor.getColumnIndex("download_len")));
    			destArray.add(item);
    		}
    	}
    	cursor.close();
    	db.close();
	}
	
	public void queryPlayHistory( ArrayList<PlayHistoryItem> destArray, String tableName, String whereClause, String[] whereArgs, String orderBy) {
		destArray.clear();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, orderBy);
    	// The finally block closes the cursor and the database whether or not reading a row
    	// throws.
    	try {
    		if (cursor != null && cursor.getCount() > 0) {
        		while (cursor.moveToNext()) {
        			PlayHistoryItem item = new PlayHistoryItem();
        			item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        			item.setArticleText(cursor.getString(cursor.getColumnIndex("articletext")));
        			item.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
        			item.setOriginalUrl(cursor.getString(cursor.getColumnIndex("originalurl")));
        			item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        			item.setSourceName(cursor.getString(cursor.getColumnIndex("source_name")));
        			item.setPlayUrl(cursor.getString(cursor.getColumnIndex("playurl")));
        			item.setPlayLen(cursor.getLong(cursor.getColumnIndex("playlen")));
        			destArray.add(item);
        		}
        	}
    	} catch (Exception e) {
    		// read errors are ignored; the rows read so far are kept
    	} finally {
    		cursor.close();
        	db.close();
    	}
    	
	}
	
	public void delete2(String tableName, String whereClause, String[] whereArg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(tableName, whereClause, whereArg);
	}
}
