/*
 * Keeps a singleton over a bundled SQLite table that maps words to an image count. It uses the
 * same copy-and-verify steps as the default dictionary: the raw resource msrimageinfo is copied
 * into the app data directory when the LocalMSRDBVersion preference check requests it, when the
 * file is missing, or when the file's $VersionNumber$ row is below MIN_VERSION. The open handle
 * lives in the static db field. getImageCount reopens it through openDatabase if it has been
 * closed, then looks up the lowercased word. There is no readiness flag and no waiting here.
 */
package evratix.android.query.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.query.AppContext;
import evratix.android.query.dictionary.AppDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MsrImageInfoDatabase {
	private static MsrImageInfoDatabase INSTANCE;
	private PreferenceStore store;
	private static Context context;
	private static SQLiteDatabase db;
	private static final int MIN_VERSION = 3600; //the oldest acceptable version
	private String _dbFileName = "msrimageinfo.db";

	/**
	 * Equal to MIN_VERSION and passed to ensureMinimumValue; when that returns true, an existing
	 * copy is replaced.
	 */
	public int version = 3600;

	/**
	 * The constructor is private, so instances come only from getInstance, which opens the
	 * database on its first call.
	 */
	private MsrImageInfoDatabase() {
		context = AppContext.getContext();
		store = new PreferenceStore();
		db = openDatabase();
	}

	public static MsrImageInfoDatabase getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MsrImageInfoDatabase();
		}
		return INSTANCE;
	}

	public static void resetInstance() {
		INSTANCE = null;
	}
	
	/**
	 * A missing file is copied and opened without a version check. An existing file is opened, and
	 * a version below 3600 causes it to be closed, deleted, recopied and reopened. Any exception
	 * deletes the file and returns the handle as it stood.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase _database = null;
		try {
			boolean copyRequired = store.ensureMinimumValue("LocalMSRDBVersion", version);
			File dbFile = new File(AppDirs.getDataDir() + File.separator + _dbFileName);

			if (dbFile.exists() && copyRequired) {
				dbFile.delete();
				copyRawResource(R.raw.msrimageinfo, dbFile);
			}

			if (!dbFile.exists()) {
				copyRawResource(R.raw.msrimageinfo, dbFile);
				_database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				return _database;
			} else {
				_database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				int dbVersion = readVersion(_database);
				if (dbVersion >= MIN_VERSION) {
					return _database;
				} else
					_database.close();

				if (dbFile.delete()) {
					copyRawResource(R.raw.msrimageinfo, dbFile);
					if (_database == null || !_database.isOpen()) {
						_database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
					}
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
	 * The version is stored as text in the MSRImageCount column of the row whose word is
	 * $VersionNumber$; no row gives 0.
	 */
	private int readVersion(SQLiteDatabase _database) {
		String sql = "select word, MSRImageCount from MSRImageInfo where word = '$VersionNumber$'";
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
	 * The word is lowercased and bound as a query parameter. If several rows match, the last row's
	 * count wins, e.g. counts 2 then 5 give 5. Any exception, including a null db, is printed and
	 * the method returns 0.
	 */
	public int getImageCount(String word) {
		int result;
		String sql;
		Cursor cursor;

		result = 0;

		try {
			if(!db.isOpen()) {
				db = openDatabase();
			}
			sql = "select MSRImageCount from MSRImageInfo where word = ?";
			cursor = null;
			cursor = db.rawQuery(sql, (new String[] {word.toLowerCase()}));
			try {
				while (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
