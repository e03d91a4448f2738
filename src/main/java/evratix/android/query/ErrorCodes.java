/*
 * Constant error-code strings, each a distinct lowercase token, for code that reports errors from
 * the query layer or matches against them.
 */
package evratix.android.query;

public class ErrorCodes {
	public static final String NOT_NETWORK            = "notnetworks";
	public static final String UNKNOWN_ERROR          = "unknownerror";
	public static final String SERVICE_ERROR          = "serviceerror";
	public static final String DAILY_SENTENCE_SERVICE_ERROR = "dailysentenceserviceerror";
	public static final String LOCAL_DICT_ERROR       = "localdicterror";
}
