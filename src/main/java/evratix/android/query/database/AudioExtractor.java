/*
 * Copies one pronunciation audio blob, chosen by its signature, out of a downloaded offline SQLite
 * audio dictionary and into a file. The two public entry points differ only in which dictionary
 * type they ask OfflineDownloadDao for. Each opens that database, hands it to queryAudio, and
 * closes it. queryAudio reads the audio column of the matching rows, and writeBlobToFile writes
 * the bytes to the output path. The result is false when no dictionary path is registered, no row
 * matches, or an exception is caught.
 */
package evratix.android.query.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import evratix.android.module.offlineDownload.db.OfflineDownloadDao;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioExtractor {
	/**
	 * Returns true only if a row for this signature exists in the TYPE_US_AUDIO dictionary and its
	 * bytes were written to out.
	 */
	public static boolean extractAudio(String signature, String out) {
		SQLiteDatabase db_new = null;
		boolean bAudioExit = false;
		String dictPath = OfflineDownloadDao.getInstance().getDictName(OfflineDownloadDao.TYPE_US_AUDIO);
		// This if has no braces, so it guards the whole try block: an empty path skips opening and
		// returns false.
		if (!TextUtils.isEmpty(dictPath))
		try{
			db_new = SQLiteDatabase.openOrCreateDatabase(dictPath, null);
			bAudioExit = queryAudio(signature, db_new, out);
			db_new.close();
		}
		catch (Exception e){
			 e.printStackTrace();
		}
		return bAudioExit;
	}
	
	/**
	 * Same flow as extractAudio, but it reads from the dictionary registered for TYPE_UK_AUDIO.
	 */
	public static boolean extractAlternateAudio(String signature, String out) {
		SQLiteDatabase db_new = null;
		boolean bAudioExit = false;
		String dictPath = OfflineDownloadDao.getInstance().getDictName(OfflineDownloadDao.TYPE_UK_AUDIO);
		if (!TextUtils.isEmpty(dictPath))
		try{
			db_new = SQLiteDatabase.openOrCreateDatabase(dictPath, null);
			bAudioExit = queryAudio(signature , db_new, out);
			db_new.close();
		}
		catch (Exception e){
			 e.printStackTrace();
		}
		return bAudioExit;
	}

	private static boolean queryAudio(String signature, SQLiteDatabase data,String out) {
		 boolean bAudioExit = false;
		 String sql = "select audio from Dict where signature = ?";
		 Cursor cursor = data.rawQuery(sql, new String[] {signature});
		 try {
			 // Each matching row overwrites out in turn, so with two rows the file holds the
			 // second blob and the result reflects that last write; with no rows it stays false.
			 while(cursor.moveToNext()){
				 byte[] temp = cursor.getBlob(0);
				 bAudioExit = writeBlobToFile(temp, out);
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 cursor.close();
		 }
		 return bAudioExit;
	 }
	
	/**
	 * FileOutputStream truncates an existing file, so out holds exactly mpegdata afterwards; true
	 * is set only after the write and flush both succeed.
	 */
	private static  boolean writeBlobToFile(byte[] mpegdata,String filename) {
		boolean bSuccess=false;
		BufferedOutputStream bos = null;
		FileOutputStream fout = null;
		File outfile = new File(filename);

		try {
			outfile.createNewFile();
			fout = new FileOutputStream(outfile);
			bos = new BufferedOutputStream(fout);
			bos.write(mpegdata);
			bos.flush();
			bSuccess = true;
		} catch (IOException ex) {
			ex.printStackTrace();
			bSuccess = false;
		} finally {
			if(fout!=null){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return bSuccess;
	}
}
