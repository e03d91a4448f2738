/*
 * Plain in-memory record of one downloaded article, mirroring a row of the download_media table:
 * source name, title, local file path, original URL, article text, and download progress as
 * received length against total length with a success flag. It holds no logic; each getter and
 * setter reads or writes one field directly.
 */
package com.garvirex.bingradio.domain;

/**
 * 本地文章下载 declaration
 */
public class ArticleLocal {
    private long total_len; //总文件大小
    
    private String sourceName; //源名字
    
	private int _id; //ID

	private String title; //标题

	private String localpath; //本地文件存储地址
	
	private String originalurl; //原始播放地址

	private String articletext; //文本

	/**
	 * Compared against total_len to show progress; both are long, so sizes beyond the int range
	 * fit.
	 */
	private long download_len; // 已下载长度

	/**
	 * Kept in the table as an integer column, so a value read from the database has to be mapped
	 * to this boolean.
	 */
	private boolean download_success; // 下载状态
	
	public long getTotal_len() {
		return total_len;
	}

	public void setTotal_len(long total_len) {
		this.total_len = total_len;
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

	public long getDownload_len() {
		return download_len;
	}

	public void setDownload_len(long download_len) {
		this.download_len = download_len;
	}

	public boolean isDownload_success() {
		return download_success;
	}

	public void setDownload_success(boolean download_success) {
		this.download_success = download_success;
	}
}
