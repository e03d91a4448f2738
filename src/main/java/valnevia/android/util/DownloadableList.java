/*
 * Wraps a list of DownloadableEntity with an update date string, defaulting to an empty list and
 * TimeUtility's current date. get, add and isNullOrEmpty tolerate a null list, while size and set
 * assume one exists.
 */
package valnevia.android.util;

import java.util.ArrayList;
import java.util.List;
import evratix.android.utility.TimeUtility;

public class DownloadableList {
	public List<DownloadableEntity> downloadableList;
	public String updateDate;
	public DownloadableList() {
		super();
		this.downloadableList = new ArrayList<DownloadableEntity>();
		this.updateDate = TimeUtility.getCurDate();
	}
	public DownloadableList(List<DownloadableEntity> downloadableList,
			String updateDate) {
		super();
		this.downloadableList = downloadableList;
		this.updateDate = updateDate;
	}
	public List<DownloadableEntity> getDownloadableList() {
		return downloadableList;
	}
	public void setDownloadableList(List<DownloadableEntity> downloadableList) {
		this.downloadableList = downloadableList;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public int size() {
		return downloadableList.size();
	}
	public boolean isNullOrEmpty() {
		boolean is = (downloadableList == null || downloadableList.size() <= 0);
		return is;
	}
	/**
	 * A null or empty list gives null, but an out-of-range index on a non-empty list still throws
	 * IndexOutOfBoundsException.
	 */
	public DownloadableEntity get(int location) {
		if (downloadableList == null || downloadableList.size() <= 0) {
			return null;
		}
		return downloadableList.get(location);
	}
	public void add(DownloadableEntity entity) {
		if (downloadableList == null) {
			downloadableList = new ArrayList<DownloadableEntity>();
		}
		downloadableList.add(entity);
	}
	public void set(int location, DownloadableEntity entity) {
		downloadableList.set(location, entity);
	}
	
	/**
	 * Stops at the first entity that is mid-download; a null or empty list gives false.
	 */
	public boolean isDownloading() {
		boolean isDownloading = false;
		if (! isNullOrEmpty()) {
			for(DownloadableEntity d : downloadableList) {
				if (d.isDownloading()) {
					isDownloading = true;
					break;
				}
			}
		}
		return isDownloading;
	}
	
}
