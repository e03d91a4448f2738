/*
 * Same shape as WordResultCallback; QueryManager hands it to the local lookup task and reports
 * start failures through it.
 */
package evratix.android.query.callback;

import evratix.android.query.schema.QueryResponse;

public interface WordResultListener {
	public abstract void onResult(String text, QueryResponse result);
	public abstract void onError(String text, String error);
}
