/*
 * Wraps the app's SQLite database, reached through RadioDataBase, with insert, update, delete and
 * two list queries. A synchronized changeData picks one of them by an operation code. The query
 * methods empty the caller's list and refill it with one model object per row, reading columns by
 * name, then close the cursor and the database. Insert, update and delete open the writable
 * database and leave it open. Only calls made through changeData are serialized; calling the
 * public methods directly skips that lock.
 */
package evratix.android.radio.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.datamodel.ArticlePlayHistoty;

import java.util.ArrayList;

public class DBUtil {

	/**
	 * Operation codes for changeData.
	 */
	public static final int INSESRT = 0;	
	public static final int UPDATE = 1;	
	public static final int DELETE = 2;
	public static final int QUERY_LOCAL_ARTICLE = 3;
	public static final int QUERY_PLAY_HISTORY = 4;
	
	public static final String TABLE_NAME_PLAY_HISTORY = "play_history";
	public static final String TABLE_NAME_RADIO = "download_media";
	
	private RadioDataBase dataBase;
	
	public DBUtil(Context context) {
		dataBase = new RadioDataBase(context);
	}
	
	/**
	 *  table 表名
	 */
	/**
	 * type为INSESRT時需填ContentValues,UPDATE需填whereClause與whereArgs
	 * type為DELETE時需填whereClause與whereArgs
	 * @param type
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	public synchronized void changeData(ArrayList lists,int type,String table,ContentValues values,String whereClause,String[] whereArgs,String orderBy) {
		// Which arguments matter depends on type: values for insert and update, whereClause and
		// whereArgs for update, delete and both queries, lists and orderBy only for the queries.
		// An unmatched type does nothing.
		switch(type){
		
		case INSESRT:
			insert(table, values);		
		break;
		
		case UPDATE:
			update(table, values, whereClause, whereArgs);
		break;
		
		case DELETE:
			delete(table,whereClause,whereArgs);
		break;
		
		case QUERY_LOCAL_ARTICLE:
			queryLocalArticle(lists,table,whereClause,whereArgs,orderBy);
		break;
		
		case QUERY_PLAY_HISTORY:
			queryPlayHistory(lists,table,whereClause,whereArgs,orderBy);
		break;
		
		}
	}
	
	public void insert(String table, ContentValues values) {
		SQLiteDatabase sqLiteDatabase = dataBase.getWritableDatabase();
		sqLiteDatabase.insert(table, null, values);
	}
	
	public void update(String table,ContentValues values,String whereClause,String[] whereArgs) {
		SQLiteDatabase sqLiteDatabase = dataBase.getWritableDatabase();
		sqLiteDatabase.update(table,values,whereClause,whereArgs);
	}
	
	/**
	 * Results come back through lists, which is cleared first, so a query matching no rows leaves
	 * it empty.
	 */
	public void queryLocalArticle(ArrayList<ArticleLocal> lists,String table,String selection, String[] selectionArgs, String orderBy) {
		lists.clear();
		SQLiteDatabase sqLiteDatabase = dataBase.getWritableDatabase();			
		Cursor cursor = sqLiteDatabase.query(table, null, selection, selectionArgs, null, null, orderBy);
		if(cursor != null && cursor.getCount() > 0) {
			while(cursor.moveToNext()){			
				ArticleLocal articleLocal = new ArticleLocal();							
				articleLocal.set_id(cursor.getInt(cursor.getColumnIndex("_id")));			
				articleLocal.setArticletext(cursor.getString(cursor.getColumnIndex("articletext")));
				articleLocal.setLocalpath(cursor.getString(cursor.getColumnIndex("localpath")));
				articleLocal.setOriginalurl(cursor.getString(cursor.getColumnIndex("originalurl")));
				articleLocal.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				articleLocal.setSourceName(cursor.getString(cursor.getColumnIndex("source_name")));
				// The flag is stored as an integer, and only 1 reads as true.
				articleLocal.setDownload_success(cursor.getInt(cursor.getColumnIndex("download_success")) == 1 ? true : false);
				articleLocal.setTotal_len(cursor.getLong(cursor.getColumnIndex("total_len")));
				articleLocal.setDownload_len(cursor.getLong(cursor.getColumnIndex("download_len")));
				lists.add(articleLocal);
			}
		}		
		// These closes run only when every row was read without an exception.
		cursor.close();
		// SQLiteOpenHelper reopens the database on the next getWritableDatabase call.
		sqLiteDatabase.close();
	}
	
	/**
	 * Like queryLocalArticle, but reads play-history rows, with playurl and playlen in place of
	 * the download columns. An exception while reading rows is swallowed, leaving lists with the
	 * rows read so far, and the finally block closes the cursor and the database on every path.
	 */
	public void queryPlayHistory(ArrayList<ArticlePlayHistoty> lists,String table,String selection, String[] selectionArgs, String orderBy)
	{
		lists.clear();
		SQLiteDatabase sqLiteDatabase = dataBase.getWritableDatabase();			
		Cursor cursor = sqLiteDatabase.query(table, null, selection, selectionArgs, null, null, orderBy);
		try{
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()){			
					ArticlePlayHistoty articleLocal = new ArticlePlayHistoty();							
					articleLocal.set_id(cursor.getInt(cursor.getColumnIndex("_id")));			
					articleLocal.setArticletext(cursor.getString(cursor.getColumnIndex("articletext")));
					articleLocal.setLocalpath(cursor.getString(cursor.getColumnIndex("localpath")));
					articleLocal.setOriginalurl(cursor.getString(cursor.getColumnIndex("originalurl")));
					articleLocal.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					articleLocal.setSourceName(cursor.getString(cursor.getColumnIndex("source_name")));
					articleLocal.setPlayurl(cursor.getString(cursor.getColumnIndex("playurl")));
					articleLocal.setPlayLen(cursor.getLong(cursor.getColumnIndex("playlen")));
					lists.add(articleLocal);
				}
			}
		}
		catch(Exception ex){
			
		}
		finally{
			cursor.close();
			sqLiteDatabase.close();
		}
		
	}
	
	public void delete(String table,String whereClause,String[] whereArgs) {
		SQLiteDatabase sqLiteDatabase = dataBase.getWritableDatabase();
		sqLiteDatabase.delete(table,whereClause,whereArgs);
	}
}
