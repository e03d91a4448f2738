package evratix.android.query.callback;

/**
 * onDetail carries a total image count, the word and a result string.
 */
public interface DetailCallback {
	public abstract void onStart();
    public abstract void onDetail(int totalImageCount, String word, String result);
    public abstract void onError(String error);
    public abstract void onFinish(boolean success);
    /** The clear-history row under the translate history was tapped. */
    public abstract void onClearHistory();
    /** A banner under the translate history was tapped: its type, link and title. */
    public abstract void onAdvertisementClick(int type, String linkUrl, String linkTitle);
}
