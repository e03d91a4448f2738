/*
 * Keeps a local SQLite queue of result payloads, stored as text rows with an autoincrement id.
 * Callers add a payload with queueResult, read one row with getFirstPending, and remove it by id
 * once it has been handled; the row id links the read to the delete. The cursor used for reading
 * lives in a field and is closed before getFirstPending returns.
 */
package evratix.android.module.wordchallenge.badge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResultDatabase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "wcresult.db";
	private static final String TABLE_NAME = "wcresult";
	public static final String ID_COLUMN = "_id";
	public static final String POST_DATA_COLUMN = "postData";

	public class PendingResult {
		public int rowId;
		public String payload;
		
		public PendingResult (int rowId, String payload) {
			this.rowId = rowId;
			this.payload = payload;
		}
	}
	
	public ResultDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public void queueResult(String jsonPayload) {
		insertResult(jsonPayload);
	}
	
	/**
	 * Because queryAll sorts by id descending, this returns the most recently queued row. An empty
	 * table or any exception yields rowId -1 with an empty payload, which callers test for.
	 */
	public PendingResult getFirstPending () {
		try {
			cursor = queryAll();
			if (cursor.moveToNext()) {
				// Index 0 is _id and index 1 is postData, because the query asks for all columns
				// in their creation order.
				return new PendingResult(cursor.getInt(0), cursor.getString(1));
			}
			else
			{
				return new PendingResult(-1, "");
			}
		} catch (Exception e) {
			return new PendingResult(-1, "");
		} finally {
			cursor.close();
		}
	}
	
	public void removeResult(int rowId)
	{
		deleteById(rowId);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table " + TABLE_NAME + "("
						+ ID_COLUMN + " integer primary key autoincrement,"
						+ POST_DATA_COLUMN + " text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(" DROP　TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}
	
	public Cursor queryAll() {
	    SQLiteDatabase db = getReadableDatabase();
	    String order = " " + ID_COLUMN + " desc";   //sort data by ID DESC.
	    
	    return db.query(TABLE_NAME, null, null, null, null, null, order);
	} 

	public long insertResult(String name) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(POST_DATA_COLUMN, name);
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Deleting an id that no longer exists removes nothing and raises no error.
	 */
	public void deleteById(int schedId) {
	    getWritableDatabase()
	    .delete(TABLE_NAME, ID_COLUMN + "=?", new String[] { 
	    		Integer.toString(schedId) });
	}

	public void updateResult(int schedId, String name) {
	    SQLiteDatabase db = getWritableDatabase();
	    String where = ID_COLUMN + "=?";
	    String[] whereValue = { Integer.toString(schedId) };
	    ContentValues values = new ContentValues();
	    values.put(POST_DATA_COLUMN, name);
	    db.update(TABLE_NAME, values, where, whereValue);
	}
	
	private  Cursor cursor;
}
