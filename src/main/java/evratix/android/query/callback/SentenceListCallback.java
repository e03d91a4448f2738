/*
 * Receives the QueryResult list that queryHomepageData's task loads, or an error code when that
 * load fails.
 */
package evratix.android.query.callback;

import evratix.android.query.schema.QueryResult;

import java.util.ArrayList;

public interface SentenceListCallback {
	public abstract void onResult(ArrayList<QueryResult> sentences);
	public abstract void onError(String errorCode);
}
