package evratix.android.query.callback;

import android.view.View;

/**
 * Show and hide each come in two forms, with and without a view.
 */
public interface ScrollCallback {
	public abstract void onShow();
	public abstract void onShow(View view);
	public abstract void onHide();
	public abstract void onHide(View view);
}
