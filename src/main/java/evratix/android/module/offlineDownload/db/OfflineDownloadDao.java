/*
 * Wraps the offline download table in a lazily created singleton, which opens one writable
 * database and keeps it in a static field. Rows are keyed by ServerId. Reads query by ServerId or
 * Name and use only the first matching row. insertDownload adds a row, while updateDownload and
 * updateProgress rewrite the rows with a given ServerId. Numeric fields come back as strings and
 * are parsed, so a stored value that isn't a number makes Integer.valueOf or Long.valueOf throw
 * NumberFormatException.
 */
package evratix.android.module.offlineDownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.offlineDownload.entity.OfflineDownloadBean;

import java.util.ArrayList;

public class OfflineDownloadDao {
	private static String DB_NAME = "bindDict.db";// 数据库名字
	private static int DB_VERSION = 1;// 数据库版本

	// 将下载类型定义为常量，方便转换
	public static final int TYPE_QUICK_DEFINITION = 1;
	public static final int TYPE_BILINGUAL = 2;
	public static final int TYPE_US_AUDIO = 3;
	public static final int TYPE_UK_AUDIO = 4;

	private OfflineDbHelper helper;
	private static SQLiteDatabase database;

	private static OfflineDownloadDao instance;

	/**
	 * 获取实例。
	 * 
	 * @return 返回实例。
	 */
	public static OfflineDownloadDao getInstance() {
		// Built on the first call with the application context. Later calls return the same
		// object, even after close has been called.
		if (instance == null) {
			instance = new OfflineDownloadDao(BingDictionaryApplication.getInstance());
		}
		return instance;
	}

	/**
	 * 构造方法，初始化成员变量。
	 * 
	 * @param context
	 *            context。
	 */
	private OfflineDownloadDao(Context context) {
		helper = new OfflineDbHelper(context, DB_NAME, null, DB_VERSION);
		// Opening the writable database here runs OfflineDbHelper.onCreate on first use of a new
		// database file.
		database = helper.getWritableDatabase();
	}

	/**
	 * 关闭helper和database。
	 */
	public void close() {
		database.close();
		helper.close();
	}

	/**
	 * 根据下载类型获取对应词典的本地路径。
	 *
	 * @param type
	 *            下载类型。
	 * @return 本地路径，未知类型或未找到时返回空字符串。
	 */
	public String getDictName(int type) {
		// Each type constant maps to a fixed dictionary Name, and that row's LocalPath is
		// returned. For example, TYPE_BILINGUAL (2) reads the row named for the bilingual
		// dictionary. An unknown type such as 0 returns an empty string, and so does a name with
		// no row.
		switch (type) {
			case TYPE_QUICK_DEFINITION:
				return getLocalPathByName("快速释义");
			case TYPE_BILINGUAL:
				return getLocalPathByName("权威英汉双解");
			case TYPE_US_AUDIO:
				return getLocalPathByName("美式离线语音");
			case TYPE_UK_AUDIO:
				return getLocalPathByName("英式离线语音");
		}
		return "";
	}

