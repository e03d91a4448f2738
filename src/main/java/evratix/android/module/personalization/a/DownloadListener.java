/*
 * Callback for a download-and-unzip outcome: success, or an error message.
 */
package evratix.android.module.personalization.a;

public interface DownloadListener {
	public void onSuccess();
	public void onError(String errMessage);
}
