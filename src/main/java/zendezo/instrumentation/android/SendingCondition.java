/*
 * Network requirement checked by InstrumentationLogger.SubmitPendingLogs before sending stored
 * logs.
 */
package zendezo.instrumentation.android;

public enum SendingCondition {
	/**    
	 * use any kind of network to send log. 
	 */ 
	AnyNetwork, 

	/**        
	 * just use wifi to send log.  
	 */    
	WIFI;
}
