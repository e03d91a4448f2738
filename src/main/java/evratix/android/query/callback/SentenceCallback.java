/*
 * Delivers the sentences a lookup produced, or an error message in their place.
 */
package evratix.android.query.callback;

import evratix.android.module.sentence.Sentence;

import java.util.List;

public interface SentenceCallback {
	public abstract void onResult(List<Sentence> result);
	public abstract void onError(String error);
}
