/*
 * Callback that receives the file task's outcome: an error message or completion.
 */
package evratix.android.personalization.offlinedictdownload;

public interface OfflineDictFileListener{
	void onError(String errorMsg);
	void onComplete();
}
