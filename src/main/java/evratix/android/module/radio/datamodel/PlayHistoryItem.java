/*
 * Carries one row of the play history table as read by RadioDatabase.queryPlayHistory, with each
 * column copied in through a setter.
 */
package evratix.android.module.radio.datamodel;

public class PlayHistoryItem {

	/**
	 * Holds the _id column; stays 0 for an item not read from the database.
	 */
	private int id = 0;
	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public long getPlayLen() {
		return playLen;
	}

	public void setPlayLen(long playLen) {
		this.playLen = playLen;
	}

	/**
	 * RadioHelper.scrollToHistory compares against this title, so it must be non-null for that
	 * search.
	 */
	private String title;
	private String localPath;
	private String originalUrl;
	private String sourceName;
	private String articleText;
	private String playUrl;
	/**
	 * Read from the playlen column with getLong; playUrl comes from the playurl column.
	 */
	private long playLen;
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

}
