/*
 * Reports a finished download: onSuccess with no data, or onError with a message string.
 */
package evratix.android.module.dynamictips;

public interface TipsDownloadCallback 
{
	public void onSuccess();
	public void onError(String message);
}
