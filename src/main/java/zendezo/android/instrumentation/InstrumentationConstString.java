/*
 * Logging endpoint and batching limits; 10 events per post times 2 posts gives 20 events per
 * pending flush, and ExpiredHours is 720.
 */
package zendezo.android.instrumentation;

public class InstrumentationConstString {
	public static String HostUrl="http://www.bing.com/";
	public static String XlsLoggingUrl="dict/xls.aspx?Type=Event.ClientInst";
	public static String UserAgent="Bing Dictionary For Android V1.1";
	public static int GroupEventMaxCount=10; 
	public static int SubmitOnceMaxRequestCount = 2; 
	public static int ExpiredHours = 30*24; 
}
