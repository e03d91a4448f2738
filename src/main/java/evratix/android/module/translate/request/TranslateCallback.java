/*
 * Receives the start, the parsed result or the failure of a translation request.
 */
package evratix.android.module.translate.request;

public interface TranslateCallback {
	void onStart();
	void onResult(Object object);
	void onError(int type, String reason);
}
