package evratix.android.query.callback;

/**
 * Start and complete hooks, plus onResult handing over a string result.
 */
public interface PagedCallback {
	public abstract void onStart();
	public abstract void onError(String errorCode);
	public abstract void onComplete();
	public abstract void onResult(String result);
}
