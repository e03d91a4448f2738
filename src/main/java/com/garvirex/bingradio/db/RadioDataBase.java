/*
 * Opens or creates the app's local SQLite database through SQLiteOpenHelper, which runs onCreate
 * on first open to build two tables. download_media holds downloaded articles with their progress
 * and a success flag, and play_history holds played articles with a play length. ArticleLocal and
 * ArticlePlayHistoty carry the same columns in memory.
 */
package com.garvirex.bingradio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RadioDataBase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "FM_RADIO.db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file
	 * instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	public RadioDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    @Override  
    public void onCreate(SQLiteDatabase db) {
       // SQLite has no boolean type, so download_success is stored as an integer column, and
       // download_len and total_len together give how much of the file has arrived.
       db.execSQL("create table download_media(_id INTEGER PRIMARY KEY AUTOINCREMENT, source_name varchar, title varchar, " +
    		                                     "localpath varchar, originalurl varchar, articletext Text, " +
    		                                     "download_len integer, total_len integer, download_success integer);");
		db.execSQL("create table play_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, source_name varchar, title varchar, " +
				                             "localpath varchar, playurl varchar, originalurl varchar, articletext Text, " +
				                             "playlen integer);");

    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
