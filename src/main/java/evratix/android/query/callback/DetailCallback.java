package evratix.android.query.callback;

/**
 * onDetail carries a total image count, the word and a result string.
 */
public interface DetailCallback {
	public abstract void onStart();
    public abstract void onDetail(int totalImageCount, String word, String result);
    public abstract void onError(String error);
    public abstract void onFinish(boolean success);
}
