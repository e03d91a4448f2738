/*
 * Serializable holder of one news entry; its fixed serialVersionUID keeps cached copies readable
 * across compatible changes.
 */
package evratix.android.cache;

import java.io.Serializable;

/**
 * The daily news of a cached home page (CachedPage.header).
 */
public class NewsItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String linkUrl;
	public String imageUrl;
	public String content;
	public String source;
}
