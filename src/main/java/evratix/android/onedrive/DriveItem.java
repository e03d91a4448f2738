/*
 * Wraps one JSON object of a drive listing and reads its fields on demand instead of copying them.
 * fromJson maps the "type" value to a subclass, and ItemVisitor with accept lets a caller handle
 * each of the four kinds without instanceof checks.
 */
package evratix.android.onedrive;

import org.json.JSONObject;

/**
 * An item (file, folder, album or audio) of a SkyDrive listing, read from its JSON. fromJson picks
 * the subclass by the "type" field and yields null for any other type.
 */
public abstract class DriveItem {

    public interface ItemVisitor {
        void visit(FileItem file);

        void visit(FolderItem folder);

        void visit(AlbumItem album);

        void visit(AudioItem audio);
    }

    protected final JSONObject json;

    public DriveItem(JSONObject jsonObject) {
        // The assert runs only when assertions are enabled; otherwise a null object fails later,
        // at the first getter.
        assert jsonObject != null;
        json = jsonObject;
    }

    public static DriveItem fromJson(JSONObject jsonObject) {
        // optString gives "" for a missing type instead of throwing.
        String type = jsonObject.optString("type");
        if (FileItem.TYPE.equals(type)) {
            return new FileItem(jsonObject);
        } else if (FolderItem.TYPE.equals(type)) {
            return new FolderItem(jsonObject);
        } else if (AlbumItem.TYPE.equals(type)) {
            return new AlbumItem(jsonObject);
        } else if (AudioItem.TYPE.equals(type)) {
            return new AudioItem(jsonObject);
        }
        return null;
    }

    public abstract void accept(ItemVisitor visitor);

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getParentId() {
        return json.optString("parent_id");
    }

    public String getUpdatedTime() {
        return json.optString("updated_time");
    }

    /**
     * Returns the held object itself, so edits to it change what the getters read.
     */
    public JSONObject toJson() {
        return json;
    }
}
