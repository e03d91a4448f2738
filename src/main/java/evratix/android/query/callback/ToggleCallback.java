/*
 * Reports a toggle, with whether the target is now collapsed.
 */
package evratix.android.query.callback;

public abstract interface ToggleCallback {
	public abstract void onToggle(boolean collapsed);
}
