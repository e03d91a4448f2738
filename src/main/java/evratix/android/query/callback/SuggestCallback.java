package evratix.android.query.callback;

import android.view.View;

/**
 * A click gives the text and its view; errors add an int query code.
 */
public abstract interface SuggestCallback {
	public abstract void onItemClick(String text, final View view);
	public abstract void onError(String errorCode, int queryCode);
}
