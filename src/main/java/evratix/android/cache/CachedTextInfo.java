/*
 * Serializable trio of strings stored as the note of a CachedPage.
 */
package evratix.android.cache;

import java.io.Serializable;

public class CachedTextInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String first;
	public String second;
	public String third;
	
}
