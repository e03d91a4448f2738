/*
 * Plain serializable holder of one daily word with public fields. Its fixed serialVersionUID keeps
 * saved pages readable after compatible class changes.
 */
package evratix.android.cache;

import java.io.Serializable;

/**
 * The daily word of a cached home page (CachedPage.detail), stored with the page by Java
 * serialization.
 */
public class DailyWordItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String word;
	public String imageUrl;
	public String definition;
	public String phonetic;
	public String usPhonetic;
	public String ukPhonetic;
	public String example;
	public String exampleTranslation;
}
