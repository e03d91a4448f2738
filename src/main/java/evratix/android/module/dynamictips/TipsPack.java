/*
 * Holds a pack's id, name, version and TipLayout list as public fields, with no logic.
 */
package evratix.android.module.dynamictips;

import java.util.List;

public class TipsPack  
{

	public String id;
	public String name;
	public String version;
	public List<TipLayout> items;

}
