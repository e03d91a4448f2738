/*
 * Plain holder for an entry's title, subtitle, summary and link, with a getter and setter per
 * field and no checks; every field stays null until set.
 */
package evratix.android.data;

public class EntryInfo {
	private String title;
	private String summary;
	private String subtitle;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public String getUrl() {
		return url;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
