package evratix.android.query.callback;

import android.view.View;

/**
 * A word picked in a result: a click on it gives the word and its view (to show its short
 * definition there); a request to look it up gives the word and where to look (e.g. 0 the result
 * page, 1 the Oxford page, 3 the current page).
 */
public abstract interface SuggestCallback {
	public abstract void onWordClick(String word, final View view);
	public abstract void onQuery(String word, int type);
}
