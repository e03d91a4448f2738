/*
 * Result sink for QueryManager's word, example and cached lookups: a QueryResponse for the text,
 * or an error message.
 */
package evratix.android.query.callback;

import evratix.android.query.schema.QueryResponse;

public interface WordResultCallback {
	public abstract void onResult(String text, QueryResponse result);
	public abstract void onError(String text, String error);
}
