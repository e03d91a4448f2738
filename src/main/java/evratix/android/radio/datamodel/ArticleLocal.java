/*
 * Plain data holder for one locally stored media item: its id, title, local file path, source URL,
 * text and source name, plus download progress as bytes received and total bytes, and a success
 * flag. Callers build it with the empty constructor and fill it through the setters; nothing here
 * checks that download_len stays within total_len.
 */
package evratix.android.radio.datamodel;

/**
 * 本地媒体列表单元实体
 * @name ArticleLocal
 * 
 */
// _id,title,localpath,originalurl,articletext,
public class ArticleLocal {
	public ArticleLocal(){
		
	}
	/**
	 * Primitive fields start at 0 or false until set, so an unsaved item reads as id 0 and not yet
	 * downloaded.
	 */
	private int _id;
	private String title;
	private String localpath;
	private String originalurl;
	private String articletext;
	private String sourceName;
	/**
	 * The received count and the total are independent longs; any ratio drawn from them must guard
	 * against a total of 0.
	 */
	private long download_len;
	private long total_len;
	private boolean download_success;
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
