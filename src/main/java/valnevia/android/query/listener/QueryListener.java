/*
 * Callback for a word lookup that returns a ResultSet or an error message, each paired with the
 * word.
 */
package valnevia.android.query.listener;

import valnevia.android.query.schema.ResultSet;

public interface QueryListener {
	
	public void onQueryError(String word, String errorMessage);
	public void onQueryComplete(String word, ResultSet result);

}
