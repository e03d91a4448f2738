package evratix.android.query.callback;

/**
 * Single-method notification of the item (page) selected, by position.
 */
public abstract interface PageCallback {
	public abstract void onItemSelected(int position);
}