	public ArrayList<OfflineDownloadBean> getOfflineDownloads() {
		ArrayList<OfflineDownloadBean> downloadBeans = new ArrayList<OfflineDownloadBean>();
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, null, null, null, null, null);
		// Iteration stops at the end of the rows or at the first row whose Name (column 1) is
		// null, so no rows after that one are returned. An empty table gives an empty list.
		cursor.moveToFirst();
		//如果循环条件为cursor.moveToNext()，那么就需要将cursor初始状态时的位置指向第一个
		//如果循环条件为cursor.isAfterLast()，那么就需要将cursor初始状态时的位置指向空
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			OfflineDownloadBean downloadBean = new OfflineDownloadBean();
			downloadBean.setName(cursor.getString(cursor.getColumnIndex("Name")));
			// ItemCount, DownloadState and Progress are parsed from text, and a null in any of
			// them throws. LocalPath and DbName are not copied into the bean.
			downloadBean.setNumber(Long.valueOf(cursor.getString(cursor.getColumnIndex("ItemCount"))));
			downloadBean.setServerId(cursor.getString(cursor.getColumnIndex("ServerId")));
			downloadBean.setSize(cursor.getString(cursor.getColumnIndex("Size")));
			downloadBean.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
			downloadBean.setVersionNo(cursor.getString(cursor.getColumnIndex("VersionNo")));
			downloadBean.setDownloadState(Integer.valueOf(cursor.getString(cursor.getColumnIndex("DownloadState"))));
			downloadBean.setProgress(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Progress"))));
			downloadBeans.add(downloadBean);
			cursor.moveToNext();
		}
		cursor.close();
		return downloadBeans;
	}

	/**
	 * 查询ServerId是否存在。
	 *
	 * @param ServerId
	 *            ServerId。
	 * @return 返回是否有ServerId。
	 */
	public boolean hasServerId(String ServerId) {
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, "ServerId=?", new String[]{ServerId}, null, null, null);
		// The body runs at most once: the first match closes the cursor and returns, so this acts
		// as an existence test.
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 查询下载状态。
	 *
	 * @param ServerId
	 *            ServerId。
	 * @return 下载状态。
	 */
	public String getDownloadState(String ServerId) {
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, "ServerId=?", new String[]{ServerId}, null, null, null);
		while (cursor.moveToNext()) {
			String downloadState = cursor.getString(cursor.getColumnIndex("DownloadState"));
			cursor.close();
			return downloadState;
		}
		cursor.close();
		return "";
	}

	/**
	 * 通过 name 获取 Local path
	 *
	 * @param name
	 *            name。
	 * @return 本地路径。
	 */
	public String getLocalPathByName(String name) {
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, "Name=?", new String[]{name}, null, null, null);
		while (cursor.moveToNext()) {
			String localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
			cursor.close();
			return localPath;
		}
		cursor.close();
		return "";
	}

	/**
	 * 更新下载信息。
	 *
	 * @param downloadBean
	 *            下载对象。
	 * @return 返回更新的数目。
	 */
	public int updateDownload(OfflineDownloadBean downloadBean) {
		ContentValues downloadValues = new ContentValues();
		downloadValues.put("Name", downloadBean.getName());
		downloadValues.put("ItemCount", downloadBean.getNumber() + "");
		downloadValues.put("DownloadState", downloadBean.getDownloadState());
		downloadValues.put("Url", downloadBean.getUrl());
		downloadValues.put("Size", downloadBean.getSize());
		downloadValues.put("VersionNo", downloadBean.getVersionNo());
		downloadValues.put("LocalPath", downloadBean.getLocalPath());
		downloadValues.put("DbName", downloadBean.getDbName());
		downloadValues.put("Progress", downloadBean.getProgress());
		// ServerId is the match key and is not rewritten. The return is the number of rows
		// changed, which is 0 when no row has that ServerId.
		int updateOfflineInfoNumber = database.update(OfflineDbHelper.TABLE_NAME, downloadValues, "ServerId=?", new String[]{String.valueOf(downloadBean.getServerId())});
		Log.e("updateOfflineInfo", updateOfflineInfoNumber + "");
		return updateOfflineInfoNumber;
	}

	/**
	 * 插入下载信息
	 *
	 * @param downloadBean
	 *            下载对象。
	 * @return 返回插入行的ID。
	 */
	public long insertDownload(OfflineDownloadBean downloadBean) {
		ContentValues downloadValues = new ContentValues();
		downloadValues.put("Name", downloadBean.getName());
		downloadValues.put("ItemCount", downloadBean.getNumber() + "");
		downloadValues.put("DownloadState", downloadBean.getDownloadState());
		downloadValues.put("ServerId", downloadBean.getServerId());
		downloadValues.put("Url", downloadBean.getUrl());
		downloadValues.put("Size", downloadBean.getSize());
		downloadValues.put("VersionNo", downloadBean.getVersionNo());
		downloadValues.put("LocalPath", downloadBean.getLocalPath());
		downloadValues.put("DbName", downloadBean.getDbName());
		downloadValues.put("Progress", downloadBean.getProgress());
		// insert returns the new row id, or -1 on failure. A duplicate ServerId gets a row of its
		// own, and reads by ServerId then see only the first match.
		long saveUserInfoNumber = database.insert(OfflineDbHelper.TABLE_NAME, null, downloadValues);
		Log.e("SaveUserInfo", saveUserInfoNumber + "");
		return saveUserInfoNumber;
	}

	/**
	 * 更新下载状态和进度
	 *
	 * @param downloadBean
	 *            下载对象。
	 * @return 返回更新的数目。
	 */
	public int updateProgress(OfflineDownloadBean downloadBean) {
		ContentValues downloadValues = new ContentValues();
		// Only state and progress are written; name, URL, size, version and paths keep their
		// stored values.
		downloadValues.put("DownloadState", downloadBean.getDownloadState());
		downloadValues.put("Progress", downloadBean.getProgress());
		int updateOfflineInfoNumber = database.update(OfflineDbHelper.TABLE_NAME, downloadValues, "ServerId=?", new String[]{String.valueOf(downloadBean.getServerId())});
		Log.e("updateOfflineInfo", updateOfflineInfoNumber + "");
		return updateOfflineInfoNumber;
	}

	/**
	 * 判断是否有新版本
	 *
	 * @param downloadBean
	 *            下载对象。
	 * @return 是否比已保存的版本更新。
	 */
	public boolean hasNewerVersion(OfflineDownloadBean downloadBean) {
		// Example: stored VersionNo "3" with incoming "4" gives true, while incoming "3" or "2"
		// gives false. With no stored row the method also returns false, so true results only when
		// a row exists and the new number is larger.
		boolean hasNewerVersion = true;
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, "ServerId=?", new String[]{downloadBean.getServerId()}, null, null, null);
		while (cursor.moveToNext()) {
			int oldsVersionNo = Integer.valueOf(cursor.getString(cursor.getColumnIndex("VersionNo")));
			cursor.close();
			if (Integer.valueOf(downloadBean.getVersionNo()) <= oldsVersionNo) {
				hasNewerVersion = false;
			}
			return hasNewerVersion;
		}
		cursor.close();
		return false;
	}

	/**
	 * 根据ServerId获取下载进度，未找到时返回0
	 */
	public int getProgress(OfflineDownloadBean downloadBean) {
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, "ServerId=?", new String[]{downloadBean.getServerId()}, null, null, null);
		while (cursor.moveToNext()) {
			// Progress is parsed from the stored text; a missing row gives 0.
			int progress = Integer.valueOf(cursor.getString(cursor.getColumnIndex("Progress")));
			cursor.close();
			return progress;
		}
		cursor.close();
		return 0;
	}

	public String getLocalPath(OfflineDownloadBean downloadBean){
		// Looks up by ServerId, unlike getLocalPathByName. A missing row gives an empty string,
		// while a row with a null LocalPath gives null.
		Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, "ServerId=?", new String[]{downloadBean.getServerId()}, null, null, null);
		while (cursor.moveToNext()) {
			String localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
			cursor.close();
			return localPath;
		}
		cursor.close();
		return "";
	}
}
