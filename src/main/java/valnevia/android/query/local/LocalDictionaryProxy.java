/*
 * Wraps a bundled SQLite dictionary that is copied from a raw resource into external storage, plus
 * an optional downloaded dictionary used only by the enhanced lookup. The constructor copies the
 * bundled file, or replaces it when its version row is below the minimum, opens it, and then tries
 * the downloaded file. Both handles and the dbOpened flag are static, so every instance and
 * getInstance share them. Query methods call waitForDB first, decode BLOB columns as UTF-8, and
 * escape single quotes when they build SQL by concatenation. Autosuggest lists come from prefix
 * LIKE queries, optionally reordered by the freq column and then by an exact match.
 */
package valnevia.android.query.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import evratix.android.utility.ExternalStorageUtility;

import valnevia.android.query.ApplicationContextProvider;
import valnevia.android.query.R;
import valnevia.android.query.schema.HW;
import valnevia.android.query.utility.StorageUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LocalDictionaryProxy {

    /**
     * Lowest supported database file version; older files are replaced
     */
    private static final int MIN_SUPPORTED_DB_FILE_VERSION = 3600;

    private static LocalDictionaryProxy locDictionaryDB = null;

    /**
     * Main dictionary handle, reassigned by every constructor run; it stays null if
     * copyAndOpenDatabase hits an exception before opening.
     */
    private static SQLiteDatabase db = null;
    /**
     * Handle to the downloaded dictionary; it is only read when isEnhancedDictAvailable is true.
     */
    private static SQLiteDatabase enhancedDB = null;
    /**
     * Set to true only after the main file has been opened with an acceptable version; waitForDB
     * polls it, and closeDB does not clear it.
     */
    private static boolean dbOpened = false;
    private static Context mContext = null;
    private static boolean isEnhancedDictAvailable = false;
    /**
     * File name placed under StorageUtility.getExternalStorageDir(), both when copying and when
     * deleting a broken copy.
     */
    private String dbFileName = "default.db";

    public LocalDictionaryProxy()
    {
        mContext = ApplicationContextProvider.getContext();

        // The copy must finish before any query, because every query method reads the static db
        // set here.
        db = copyAndOpenDatabase();
        
        loadEnhancedDB();
    }

    /**
     * Singleton pattern
     */
    public static LocalDictionaryProxy getInstance()
    {
        if (null == locDictionaryDB)
        {
            locDictionaryDB = new LocalDictionaryProxy();
        }

        return locDictionaryDB;
    }

    /**
     * Drops only the singleton reference, so the next getInstance runs the constructor again and
     * replaces the static db handle; an already open enhancedDB is kept.
     */
    public static void resetInstance()
    {
        locDictionaryDB = null;
    }

    /**
     * Copy the default database from raw into the storage directory if it is
     * missing or outdated, then open the db file
     * 
     * @return The sqlitedatabase that opened
     */
    private SQLiteDatabase copyAndOpenDatabase()
    {

        SQLiteDatabase dbRes = null;

        File dbFile = null;
        try
        {
            dbFile = new File(StorageUtility.getExternalStorageDir()
                    + File.separator + dbFileName);
            // First run: no file yet, so the bundled dictionary is written out before it is
            // opened.
            if (!dbFile.exists())
            {
                copyDB(R.raw.defaultdict, dbFile);

                if (dbRes == null || !dbRes.isOpen())
                {
                    dbRes = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                }

                dbOpened = true;
            }
            else
            {
                if (dbRes == null || !dbRes.isOpen())
                {
                    dbRes = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                }

                // getDBFileVersion returns 0 when the version row is missing, so such a file is
                // always replaced. Example: a stored 3500 is below 3600, so the file is closed,
                // deleted and copied again.
                if (getDBFileVersion(dbRes) >= MIN_SUPPORTED_DB_FILE_VERSION)
                {
                    dbOpened = true;
                }
                else
                {
                    dbRes.close();

                    // If the delete fails, no copy is made and dbOpened stays false.
                    if (dbFile.delete())
                    {
                        copyDB(R.raw.defaultdict, dbFile);

                        if (dbRes == null || !dbRes.isOpen())
                        {
                            dbRes = SQLiteDatabase.openOrCreateDatabase(dbFile,
                                    null);
                        }

                        dbOpened = true;
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Any exception, including a NumberFormatException from an unparsable version string,
            // deletes the file so the next start copies a fresh one; the caller gets whatever
            // dbRes held at that point.
            try
            {
                dbFile = new File(StorageUtility.getExternalStorageDir()
                        + File.separator + dbFileName);
                dbFile.delete();
            }
            catch (Exception ex)
            {
            }

            e.printStackTrace();
        }

        return dbRes;
    }
    
    /**
     * Opens the downloaded dictionary only if it exists as a regular file and is not already open;
     * any exception is swallowed and leaves isEnhancedDictAvailable false.
     */
    private void loadEnhancedDB()
    {
        try
        {
            File downloadedSDDict = new File(
                    ExternalStorageUtility.getExternalLocalDictionaryStorageDirectory(), 
                    ExternalStorageUtility.defaultDownloadedDictionaryName);
            if (downloadedSDDict.exists() && !downloadedSDDict.isDirectory() && (enhancedDB == null || !enhancedDB.isOpen()))
            {
                enhancedDB = SQLiteDatabase.openOrCreateDatabase(downloadedSDDict, null);
                isEnhancedDictAvailable = true;
            }
        }
        catch (Exception e)
        {
            
        }
    }

    /**
     * Copy database file (dict schema) to the target file
     * 
     * 
     * @param raw
     *            Dict schema file in raw folder
     * @param dbFile
     *            target file path
     */
    private void copyDB(int raw, File dbFile)
    {
        // Streams the raw resource into dbFile in 1 MiB chunks until read returns 0 or -1; I/O
        // errors are only printed, so a partial file may remain.
        InputStream inputStream = mContext.getResources().openRawResource(raw);

        try
        {

            FileOutputStream fos = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024 * 1024];
            int count = 0;

            while ((count = inputStream.read(buffer)) > 0)
            {
                fos.write(buffer, 0, count);
            }

            fos.close();
            inputStream.close();

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 on failure; the table name comes from
     * the caller.
     */
    public long insertDict(String word, String values, String table)
    {
        waitForDB();

        ContentValues contentValues = new ContentValues();
        contentValues.put("word", word);
        contentValues.put("Defi", values);
        return db.insert(table, null, contentValues);
    }

    /**
     * Bound parameter, so quotes in word need no escaping; returns the number of rows deleted.
     */
    public int deleteDict(String word, String table)
    {
        waitForDB();

        return db.delete(table, " word = ?", new String[]
        {
            word
        });
    }

    /**
     * Changes only the Defi column of rows whose word matches, and returns the number of rows
     * changed.
     */
    public int updateDict(String word, String values, String table)
    {
        waitForDB();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Defi", values);
        return db.update(table, contentValues, " word = ?", new String[]
        {
            word
        });
    }

    /**
     * The caller's SQL must yield at least two BLOB columns; each row becomes "first##second"
     * after trimming, for example "apple##n. fruit".
     */
    public ArrayList<String> select(String sql)
    {
        waitForDB();

        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = db.rawQuery(sql, null);
        try
        {
            while (cursor.moveToNext())
            {

                result.add(new String(cursor.getBlob(0), "UTF-8").trim() + "##"
                        + new String(cursor.getBlob(1), "UTF-8").trim());

            }
        }
        catch (UnsupportedEncodingException e)
        {

        }
        finally
        {
            cursor.close();
        }
        return result;
    }

    /**
     * Takes the first reorderNum prefix matches, keeps the itemNum most frequent, then brings the
     * queried word to the front. Returns null only for a null or blank word. Example: "app", 50,
     * 10 looks at up to 50 rows starting with "app" and keeps the top 10 by freq.
     */
    public ArrayList<Pair<String, String>> getAutoSugArrayList(String word,
            int reorderNum, int itemNum)
    {
        ArrayList<Pair<String, String>> result = null;
        String sql = generateSQLForAutoList(word, reorderNum, itemNum);
        if (sql != null)
        {
            result = selectWordAndDefi(sql);
        }
        if (result == null)
        {
            return result;
        }

        // move the exact match to list head;
        int index = -1;
        for (int i = 0; i < result.size(); i++)
        {
            // Keeps the last matching index, so with duplicate rows for the word, the later one is
            // the one moved to the front.
            if (result.get(i).first.equals(word))
            {
                index = i;
            }
        }
        if (index != -1)
        {
            Pair<String, String> exactPair = result.get(index);
            result.remove(index);
            result.add(0, exactPair);
        }
        else
        { // otherwise look up the quick definition of the word itself
            // When the word is not among the top rows, its own quick definition is prepended, so
            // the list can hold itemNum + 1 entries.
            String quickDefi = selectQuickDefi(word);
            if (quickDefi != "")
            {
                Pair<String, String> exactPair = new Pair<String, String>(word,
                        quickDefi);
                result.add(0, exactPair);
            }
        }

        return result;
    }

    /**
     * Returns the first itemNum prefix matches in table order, without frequency sorting or
     * exact-match handling; null for a blank word.
     */
    public ArrayList<Pair<String, String>> getAutoSugArrayList(String word,
            int itemNum)
    {
        ArrayList<Pair<String, String>> result = null;
        String sql = generateSQLForAutoList(word, itemNum);
        if (sql != null)
        {
            result = selectWordAndDefi(sql);
        }

        return result;
    }

    private int getDBFileVersion(SQLiteDatabase dbres)
    {
        // The version is kept as a pseudo-word row whose autoSugg column holds the number as text.
        String sql = "select word, autoSugg from Dict where word = '$VersionNumber$'";
        Cursor cursor = dbres.rawQuery(sql, null);

        try
        {
            if (cursor.moveToNext())
            {
                String VersionString = new String(cursor.getBlob(1), "UTF-8");
                return Integer.parseInt(VersionString.trim());
            }

        }
        catch (UnsupportedEncodingException e)
        {

        }
        finally
        {
            cursor.close();
        }

        return 0;
    }

    /**
     * Rows whose autoSugg is blank are skipped; both the word and the definition are trimmed
     * before they are paired.
     */
    private ArrayList<Pair<String, String>> selectWordAndDefi(String sql)
    {
        waitForDB();

        ArrayList<Pair<String, String>> results = new ArrayList<Pair<String, String>>();
        Cursor cursor = db.rawQuery(sql, null);
        try
        {
            while (cursor.moveToNext())
            {
                String quickDefi = new String(cursor.getBlob(1), "UTF-8");
                if (quickDefi != null && !quickDefi.trim().isEmpty())
                {
                    results.add(new Pair<String, String>(new String(
                            cursor.getBlob(0), "UTF-8").trim(), quickDefi
                            .trim()));
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {

        }
        finally
        {
            cursor.close();
        }
        return results;
    }
    
	/**
	 * Matches word anywhere inside the autoSugg text, takes the first 100 hits and returns the 10
	 * most frequent. The value is bound, so % and _ typed by the user still act as LIKE wildcards.
	 * Values are not trimmed.
	 */
	public ArrayList<HW> selectRelativeWords(String word) {
		waitForDB();

		ArrayList<HW> result = new ArrayList<HW>();
		String queryString = "select word,autoSugg from (select word, autoSugg, freq from Dict where autosugg like ? " + 
							"limit 0,100 )t order by freq desc limit 0,10";
		Cursor cursor = db.rawQuery(queryString, new String[] { "%" + word + "%" });
		try {
			while (cursor.moveToNext()) {
				byte[] tempBytes = cursor.getBlob(0);
				byte[] tempDefi = cursor.getBlob(1);
				try {
					HW hw = new HW();
					hw.setValue(new String(tempBytes, "UTF-8"));
					hw.setDefinition(new String(tempDefi, "UTF-8"));
					result.add(hw);
				} catch (UnsupportedEncodingException e) {
					result.add(null);
				}
			}
		} catch (SQLiteException e) {

		}finally{
			cursor.close();
		}
		return result;
	}

    /**
     * Returns the first matching autoSugg value minus its last character, for example 5 characters
     * in and 4 out. It returns an empty string when there is no row or the value is null or empty.
     */
    public String selectQuickDefi(String word)
    {

        waitForDB();

        ArrayList<String> result = new ArrayList<String>();

        // need replace ' with '' in SQL
        word = word.trim();
        word = word.replace("'", "''");

        Cursor cursor = null;
        try
        {

            cursor = db.rawQuery("select " + "autoSugg" + " from " + "Dict"
                    + " where word = " + "'" + word + "'", null);

            while (cursor.moveToNext())
            {
                byte[] tempBytes = cursor.getBlob(0);
                try
                {
                    result.add(new String(tempBytes, "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    result.add(null);
                }
            }

            // drop the last character of the first match
            String processedString = "";
            if (result != null && result.size() > 0)
            {
                String str = result.get(0);
                if (str == null || str.isEmpty())
                    return "";
                processedString = str.substring(0, str.length() - 1);
            }

            return processedString;

        }
        catch (SQLiteException e)
        {

        }
        finally
        {
            cursor.close();
        }

        return "";

    }

    /**
     * Same lookup and last-character trim as selectQuickDefi, but it reads the Defi column instead
     * of autoSugg.
     */
    public String selectWord(String word)
    {

        waitForDB();

        ArrayList<String> result = new ArrayList<String>();

        // need replace ' with '' in SQL
        word = word.trim();
        word = word.replace("'", "''");

        Cursor cursor = db.rawQuery("select " + "Defi" + " from " + "Dict"
                + " where word = " + "'" + word + "'", null);
        try
        {
            while (cursor.moveToNext())
            {
                byte[] tempBytes = cursor.getBlob(0);
                try
                {
                    result.add(new String(tempBytes, "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    result.add(null);
                }
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            cursor.close();
        }

        // drop the last character of the first match
        String processedString = "";
        if (result != null && result.size() > 0)
        {
            String str = result.get(0);
            processedString = str.substring(0, str.length() - 1);
        }

        return processedString;

    }

    public boolean hasWordInDB(String word)
    {
        waitForDB();

        return (selectWord(word) != "");

    }

    /**
     * Runs the statement on the main database; SQL errors propagate to the caller.
     */
    public void execSQL(String sql)
    {
        waitForDB();

        db.execSQL(sql);
    }

    /**
     * Closes only the main handle; enhancedDB stays open, and dbOpened stays true, so later calls
     * do not wait.
     */
    public void closeDB()
    {
        if (null != db && db.isOpen())
        {
            db.close();
        }
    }

    public String generateSQL(String word)
    {
        String sql = null;
        // The null/empty check runs before trim, so a whitespace-only word still produces a query
        // for word = ''.
        if (null != word && !word.isEmpty())
        {
            word = word.trim();
            word = word.replace("'", "''"); // escape single quotes
            sql = "select * from Dict where word = '" + word + "'";
        }
        return sql;
    }

    /**
     * Example: word "o'k", reorderNum 50, yieldNum 10 gives select * from (select word, autoSugg,
     * freq from Dict where word like 'o''k%' limit 0,50) t order by freq desc limit 0,10.
     */
    private String generateSQLForAutoList(String word, int reorderNum,
            int yieldNum)
    {
        String sql = null;
        if (null != word && !word.trim().isEmpty())
        {
            word = word.trim();
            word = word.replace("'", "''"); // escape single quotes
            sql = "select * from (select word, autoSugg, freq from Dict where word like '"
                    + word
                    + "%' limit 0,"
                    + reorderNum
                    + ") t order by freq desc limit 0,"
                    + yieldNum;
        }
        return sql;
    }

    private String generateSQLForAutoList(String word, int yieldNum)
    {
        String sql = null;
        if (null != word && !word.trim().isEmpty())
        {
            word = word.trim();
            word = word.replace("'", "''"); // escape single quotes
            sql = "select word, autoSugg from Dict where word like '" + word
                    + "%' limit 0," + yieldNum;
        }
        return sql;
    }

    /**
     * Waits at most 100 × 10 ms, about one second, for dbOpened, then lets the query run anyway.
     * wait() requires holding the monitor of LocalDictionaryProxy.class.
     */
    private void waitForDB()
    {
        // it should wait until the database is opened in case of that the first
        // query
        // occured before db open.
        int counter = 0;

        synchronized (LocalDictionaryProxy.class)
        {
            while (!dbOpened && counter < 100)
            {
                // The counter rises before each wait, so interrupted waits also count toward the
                // 100-try limit.
                counter++;
                try
                {
                    LocalDictionaryProxy.class.wait(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

        }

    }
    
    /**
     * Returns an empty string when no downloaded dictionary was opened; otherwise it runs the
     * selectWord lookup and trim against enhancedDB.
     */
    public String selectWordFromEnhancedDB(String word)
    {
        if (!isEnhancedDictAvailable)
        {
            return "";
        }
        //need replace ' with '' in SQL
        ArrayList<String> result = new ArrayList<String>();
        word = word.trim();
		word = word.replace("'", "''");
		
		Cursor cursor = enhancedDB.rawQuery("select "+"Defi"+" from "+"Dict"+" where word = "+"'" + word + "'", null);
        try
        {			
	        while(cursor.moveToNext())
	        {
	        	byte[] tempBytes = cursor.getBlob(0);
	    		try
	    		{
	    			result.add(new String(tempBytes, "UTF-8"));
	    		}
	    		catch (UnsupportedEncodingException e)
	    		{
	    			result.add(null);
	    		}
	        }   
		}
        catch (Exception e)
		{
			
		}		
		finally
		{
	        cursor.close();
		}
        
        String processedString = "";
        if (result != null && result.size() > 0)
        {
            String str = result.get(0);
            processedString = str.substring(0,str.length() - 1);
        }
        
        return processedString;
    }

}
