package evratix.android.query.callback;

/**
 * Single-method page notification carrying an int position.
 */
public abstract interface PageCallback {
	public abstract void onPage(int position);
}
