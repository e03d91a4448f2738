package evratix.android.query.callback;

/**
 * Reports a single word string on success, or an error string.
 */
public abstract interface WordCallback {
	public abstract void onResult(String word);
    public abstract void onError(String error);
}
