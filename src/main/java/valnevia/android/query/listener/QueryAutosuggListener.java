/*
 * Callback for an autosuggest query; both outcomes carry the queried word, and success carries
 * word/definition pairs.
 */
package valnevia.android.query.listener;

import android.util.Pair;

import java.util.ArrayList;

public interface QueryAutosuggListener
{
    public void onQueryError(String queryWord, String errorMessage);

    public void onQueryComplete(String queryWord,
            ArrayList<Pair<String, String>> WordAndDefi);
}
