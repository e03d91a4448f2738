/*
 * Callback for a local-lexicon lookup; it gets the word with either a ResultSet or an error
 * message.
 */
package valnevia.android.query.listener;

import valnevia.android.query.schema.ResultSet;

public interface QueryLocalLexiconListener {
	
	public void onQueryError(String word, String errorMessage);
	public void onQueryComplete(String word, ResultSet result);

}
