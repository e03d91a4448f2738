/*
 * Reports a click on a view, together with a text for that click.
 */
package evratix.android.query.callback;

import android.view.View;

public abstract interface ViewTextCallback {
	public void onTextClick(final View view, String text);
}
