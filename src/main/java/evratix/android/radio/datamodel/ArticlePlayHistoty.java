/*
 * Plain data holder for one play-history entry: the played URL, a played length, and the same id,
 * title, path, URL, text and source-name fields as a local item. It has an empty constructor and
 * getter/setter pairs only, so callers set each field themselves.
 */
package evratix.android.radio.datamodel;

public class ArticlePlayHistoty {

	private String playurl;
	/**
	 * Stored as set by the caller; the unit is not fixed here, so any reader must use the same
	 * unit the writer used.
	 */
	private long playLen;
	private int _id;
	private String title;
	private String localpath;
	private String originalurl;
	private String articletext;
	private String sourceName;
	public ArticlePlayHistoty() {
		
	}
	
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
