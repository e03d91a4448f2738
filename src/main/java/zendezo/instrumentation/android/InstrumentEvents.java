/*
 * Fixed name strings for instrumentation events; a name passed as EventName to
 * InstrumentationLogger.log ends up in that event's T element.
 */
package zendezo.instrumentation.android;

public class InstrumentEvents {
	
	public static String Activiation = "Event.ClientActivation";
	public static String Launch = "Event.AppInitialization";
	public static String Query = "Event.Query";
	public static String Click = "Event.Click";
	public static String Share = "Event.Share";
	
	public static String GeneralEventName="Event.ClientInst";
	
	public static String CIInstallation = "CI.Install";	
	public static String CIStart = "CI.Activation";	
	public static String CIClick = "CI.Click";
	
	public static String CurrentClient = "Dict.Android.ABD001";
}
