/*
 * Holds a catalog's id, name, version and TipItem list as public fields, with no logic.
 */
package evratix.android.module.dynamictips;

import java.util.List;

public class TipsCatalog 
{
	public String id; 
	public String name; 
	public String version; 
	public List<TipItem> items;
}
