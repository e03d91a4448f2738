/*
 * Reports a collect action, with whether the item is now selected.
 */
package evratix.android.query.callback;

public abstract interface CollectCallback {
	public abstract void onCollect(boolean isSelected);
}
