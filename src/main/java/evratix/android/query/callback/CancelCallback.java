package evratix.android.query.callback;

/**
 * Two hooks: one when the action is confirmed, one when it is cancelled.
 */
public abstract interface CancelCallback {
	public abstract void onConfirm();
	public abstract void onCancel();
}
