/*
 * Shared error messages that the tasks return as non-empty results. Listeners receive them
 * unchanged through onError, and an empty result means success instead.
 */
package evratix.android.module.personalization.a;

public class ErrorStrings {
	public static String serviceUnavailable		= "Service Temporary Unavailable.";
	public static String parseError				= "Parse Content Error";
	public static String unknownError			= "Unknown Error";
	public static String storageUnavailable		= "External Storage on your phone is NOT available now.";
	public static String fileIoError			= "File IO Error";
	public static String unzipError				= "Unzip File Error";
}
