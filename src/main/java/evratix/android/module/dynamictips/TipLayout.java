/*
 * Groups a tip layout's id, page id and numeric version.
 */
package evratix.android.module.dynamictips;

public class TipLayout {
	public String id;
	public String pageId;
	public Integer version;
}
