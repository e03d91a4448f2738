/*
 * Reads and writes string settings in the app's default SharedPreferences, and holds two static
 * visibility flags shared by all callers.
 */
package valnevia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ExtraSettingUtil {

	private Context mContext = null;
	private SharedPreferences mPreferences = null;
	public ExtraSettingUtil(Context context)
	{
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public boolean checkSettingExistence(String key)
	{
		// The default "na" marks a missing key here, whereas getSettingValue falls back to an
		// empty string.
		String value = mPreferences.getString(key, "na");
		if (value == "na")
		{
			return false;
		}
		
		return true;
	}
	
	public String getSettingValue(String key)
	{
		String value = mPreferences.getString(key, "");
		return value;
	}

	public boolean putSettingValue(String key, String value)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key,value);
		// commit writes synchronously, but its result is not checked, so this always returns true.
		editor.commit();
		return true;
	}
	
	public static boolean IsEnCnVisible = true;
	public static boolean IsEnEnVisible = true;
	
}
