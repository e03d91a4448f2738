package valnevia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import valnevia.android.util.Const;
import valnevia.android.util.ExtraSettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class AbstractDB {
	
	protected Context context;
	public AbstractDB(Context context){
		this.context = context;
	}
	
	/**
	 * Returns true on first run and whenever the stored "VersionNumber" is below
	 * Const.VersionNumber. It stores the current number in both cases, so the next call returns
	 * false.
	 */
	private boolean isNewVersion(){
		boolean ret = true;
		ExtraSettingUtil settingUtil = new ExtraSettingUtil(context);
		if (!settingUtil.checkSettingExistence("VersionNumber")){
			settingUtil.putSettingValue("VersionNumber", String.valueOf(Const.VersionNumber));
		}
		else if (Double.parseDouble(settingUtil.getSettingValue("VersionNumber")) < Const.VersionNumber){
			settingUtil.putSettingValue("VersionNumber", String.valueOf(Const.VersionNumber));
		}
		else
			ret = false;
		return ret; 
	}
	
	protected SQLiteDatabase copyAndOpenDatabase(String dbFileName, String dbDir, int dbRawResId){
		SQLiteDatabase dbRes = null;
		boolean isOpened = false;
		File partial = null;
		try {

			String filePath = dbDir + File.separator + dbFileName;
						
			File dir = new File(dbDir);
			if(!dir.exists()){
				dir.mkdir();
			}
			// The bundled database is copied again when the file is missing or the app version
			// went up. isNewVersion (and its write of the version) runs first, so the version
			// is stored even when the file is missing.
			if (isNewVersion() || !(new File(filePath)).exists()){
				(new File(filePath)).delete();
				partial = new File(filePath);
				InputStream is = context.getResources().openRawResource(dbRawResId);
				FileOutputStream fos = new FileOutputStream(filePath);
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) > 0){
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
				partial = null;
			}

			if (!isOpened || !dbRes.isOpen()){
				Log.i("AbstractDB", filePath);
				dbRes = SQLiteDatabase.openOrCreateDatabase(filePath,null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// A copy that failed partway is removed, so the next call copies again.
			if (partial != null)
				partial.delete();
		}
		// Null when creating the directory, copying or opening threw.
		return dbRes;
	}

	public boolean isClose(SQLiteDatabase db) {
		return !db.isOpen();
	}
	
	public abstract void execSQL(String sql);
	public abstract void closeDB();
	public abstract long insertDict(String word, String defi, String header);
	public abstract int deleteDict(String word, String table);
	public abstract int updateDict(String word, String defi, String table) ;
	public abstract ArrayList<String> select(String sql);

}
