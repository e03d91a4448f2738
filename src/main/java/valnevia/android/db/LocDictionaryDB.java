/*
 * Gives one shared access point to the word dictionary stored in SQLite. A database file in the
 * download folder is opened if one is found; otherwise the bundled copy is opened. Every query
 * method first calls waitForDB and then openDB, so the first query opens the database on demand.
 * The connection and the dbOpened flag are static, so every caller shares them. Results come back
 * as strings, either "word##definition" pairs or raw definitions.
 */
package valnevia.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.parser.LocParser;
import valnevia.android.util.ExtraSettingUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LocDictionaryDB extends AbstractDB {
	private static LocDictionaryDB locDictionaryDB = null;
	private static SQLiteDatabase db;
	private static boolean dbOpened = false;
	private String dictName = null;
	private Context mContext = null;
	
	private LocDictionaryDB(Context context) {
		super(context);
		mContext = context;
		dictName = getBigOfflineDict();
	}
	
	/**
	 * Only the first call builds the instance, so later calls reuse the context passed that first
	 * time.
	 */
	public static LocDictionaryDB getLocDictionaryDB(Context context){
		if (locDictionaryDB == null)
			locDictionaryDB = new LocDictionaryDB(context);
		return locDictionaryDB;
	}
	private static final String DownloadFileDir = "/data/evratix.android.activity/dict";
	/**
	 * Does nothing while a connection is already open. A downloaded dictionary file is tried
	 * first, and the bundled copy is the fallback. The "databaseInUse" setting records which one
	 * is open: an empty value for the bundled copy, a fixed value for the downloaded file. Returns
	 * true whenever a database object exists.
	 */
	public boolean openDB(){
		if (db == null || !db.isOpen()) {
			
			ExtraSettingUtil settingUtil = new ExtraSettingUtil(mContext);
			if (dictName != null && !dictName.isEmpty() && new File(dictName).exists()){
				db = SQLiteDatabase.openOrCreateDatabase(dictName,null);
			}
			if (db == null || !db.isOpen()) {
				db = copyAndOpenDatabase("wordlist100k.db", "/data/data/evratix.android.activity", R.raw.wordlist60k);
				settingUtil.putSettingValue("databaseInUse", "");
			}
			else 
				settingUtil.putSettingValue("databaseInUse", "2002");
			dbOpened = true;
		}
		return db == null ? false : true;
	}
	/**
	 * Switches the shared connection to the given file and stores the given guid as the dictionary
	 * in use. An empty or null path returns false and leaves the current connection as it is.
	 */
	public boolean openDB(String databasePath, String guid, Context context){
		if (databasePath == null || databasePath.isEmpty()) 
			return false;
		db.close();
		Log.i("openDB", databasePath);
		db = SQLiteDatabase.openOrCreateDatabase(databasePath,null);
		dbOpened = true;
		if (db != null){
			ExtraSettingUtil settingUtil = new ExtraSettingUtil(context);
			settingUtil.putSettingValue("databaseInUse", guid);
			return true;
		}
		else
			return false;
	}
	
	@Override
	public long insertDict(String word, String defi, String header) { 
		waitForDB();
		if (!openDB()){
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("word", word);
		cv.put("Defi", defi);	
		return db.insert(header, null, cv); //return new row or -1
	}
	
	@Override
	public int deleteDict(String word, String table) {
		waitForDB();
		if (!openDB()){
			return -1;
		}
        return db.delete(table, " word = ?", new String[]{word});
	}
	
	@Override
	public int updateDict(String word, String defi, String table) {
		waitForDB();
		if (!openDB()){
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("Defi", defi);
		return db.update(table, cv, " word = ?", new String[]{word});
	}
	
	@Override
	public ArrayList<String> select(String sql){
		waitForDB();
		if (!openDB()){
			return null;
		}
		ArrayList<String> ssRes = new ArrayList<String>();
	
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			try {
				String word = new String(cursor.getBlob(0), "UTF-8").trim();
				String defi = new String(cursor.getBlob(1), "UTF-8").trim();
				ssRes.add(word+"##"+defi);
			} catch (UnsupportedEncodingException e) {
				continue;
			}
		}
		cursor.close();
		return ssRes;
	}
	
	public ArrayList<String> getAutoSugArrayList(String currentKey, int numberOfItems){
		ArrayList<String> res = null;
		String sql = generateSQLForAutoList(currentKey, numberOfItems);
		if (null != sql){
			res = selectWordAndDefi(sql);
		}
		return res;
	}
	
	/**
	 * Parses each definition with LocParser and keeps only rows whose quick definition is not
	 * blank. The result is "word##quick definition".
	 */
	private ArrayList<String> selectWordAndDefi(String sql){
		waitForDB();
		ArrayList<String> ssRes = new ArrayList<String>();
		if(openDB()){
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				try {
					String defiTotal = new String(cursor.getBlob(1), "UTF-8").trim();
					String quickDefi = LocParser.getLocFromXML(defiTotal).getQuickDefi();
					if (quickDefi != null && !quickDefi.trim().isEmpty()){
						String word = new String(cursor.getBlob(0), "UTF-8").trim();
						ssRes.add(word+"##"+quickDefi.trim());
					}
				} catch (UnsupportedEncodingException e) {
					continue;
				}
			}
			cursor.close();
			return ssRes;
		}
		return null;
	}
	
	/**
	 * The argument is a single word, not a SQL statement. It is trimmed and its single quotes are
	 * doubled, so O'Neil is matched as 'O''Neil'. Each matching Defi row adds one string; a row
	 * that cannot be decoded adds null.
	 */
	public ArrayList<String> selectWord(String sql) {
		waitForDB();
		ArrayList<String> ssRes = new ArrayList<String>();
		if (openDB()){
			sql = sql.trim().replace("'", "''");
			Cursor cursor = db.rawQuery("select Defi from Dict" 
					+ " where word = "
				        		+"'"+sql+"'", null);
			while(cursor.moveToNext()){
				byte[] arr = cursor.getBlob(0);
				try {
					ssRes.add(new String(arr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					ssRes.add(null);
					continue;
				}
			}
			cursor.close();
			return ssRes;
		}
		return null;
	}
	
	public boolean hasWordInDB(String word) {
		waitForDB();
		openDB();
		ArrayList<String> ssRes = selectWord(word);
		boolean ret = ssRes != null && ssRes.size() > 0;
		return ret;
	}
	
	@Override
	public void execSQL(String sql) {
		waitForDB();
		if (openDB()){
			db.execSQL(sql);
		}
	}
	
	@Override
	public void closeDB() {
		if (db != null && db.isOpen())
			db.close();
	}


	//generated exact WORD search sql clause
	public String generateSQL(String word){
		// A string made only of spaces passes this check, and after trimming it gives the clause
		// word = ''.
		if (word == null || word.isEmpty()){
			return null;
		}
		word = word.trim().replace("'", "''");
		String query="select * from Dict" + " where " + "word" + " = "+"'"+word+"'";
		return query;
	}
	
	/**
	 * For "ab" and 10, the query is: select word, defi from Dict where word like 'ab%' order by
	 * word limit 0,10. A null or blank key returns null.
	 */
	private String generateSQLForAutoList(String str, int length){
		if (str != null && !str.trim().isEmpty() ) {
			str = str.trim().replace("'", "''");
			String sql = "select word, defi from Dict" + " where " + "word" + " like "
	        		+"'"+str+"%' order by word limit 0," + length;
			return sql;
		} else {
			return null;
		}
	}
	
	/**
	 * Checks dbOpened every 10 ms, at most 100 times, so a caller is held back for about one
	 * second at most.
	 */
	private void waitForDB(){
		int count = 0;
		synchronized (locDictionaryDB) {
			while (!dbOpened && count < 100){
				count++;
				try {
					locDictionaryDB.wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null while MainActivity reports a download in progress. The folder on external
	 * storage is tried first, then the one under /data/data. The first ".db" file in listFiles
	 * order is returned.
	 */
	public String getBigOfflineDict(){
		if (MainActivity.activityInstance != null && MainActivity.activityInstance.isDownloading){
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DownloadFileDir);
		if (!dir.exists() || dir.isFile()){
			dir =  new File("/data/data" + DownloadFileDir);
		}
		if (!dir.exists() || dir.isFile())
			return null;
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		for (int i=0; i<files.length;i++){
			String filename = files[i].getAbsolutePath();
			if (filename.endsWith(".db"))
				return filename;
		}
		return null;
	}
	/**
	 * Searches again only when no name is stored yet, so a dictionary downloaded later is picked
	 * up.
	 */
	public String getDictName(){
		if (dictName == null || dictName.isEmpty())
			dictName = getBigOfflineDict();
		return dictName;
	}
	public void setDictName(String dictName){
		this.dictName = dictName;
	}
}
