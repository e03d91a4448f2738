/*
 * Holds market: store URIs and package names; SaUtility checks for the packages and falls back to
 * the store URIs.
 */
package superapp.android;

public class SaConstants {
	public static String AdLinkBingDictionary = "market://details?id=evratix.android.activity";
	public static String AdLinkBingMindReader = "market://details?id=msra.renlifang.q20";
	public static String AdlinkBingSearch="market://details?id=com.microsoft.bing";
	public static String MindReaderPackageName = "msra.renlifang.q20";
	public static String BingSearchPackageName = "com.microsoft.bing";
}
