/*
 * Endpoint pieces and batching limits for the instrumentation upload; InstrumentationLogger joins
 * HostUrl and XlsLoggingUrl into the post URL.
 */
package zendezo.instrumentation.android;

public class InstrumentationConstString {
	public static String HostUrl = "http://www.bing.com/";
	public static String XlsLoggingUrl = "dict/xls.aspx?Type=Event.ClientInst";
	public static String UserAgent = "Bing Dictionary For Android V1.0";
	/**
	 * At most this many events are packed into one posted group.
	 */
	public static int GroupEventMaxCount = 10;
	//how many group request will be submit when online 
	public static int SubmitOnceMaxRequestCount = 2;
	
	//files or logs that last for longer than 30 days
	public static int ExpiredHours = 24 * 30;
	
}
