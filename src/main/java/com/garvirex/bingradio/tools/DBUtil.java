/*
 * Wraps the RadioDataBase helper for the play history and downloaded media tables. changeData
 * dispatches one of five operation codes to insert, update, delete or one of two queries, which
 * refill a caller's list with ArticleLocal or ArticlePlayHistoty rows. Each call opens a writable
 * database; the query methods close it afterwards, while insert, update and delete leave it open.
 */
package com.garvirex.bingradio.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvirex.bingradio.db.RadioDataBase;
import com.garvirex.bingradio.domain.ArticleLocal;
import com.garvirex.bingradio.domain.ArticlePlayHistoty;

import java.util.ArrayList;

/**
 * 
 * 功能：操作数据库
 */
public class DBUtil {
	public static final String TABLE_NAME_PLAY_HISTORY = "play_history";
	public static final String TABLE_NAME_RADIO = "download_media";

	/**
	 * Codes for changeData's type argument; any other value makes changeData do nothing.
	 */
	public static final int INSESRT = 0, UPDATE = 1, DELETE = 2,
			QUERY_LOCAL_ARTICLE = 3, QUERY_PLAY_HISTORY = 4;

	private RadioDataBase dataBase;

	public DBUtil(Context context) {
		dataBase = new RadioDataBase(context);
	}

	/**
	 * synchronized serializes calls through this instance only; each branch uses just the
	 * arguments it needs, so unused ones may be null, and lists must hold the row type the chosen
	 * query fills.
	 */
	public synchronized void changeData(ArrayList lists, int type,
			String table_name, ContentValues values, String whereClause,
			String[] whereArgs, String orderBys) {
		switch (type) {
		case INSESRT:
			insert(table_name, values);
			break;
		case UPDATE:
			update(table_name, values, whereClause, whereArgs);
			break;
		case DELETE:
			delete(table_name, whereClause, whereArgs);
			break;
		case QUERY_LOCAL_ARTICLE:
			queryLocalArticle(lists, table_name, whereClause, whereArgs,
					orderBys);
			break;
		case QUERY_PLAY_HISTORY:
			queryPlayHistory(lists, table_name, whereClause, whereArgs, orderBys);
			break;
		}
	}

	public void insert(String tableName, ContentValues vlaues) {
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.insert(tableName, null, vlaues);
	}

	public void update(String tableName, ContentValues vlaues,
			String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.update(tableName, vlaues, whereClause, whereArgs);
	}

	public void queryLocalArticle(ArrayList<ArticleLocal> lists,
			String tableName, String selection, String[] selectionArgs,
			String orderBys) {
		// Cleared first, so after the call the list holds exactly the matching rows and stays
		// empty when none match.
		lists.clear();
		SQLiteDatabase db = dataBase.getWritableDatabase();
		Cursor cursor = db.query(tableName, null, selection, selectionArgs,
				null, null, orderBys);
		if (cursor != null) {
			// getCount guards against an empty result; moveToNext then walks from before the first
			// row to the last.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ArticleLocal al = new ArticleLocal();
					al.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					al.setArticletext(cursor.getString(cursor
							.getColumnIndex("articletext")));
					al.setLocalpath(cursor.getString(cursor
							.getColumnIndex("localpath")));
					al.setOriginalurl(cursor.getString(cursor
							.getColumnIndex("originalurl")));
					al.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					al.setSourceName(cursor.getString(cursor
							.getColumnIndex("source_name")));
					// The column stores the flag as an integer: 1 reads as true, any other value
					// as false.
					al.setDownload_success(cursor
							.getInt(cursor.getColumnIndex("download_success")) == 1);
					al.setTotal_len(cursor.getLong(cursor
							.getColumnIndex("total_len")));
					al.setDownload_len(cursor.getLong(cursor
							.getColumnIndex("download_len")));
					lists.add(al);
				}
			}
		}
		// The rows are already read into new objects, so closing the cursor and database here
		// leaves the list usable.
		cursor.close();
		db.close();
	}

	public void queryPlayHistory(ArrayList<ArticlePlayHistoty> lists,
			String tableName, String selection, String[] selectionArgs,
			String orderBys) {
		lists.clear();
		SQLiteDatabase db = dataBase.getWritableDatabase();
		Cursor cursor = db.query(tableName, null, selection, selectionArgs,
				null, null, orderBys);
		if (cursor != null) {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ArticlePlayHistoty al = new ArticlePlayHistoty();
					al.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					al.setArticletext(cursor.getString(cursor
							.getColumnIndex("articletext")));
					al.setLocalpath(cursor.getString(cursor
							.getColumnIndex("localpath")));
					al.setOriginalurl(cursor.getString(cursor
							.getColumnIndex("originalurl")));
					al.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					al.setSourceName(cursor.getString(cursor
							.getColumnIndex("source_name")));
					// Unlike the media query, history rows carry playurl and playlen instead of
					// download state.
					al.setPlayurl(cursor.getString(cursor
							.getColumnIndex("playurl")));
					al.setPlayLen(cursor.getLong(cursor
							.getColumnIndex("playlen")));
					lists.add(al);
				}
			}
		}
		cursor.close();
		db.close();
	}

	public void delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dataBase.getWritableDatabase();
		db.delete(tableName, whereClause, whereArgs);
	}
}
