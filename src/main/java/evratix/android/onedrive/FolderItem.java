package evratix.android.onedrive;

import org.json.JSONObject;

/**
 * Represents a folder item on SkyDrive.
 *
 */
public class FolderItem extends DriveItem {

    public  static final String TYPE = "folder";    

    /**
     * Constructs a FolderItem.
     * @param jsonObject
     */
	public FolderItem(JSONObject jsonObject) {
	    super(jsonObject);
	}

    /**
     * Double dispatch: the visitor's overload for FolderItem is the one called.
     */
    @Override
    public void accept(DriveItem.ItemVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Get the number of items contained in this folder.
     * @return The number of items contained in this folder.
     */
	public int getCount() {
	    // optInt yields 0 when "count" is missing or not numeric.
	    return json.optInt("count");
	}
}
