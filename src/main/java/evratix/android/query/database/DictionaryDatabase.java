/*
 * Manages a lazily created singleton that wraps the bundled default dictionary, copied from the
 * raw resource defaultdict into the app data directory, and serves prefix suggestions and
 * single-word lookups from it. The constructor opens the file into the static db field and sets
 * the static initialized flag; queryPairs and getAutoSugg call ensureReady first, which polls that
 * flag. A copy is forced when the LocalDBVersion preference check says so, or when the file's
 * $VersionNumber$ row is below MIN_VERSION. Separate lookup methods open the downloaded offline
 * dictionaries for one call each, parse their XML with ResultParser2, and can merge the two
 * results.
 */
package evratix.android.query.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Pair;

import evratix.android.activity.R;
import evratix.android.module.offlineDownload.db.OfflineDownloadDao;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.query.AppContext;
import evratix.android.query.dictionary.AppDirs;
import evratix.android.query.parser.ResultParser2;
import evratix.android.query.schema.QueryResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DictionaryDatabase {
	private static DictionaryDatabase INSTANCE;
	private PreferenceStore store;
	/**
	 * context and db are static, so every newly constructed instance replaces the handle that all
	 * callers share.
	 */
	private static Context context;
	private static SQLiteDatabase db;
	/**
	 * A stored version read by readVersion below this, e.g. 3500, makes openDatabase delete and
	 * recopy the file.
	 */
	private static final int MIN_VERSION = 3600; //the oldest acceptable version
	/**
	 * Set only on the successful paths of openDatabase and polled by ensureReady; nothing in this
	 * class sets it back to false.
	 */
	private static boolean initialized = false;
	private String _dbFileName = "default.db";

	/**
	 * Passed to store.ensureMinimumValue; when that returns true, an existing copy is deleted and
	 * replaced from the raw resource.
	 */
	public int version = 3800;

	/**
	 * The constructor is public, so instances can be built outside getInstance, and each one
	 * reopens the database into the static db.
	 */
	public DictionaryDatabase() {
		context = AppContext.getContext();
		store = new PreferenceStore();
		db = openDatabase();
	}

	public static DictionaryDatabase getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DictionaryDatabase();
		}
		return INSTANCE;
	}

	/**
	 * The next getInstance builds a fresh instance, which runs openDatabase again.
	 */
	public static void resetInstance() {
		INSTANCE = null;
	}
	
	/**
	 * Handles three cases. If the file is missing, it is copied and opened with no version check.
	 * If it exists, it is opened and its version checked: 3600 or more is kept, while a lower
	 * value closes, deletes, recopies and reopens it. When the preference check requests a copy,
	 * the file is replaced first and then treated as existing, so its version is still checked.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase _database = null;
		try {
			// This runs before the existence test so that an outdated copy is already replaced
			// when the later branches look at the file.
			boolean copyRequired = store.ensureMinimumValue("LocalDBVersion", version);
			File dbFile = new File(AppDirs.getDataDir() + File.separator + _dbFileName);

			if (dbFile.exists() && copyRequired) {
				dbFile.delete();
				copyRawResource(R.raw.defaultdict, dbFile);
			}

			if (!dbFile.exists()) {
				copyRawResource(R.raw.defaultdict, dbFile);
				_database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				initialized = true;
				return _database;
			} else {
				_database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

				// readVersion returns 0 when there is no version row, which fails the MIN_VERSION
				// test and leads to a recopy.
				int dbVersion = readVersion(_database);
				if (dbVersion >= MIN_VERSION) {
					initialized = true;
					return _database;
				} else
					_database.close();

				if (dbFile.delete()) {
					copyRawResource(R.raw.defaultdict, dbFile);
					// _database was just closed, so isOpen is false here and the fresh copy is
					// always reopened.
					if (_database == null || !_database.isOpen()) {
						_database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
					}
					initialized = true;
					return _database;
				}
			}
		} catch (Exception e) {
			try {
				File dbFile = new File(AppDirs.getDataDir() + File.separator + _dbFileName);
				dbFile.delete();
			} catch (Exception e2) {

			}

			e.printStackTrace();
		}
		return _database;
	}

	/**
	 * Streams the resource in 1 MiB chunks until read reports no more bytes; errors are only
	 * printed, which can leave a partial file.
	 */
	private void copyRawResource(int resId, File file) {
		InputStream rawStream = context.getResources().openRawResource(resId);
		byte[] buffer = new byte[1024 * 1024];

		try {
			FileOutputStream outStream = new FileOutputStream(file);
			int byteRead;
			while ((byteRead = rawStream.read(buffer)) > 0)
				outStream.write(buffer, 0, byteRead);

			outStream.close();
			rawStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The SQL takes the first matchedLimit prefix matches, orders them by freq and keeps
	 * sortLimit. An exact match is then moved to the front, e.g. prefix run with [running, run,
	 * runner] becomes [run, running, runner]. When no exact match is present, prefix is prepended
	 * with its getAutoSugg value. A blank prefix returns an empty list.
	 */
	public ArrayList<Pair<String, String>> getSortedSuggestions(String prefix, int matchedLimit, int sortLimit) {
		String sql = buildSortedQuery(prefix, matchedLimit, sortLimit);
		ArrayList<Pair<String, String>> suggestions = null;

		if (sql != null)
			suggestions = queryPairs(sql);
		else
			return new ArrayList<Pair<String, String>>();

		int index = -1;
		// If several rows equal the prefix, index ends on the last of them, and only that one is
		// moved.
		for (int i = 0; i < suggestions.size(); i++)
			if (suggestions.get(i).first.equals(prefix))
				index = i;

		if (index != -1) {
			// Move the matched item to the top
			Pair<String, String> pair = suggestions.get(index);
			suggestions.remove(index);
			suggestions.add(0, pair);
		}

		else {
			String sugg;
			if ((sugg = getAutoSugg(prefix)) != "")
			// add the word to the first place if it is not there
			suggestions.add(0, new Pair<String, String>(prefix, sugg));

		}
		return suggestions;
	}

	/**
	 * Unlike getSortedSuggestions, this returns null, not an empty list, for a null or blank
	 * prefix, and it applies no frequency ordering.
	 */
	public ArrayList<Pair<String, String>> getSuggestions(String prefix, int limit) {
		String sql = buildPrefixQuery(prefix, limit);
		ArrayList<Pair<String, String>> suggestions = null;

		if (sql != null)
			suggestions = queryPairs(sql);

		return suggestions;
	}

	/**
	 * The version lives in a sentinel row whose word is $VersionNumber$; its autoSugg blob is
	 * decoded as UTF-8, trimmed and parsed. Only the first row is read.
	 */
	private int readVersion(SQLiteDatabase _database) {
		String sql = "select word, autoSugg from Dict where word = '$VersionNumber$'";
		Cursor cursor = _database.rawQuery(sql, null);
		int version = 0;
		try {
			while (cursor.moveToNext()) {
				byte[] temp = cursor.getBlob(1);
				try {
					version = Integer.parseInt((new String(temp, "UTF-8")).trim());
				} catch (UnsupportedEncodingException e) {
					;
				}
				break;
			}
		} finally {
			cursor.close();
		}

		return version;
	}

	/**
	 * Waits through ensureReady, then decodes column 0 as the word and column 1 as the suggestion,
	 * both trimmed; rows with a blank suggestion are dropped.
	 */
	private ArrayList<Pair<String, String>> queryPairs(String sql) {
		ensureReady();

		ArrayList<Pair<String, String>> words = new ArrayList<Pair<String, String>>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				String sugg = new String(cursor.getBlob(1), "UTF-8");
				if(sugg==null || sugg.trim().isEmpty())//this is the empty result
					continue;

				words.add(new Pair<String, String>(new String(cursor.getBlob(0), "UTF-8").trim(),sugg
						.trim()));
			}
		} catch (UnsupportedEncodingException e) {
			;
		} finally {
			cursor.close();
		}

		return words;
	}

	/**
	 * Returns the first matching row's autoSugg with its last character removed, so a stored value
	 * of five characters yields its first four. It returns an empty string when no row matches,
	 * the value is null or empty, db is null, or SQLite throws.
	 */
	public String getAutoSugg(String word) {
		ensureReady();

		ArrayList<String> extraSuggs = new ArrayList<String>();
		// Single quotes are doubled so the word stays inside the SQL literal, e.g. don't becomes
		// 'don''t'.
		String sql = "select autoSugg from Dict where word = '" + word.trim().replace("'", "''") + "'";
		if (db == null)
			return "";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					byte[] defiUtf8 = cursor.getBlob(0);
					try {
						extraSuggs.add(new String(defiUtf8, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						extraSuggs.add(null);
					}
				} while (cursor.moveToNext());
			}
			if (extraSuggs != null && extraSuggs.size() > 0) {
				String msgs = extraSuggs.get(0);
				if (msgs == null || msgs.isEmpty())
					return "";
				return (msgs.substring(0, msgs.length() - 1));
			}

			return "";
		} catch (SQLiteException e) {
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads the Defi column for the trimmed word and returns the first row's text minus its last
	 * character, or an empty string when no row matches.
	 */
	public String getDefinition(String word) {
		ArrayList<String> extraDefis = new ArrayList<String>();
		String sql = "select Defi from Dict where word = '" + word.trim().replace("'", "''") + "'";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				byte[] defi = cursor.getBlob(0);
				try {
					extraDefis.add(new String(defi, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					extraDefis.add(null);
				}
			}
		} catch (Exception e) {
			;
		} finally {
			cursor.close();
		}

		if (extraDefis != null && extraDefis.size() > 0) {
			String msg = extraDefis.get(0);
			return msg.substring(0, msg.length() - 1);
		}

		return "";
	}

	/**
	 * Unlike getDefinition, this matches the headword column in the database it is given and
	 * returns the first row's text whole, without dropping a character.
	 */
	private String queryData(String headword, SQLiteDatabase data) {
		ArrayList<String> extraDefis = new ArrayList<String>();
		String sql = "select data from Dict where headword = '" + headword.trim().replace("'", "''") + "'";
		Cursor cursor = data.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				byte[] defi = cursor.getBlob(0);
				try {
					extraDefis.add(new String(defi, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					extraDefis.add(null);
				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

		if (extraDefis != null && extraDefis.size() > 0) {
			return extraDefis.get(0);
		}

		return "";
	}

	/**
	 * The inner limit is applied before the ordering. With suggLimit 50 and orderLimit 10, only
	 * the first 50 prefix matches in table order are ranked by freq, and a more frequent word
	 * beyond those 50 is never considered.
	 */
	private String buildSortedQuery(String word, int suggLimit, int orderLimit) {
		if (word == null || word.trim().isEmpty())
			return null;

		String sql = "select * from (" + "select word, autoSugg, freq from Dict where word like '"
				+ word.trim().replace("'", "''") + "%' limit 0," + suggLimit + ") " + "t order by freq desc limit 0,"
				+ orderLimit;

		return sql;
	}

	/**
	 * limit 0,n means offset 0 and at most n rows; a null or blank word returns null instead of
	 * SQL.
	 */
	private String buildPrefixQuery(String word, int limit) {
		if (word == null || word.trim().isEmpty())
			return null;

		String sql = "select word, autoSugg from Dict where word like '" + word.trim().replace("'", "''")
				+ "%' limit 0," + limit;

		return sql;
	}

	/**
	 * Creating INSTANCE here opens the database synchronously in the constructor. The loop then
	 * waits on INSTANCE's monitor in 10 ms slices while initialized is false, at most 150 times,
	 * so the wait returns after about 1.5 s whether or not the flag became true. Exceptions are
	 * swallowed.
	 */
	private void ensureReady() {
		try {
			if (INSTANCE == null) {
				INSTANCE = new DictionaryDatabase();
			}

			synchronized (INSTANCE) {
				int loopTime = 0;
				while (!initialized && loopTime < 150) {
					loopTime++;
					try {
						INSTANCE.wait(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// offline db find result
	// queryData
	public QueryResponse lookupOfflinePrimary(String strWord) {
		// Returns null when no quick-definition dictionary path is registered or any step throws;
		// otherwise it returns ResultParser2's parse of the headword's XML.
		QueryResponse response = null;
		String strOfflineDictName = OfflineDownloadDao.getInstance().getDictName(OfflineDownloadDao.TYPE_QUICK_DEFINITION);
		SQLiteDatabase db_new = null;
		if (!TextUtils.isEmpty(strOfflineDictName))
		try {
			db_new = SQLiteDatabase.openOrCreateDatabase(strOfflineDictName, null);
			String xmlResult = queryData(strWord, db_new);
			response = ResultParser2.parseResult(xmlResult, strWord);
			db_new.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// offline db find result
	// queryData
	public QueryResponse lookupOfflineSecondary(String strWord) {
		// Same flow as lookupOfflinePrimary, but against the dictionary registered for
		// TYPE_BILINGUAL.
		QueryResponse response = null;
		String strOfflineDictName = OfflineDownloadDao.getInstance().getDictName(OfflineDownloadDao.TYPE_BILINGUAL);
		SQLiteDatabase db_new = null;
		if (!TextUtils.isEmpty(strOfflineDictName))
		try {
			db_new = SQLiteDatabase.openOrCreateDatabase(strOfflineDictName, null);
			String xmlResult = queryData(strWord, db_new);
			response = ResultParser2.parseResult(xmlResult, strWord);
			db_new.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * If either lookup yields null, the other result is returned as is. Otherwise the primary
	 * response object itself is changed, taking the secondary's explanation when that is non-null,
	 * and then returned.
	 */
	public QueryResponse lookupMerged(String strWord) {
		QueryResponse primaryQueryResponse = lookupOfflinePrimary(strWord);
		QueryResponse englishQueryResponse = lookupOfflineSecondary(strWord);
		// compare primary and secondary db
		if (primaryQueryResponse == null)
			return englishQueryResponse;

		if (englishQueryResponse == null)
			return primaryQueryResponse;

		if (englishQueryResponse.getExplanation() != null)
			primaryQueryResponse.setExplanation(englishQueryResponse.getExplanation());

		return primaryQueryResponse;
	}

}
