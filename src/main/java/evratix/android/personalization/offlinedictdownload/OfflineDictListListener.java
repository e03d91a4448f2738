/*
 * Callback that receives the parsed dictionary item or an error message.
 */
package evratix.android.personalization.offlinedictdownload;

public interface OfflineDictListListener{
	void onError(String errorMsg);
	void onComplete(OfflineDictItem resultObject);
}
