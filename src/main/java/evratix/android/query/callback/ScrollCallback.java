package evratix.android.query.callback;

import android.view.View;

/**
 * The switches under a result: fold (collapse) or unfold (expand) all sections, load the online
 * result, show all examples.
 */
public interface ScrollCallback {
	public abstract void onCollapse();
	public abstract void onExpand();
	public abstract void onLoadOnline(View view);
	public abstract void onShowAll(View view);
}
