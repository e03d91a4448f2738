/*
 * Keeps a per-install identifier in the default shared preferences, created on first request and
 * reached through one lazily built shared instance.
 */
package zendezo.instrumentation.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class InstrumentConfig {

	    public static final String PREF_FILE_NAME = "PrefFile"; 
	    
	    public static InstrumentConfig getInstance(Context appcontext)
	    {
	    	if(_instance == null)
	    	{
	    		_instance = new InstrumentConfig(appcontext);
	    	}
	    	
	    	return _instance;
	    }
	    
	    public InstrumentConfig(Context appcontext)
	    {
	    	_appContext = appcontext;
	    	_preferences  = PreferenceManager.getDefaultSharedPreferences(appcontext);
	    }
	    
	    public String getAppUniqueID()
	    {
	        // na is the default when no guid is stored; the call that finds it generates an
	        // identifier and commits it, so later calls and isAppIDExisted see the stored value.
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
	    
	    public boolean isAppIDExisted()
	    {
	        String appGUID = _preferences.getString("guid", "na");
	        return (appGUID != "na");
	    }
	    
	    private static InstrumentConfig _instance;
	    private Context _appContext;
	    private SharedPreferences _preferences; 
}
