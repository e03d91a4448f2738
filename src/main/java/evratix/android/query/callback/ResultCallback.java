package evratix.android.query.callback;

/**
 * Start, error and finish hooks; onFinish reports success as a boolean.
 */
public abstract interface ResultCallback {
	void onStart();
    void onError(String message);
    void onFinish(boolean success);
}
