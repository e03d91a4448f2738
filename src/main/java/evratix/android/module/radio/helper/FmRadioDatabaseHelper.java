/*
 * Creates the local SQLite database file FM_RADIO.db at schema version 1 with two tables:
 * download_media, which records downloaded items with their downloaded and total lengths, and
 * play_history, which records played items.
 */
package evratix.android.module.radio.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FmRadioDatabaseHelper extends SQLiteOpenHelper
{

	public FmRadioDatabaseHelper(Context context)
	{
		super(context, "FM_RADIO.db", null, 1);
	}

	/**
	 * Raising the version number changes nothing, because the upgrade hook is empty and leaves the
	 * existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		db.execSQL("create table download_media(_id INTEGER PRIMARY KEY AUTOINCREMENT, source_name varchar, title varchar, localpath varchar, originalurl varchar, articletext Text, download_len integer, total_len integer, download_success integer);");
		db.execSQL("create table play_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, source_name varchar, title varchar, localpath varchar, playurl varchar, originalurl varchar, articletext Text, playlen integer);");

	}

}
