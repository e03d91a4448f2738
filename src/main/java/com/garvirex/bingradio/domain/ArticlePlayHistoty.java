/*
 * Plain in-memory record of one played article, mirroring a row of the play_history table: title,
 * local path, play URL, original URL, article text, source name and how far playback has reached.
 * It has only getters and setters, with no checks on the values.
 */
package com.garvirex.bingradio.domain;

public class ArticlePlayHistoty {

	private int _id; //ID

	private String title; //标题

	private String localpath; //本地文件存储地址
	
	private String originalurl; //原始播放地址

	private String articletext; //文本
	
	private String sourceName;
	
	/**
	 * Kept apart from originalurl because the table stores both a playurl and an originalurl
	 * column.
	 */
	private String playurl;//播放地址
	
	/**
	 * Stored in the integer playlen column; a long keeps play lengths beyond the int range.
	 */
	private long playLen;//已播放 毫秒数	
	
	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public long getPlayLen() {
		return playLen;
	}

	public void setPlayLen(long playLen) {
		this.playLen = playLen;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getOriginalurl() {
		return originalurl;
	}

	public void setOriginalurl(String originalurl) {
		this.originalurl = originalurl;
	}

	public String getArticletext() {
		return articletext;
	}

	public void setArticletext(String articletext) {
		this.articletext = articletext;
	}
}
