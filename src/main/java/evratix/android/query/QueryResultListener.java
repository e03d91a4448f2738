/*
 * Receives a result for a text as a list of string pairs, or an error message for it.
 */
package evratix.android.query;

import android.util.Pair;

import java.util.ArrayList;

public interface QueryResultListener {
	void onResult(String text, ArrayList<Pair<String, String>> result);
	void onError(String text, String error);
}
