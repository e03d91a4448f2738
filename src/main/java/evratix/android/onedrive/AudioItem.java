package evratix.android.onedrive;

import org.json.JSONObject;

/**
 * Represents an audio item on OneDrive.
 */
public class AudioItem extends DriveItem {
	
    public  static final String TYPE = "audio";
	
	/**
	 * Constructs an AudioItem.
	 * @param jsonObject
	 */
	public AudioItem(JSONObject jsonObject) {
	    super(jsonObject);
	}

    /**
     * Double dispatch: the visitor's overload for AudioItem is the one called.
     */
    @Override
    public void accept(DriveItem.ItemVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Get the size of this audio file in bytes.
     * @return The size (in bytes) of this audio file.
     */
	public long getSize(){
	    // optLong yields 0 when "size" is missing or not numeric, so 0 cannot tell an empty file
	    // from absent data.
	    return json.optLong("size");
	}

	/**
	 * Get the number of comments associated with this audio file.
	 * @return The number of comments associated with this audio file.
	 */
	public int getCommentsCount(){
	    return json.optInt("comments_count");
	}
	
	/**
	 * Get information about whether comments are enabled on this audio file.
	 * @return Returns true if comments are enabled; otherwise false. 
	 */
    public boolean isCommentsEnabled(){
        // optBoolean yields false when the key is missing.
        return json.optBoolean("comments_enabled");
    }

    /**
     * Get the SkyDrive download uniform resource identifier (URI) for this file.
     * @return The SkyDrive download uniform resource identifier (URI) for this file.
     */
	public String getSource(){
	    // optString gives an empty string rather than null when "source" is missing.
	    return json.optString("source");
	}
	
	/**
	 * Get information about whether the audio file can be embedded in a web page or not.
	 * @return Returns true if the file can be embedded; otherwise false.
	 */
	public boolean isEmbeddable(){
        return json.optBoolean("is_embeddable");
	}

}
