/*
 * Carries one row of the download table as read by RadioDatabase.queryDownloads, which copies each
 * column in through a setter. The object keeps no link back to the database.
 */
package evratix.android.module.radio.datamodel;

public class DownloadItem {
	private int id = 0;
	private String title;
	private String localPath;
	private String originalUrl;
	private String articleText;
	private String sourceName;
	/**
	 * True only when the download_success column held 1; any other stored value reads as false.
	 */
	private boolean downloadSuccess = false;
	
	public long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(long totalLen) {
		this.totalLen = totalLen;
	}

	/**
	 * Read from the total_len column, as downloadLen is from download_len; both start at 0 for an
	 * item not read from the database.
	 */
	private long totalLen = 0;
	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getArticleText() {
		return articleText;
	}

	public void setArticleText(String articleText) {
		this.articleText = articleText;
	}

	public long getDownloadLen() {
		return downloadLen;
	}

	public void setDownloadLen(long downloadLen) {
		this.downloadLen = downloadLen;
	}

	private long downloadLen = 0;

	public boolean isDownloadSuccess() {
		return downloadSuccess;
	}

	public void setDownloadSuccess(boolean downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}

	
}
