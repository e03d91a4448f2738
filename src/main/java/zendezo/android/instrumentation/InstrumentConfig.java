/*
 * Lazily created singleton over the default SharedPreferences that stores a per-install identifier
 * under the "guid" key. "na" is the default that marks it as not yet created.
 */
package zendezo.android.instrumentation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class InstrumentConfig {

private Context _appContext;
public static final String PREF_FILE_NAME="PrefFile";
private SharedPreferences _preferences;
private static InstrumentConfig _instance = null;
/**
 * The first context passed is kept for the life of the singleton; later arguments are ignored.
 */
public static InstrumentConfig getInstance(Context appcontext)
{
	if(_instance == null)
		_instance =new InstrumentConfig(appcontext);
	return _instance;
	
}
	
public InstrumentConfig(Context appcontext)
{
	_appContext = appcontext;
	_preferences=PreferenceManager.getDefaultSharedPreferences(appcontext);
}
		
	/**
	 * The first call generates and commits a new identifier; later calls return the stored one.
	 */
	public String getAppUniqueID()
	{
		String appGUID = _preferences.getString("guid", "na");
		if(appGUID == "na")
		{
			SharedPreferences.Editor editor = _preferences.edit();
			appGUID = Common.generateIG();
			editor.putString("guid", appGUID);
			editor.commit();
		}
		return appGUID;
	}
	

	/**
	 * Becomes true once getAppUniqueID has stored an identifier.
	 */
	public boolean isAppIDExisted()
	{
		if(_preferences.getString("guid", "na")!="na") return true;
		else return false;
	}
}
