package evratix.android.onedrive;

/**
 * This class manages OneDrive app configuration.
 * 
 */
public final class LiveConfig {
        
    /**
     * Client id for your application. Please set this constant with the client id you provided 
     * to Microsoft during registration.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";    
    
    /**
     * Permission "Scopes" the application requests.
     */
    public static final String[] SCOPES = new String[] {
            "wl.signin",
            "wl.basic",
            "wl.skydrive", 
            "wl.emails",      
            "wl.offline_access",
            "wl.skydrive_update"
            };
    
    /**
     * Does not allow to create a new LiveConfig instance.
     */
    private LiveConfig() {
    	// Thrown even when the constructor is reached by reflection, so this class can only ever
    	// be used for its constants.
    	throw new AssertionError("Unable to create Config object."); 
    }
}
