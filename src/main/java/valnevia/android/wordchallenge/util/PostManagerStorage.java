/*
 * Persists pending POST bodies in one SQLite table with an autoincrement id and a text column.
 * PostManager adds bodies through addRequest, takes one with getNextRequest, and removes it by id
 * after a successful send. getNextRequest always reads the row with the highest id, so the newest
 * queued body is tried first. An empty table or a read error is reported as id -1.
 */
package valnevia.android.wordchallenge.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PostManagerStorage extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wcresult.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "wcresult";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_TITLE = "postData";

	/**
	 * Holds the cursor from the last getNextRequest call; it is closed at the start of the next
	 * call, so the newest cursor stays open between calls.
	 */
	private Cursor mCursor;

	public class IdValuePair {
		public int Id;
		public String Value;
		
		public IdValuePair(int id, String value) {
			Id=id;
			Value=value;
		}
	}
	
	public PostManagerStorage(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void addRequest(String postData) {
		insert(postData);
	}
	
	public IdValuePair getNextRequest() {
		IdValuePair toReturn;
		try {
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = select();
			// Example: with rows 3, 7 and 9 queued, the descending order puts row 9 first. Column
			// 0 is _id and column 1 is postData, matching the order in which onCreate declares
			// them.
			toReturn = mCursor.moveToNext() ? 
					new IdValuePair(mCursor.getInt(0), mCursor.getString(1))
					: new IdValuePair(-1, "");
		}
		catch(Exception ex) {
			// A database error yields the same -1 marker as an empty table, so callers cannot tell
			// the two apart.
			toReturn = new IdValuePair(-1, "");
		}
		
		return toReturn;
	}
	
	public void deleteRequest(int id) {
		delete(id);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
	    String sql = "Create table "+ TABLE_NAME +
                "(" + FIELD_ID + " integer primary key autoincrement," +
                      FIELD_TITLE + " text" +
                ");";
	    db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	    String sql = " DROP\u3000TABLE IF EXISTS " + TABLE_NAME;
	    db.execSQL(sql);
	    onCreate(db);
	}

	//查询
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
	    // Null columns select every column; the descending id order is what makes getNextRequest
	    // return the newest row.
	    Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " _id desc");
	    return cursor;
	}

	// 增加
	public long insert(String postData){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TITLE, postData);
		// Returns the new row id, or -1 when SQLite rejects the insert.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	// 删除
	public void delete(int id){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue ={ Integer.toString(id) };
		// Deleting an id that is no longer present removes nothing and does not throw.
		db.delete(TABLE_NAME, where, whereValue);
	}

	// 改
	public void update(int id, String postData){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_TITLE, postData);
		db.update(TABLE_NAME,  cv, where, whereValue);
	}
}
