/*
 * Delivers one parsed QueryResult, or an error code string when parsing or loading fails.
 */
package evratix.android.query.callback;

import evratix.android.query.schema.QueryResult;

public interface SchemaCallback {
	public abstract void onResult(QueryResult result);
	public abstract void onError(String errorCode);
}
