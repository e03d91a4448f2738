/*
 * Holds only plain public fields. Nothing here checks that linkUrl or linkTitle is set when type
 * is "adv".
 */
package evratix.android.cache;

import java.io.Serializable;

/**
 * The daily sentence of a cached home page (CachedPage.extra): an ordinary sentence, or an ad
 * when type is "adv", which then links to linkUrl under linkTitle.
 */
public class PageExtra implements Serializable {
	private static final long serialVersionUID = 1L;

	public String english;
	public String chinese;
	public String image;
	public String type;
	public String linkUrl;
	public String linkTitle;
}
