/*
 * Progress hooks Translator calls: start, success with its result, failure with a code.
 */
package valnevia.android.translator.translation;

public interface IRequestCallback {

	public void onRequestStart();

	public void onRequestEnd(Object obj);

	public void onRequestFail(int ErrorCode);
}
