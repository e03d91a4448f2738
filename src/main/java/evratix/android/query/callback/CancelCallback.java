package evratix.android.query.callback;

/**
 * Two hooks: one when work starts, one when it is cancelled.
 */
public abstract interface CancelCallback {
	public abstract void onStart();
	public abstract void onCancel();
}
