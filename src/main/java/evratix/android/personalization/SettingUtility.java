/*
 * Wraps the app's default SharedPreferences as a process-wide singleton that stores every setting
 * as a string, and maps font size indexes from PersonalData to dimension resources. getInstance
 * must run with a Context before any direct construction, because the constructor reads the static
 * context that getInstance saves. PersonalData reads and writes its values through
 * checkSettingExistence, getSettingValue and putSettingValue.
 */
package evratix.android.personalization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class SettingUtility 
{
	/**
	 * Created on the first getInstance call; the Context passed to any later call is ignored.
	 */
	private static SettingUtility mInstance = null;
	private static Context mContext= null;
	public static boolean IsEnCnVisible = true;
	public static boolean IsEnEnVisible = true;
	private Resources mResource= null;
	private SharedPreferences mPreferences = null;
	
	/**
	 * Needs mContext to have been set by an earlier getInstance call, because both the resources
	 * and the preferences are taken from it.
	 */
	public SettingUtility()
	{
		mResource = mContext.getResources();
		mPreferences=PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	public static SettingUtility getInstance(Context context)
	{
		if(mInstance==null)
		{	
			mContext= context;
			mInstance = new SettingUtility();
		}
		return mInstance;
	}
	// index: 0 mid, 1 small, 2 large
	public float getContentFontSize() {
		float fontsize;
		int index = PersonalData.ContentFontSizeIndex;
		// Out-of-range indexes such as -1 or 3 use the mid size, the same as 0.
		switch(index)
		{
			case 0:
				// getDimension returns the size already converted to pixels for the current
				// display.
				fontsize = mResource.getDimension(R.dimen.ContentText_mid);
				break;
			case 1:
				fontsize = mResource.getDimension(R.dimen.ContentText_small);
				break;
			case 2:
				fontsize = mResource.getDimension(R.dimen.ContentText_large);
				break;
			default:
				fontsize = mResource.getDimension(R.dimen.ContentText_mid);
				break;
		}
		return fontsize;			
	}
	public float getUrlFontSize() {
		float fontsize;
		// URL text follows the content index rather than a separate setting, so the two sizes
		// always change together.
		int index = PersonalData.ContentFontSizeIndex;
		switch(index)
		{
			case 0:
				fontsize = mResource.getDimension(R.dimen.urlText_mid);
				break;
			case 1:
				fontsize = mResource.getDimension(R.dimen.urlText_small);
				break;
			case 2:
				fontsize = mResource.getDimension(R.dimen.urlText_large);
				break;
			default:
				fontsize = mResource.getDimension(R.dimen.urlText_mid);
				break;
		}
		return fontsize;			
	}
	public float getPosTextFontSize() {
		float fontsize;
		// Reads PosTextFontSizeIndex, which is separate from the content index.
		int index = PersonalData.PosTextFontSizeIndex;
		switch(index)
		{
			case 0:
				fontsize = mResource.getDimension(R.dimen.PosText_mid);
				break;
			case 1:
				fontsize = mResource.getDimension(R.dimen.PosText_small);
				break;
			case 2:
				fontsize = mResource.getDimension(R.dimen.PosText_large);
				break;
			default:
				fontsize = mResource.getDimension(R.dimen.PosText_mid);
				break;
		}
        return fontsize;
	}
	
	
    public boolean checkSettingExistence(String settingKey)
    {
    	// Returns true when the preferences hand back a stored value in place of the "na" default;
    	// PersonalData relies on this to skip keys that were never saved.
    	boolean isValueExists = false;
    	// identity check against the "na" default sentinel
    	if(mPreferences.getString(settingKey, "na")=="na")
    		isValueExists=false;
    	else
    		isValueExists=true;
    	
    	return isValueExists;
    }
    
    public String getSettingValue(String settingKey)
    {
    	String settingValue = null;
    	// A missing key yields an empty string from this default, not null.
    	settingValue = mPreferences.getString(settingKey, "");
    	return settingValue;
    }
    public boolean putSettingValue(String settingKey, String settingValue)
    {	
    	SharedPreferences.Editor prefsEditor=mPreferences.edit();
    	prefsEditor.putString(settingKey, settingValue);
    	// commit writes synchronously before returning; its success flag is ignored, so the method
    	// returns true in every case.
    	prefsEditor.commit();   	
    	return true;
    }
	
}
