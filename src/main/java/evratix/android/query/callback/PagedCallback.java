package evratix.android.query.callback;

/**
 * The search header: back, clear the input focus, the typed query changed, search for a query.
 */
public interface PagedCallback {
	public abstract void onBack();
	public abstract void onClearFocus();
	public abstract void onQueryChanged(String query);
	public abstract void onSearch(String query);
}
