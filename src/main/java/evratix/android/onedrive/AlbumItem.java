package evratix.android.onedrive;

import org.json.JSONObject;

/**
 * Represents an album item on SkyDrive.
 *
 */
public class AlbumItem extends DriveItem {

    public  static final String TYPE = "album";

    /**
     * Constructs an AlbumItem.
     * @param jsonObject
     */
    public AlbumItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Double dispatch: the visitor's overload for AlbumItem is the one called.
     */
    @Override
    public void accept(DriveItem.ItemVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Get the number of items contained in this album.
     * @return The number of items contained in this album.
     */
    public int getCount() {
        // optInt yields 0 when "count" is missing or not numeric.
        return json.optInt("count");
    }
}
