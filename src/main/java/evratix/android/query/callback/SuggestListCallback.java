/*
 * Receives suggestion pairs for the typed text from querySuggest's task, or an error; QueryManager
 * also calls onError when the task cannot start.
 */
package evratix.android.query.callback;

import android.util.Pair;

import java.util.ArrayList;

public interface SuggestListCallback {
	public abstract void onResult(String text, ArrayList<Pair<String, String>> result);
	public abstract void onError(String text, String error);
}
