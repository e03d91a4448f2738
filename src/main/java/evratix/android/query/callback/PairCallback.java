package evratix.android.query.callback;

/**
 * Opens a link: its URL and its title.
 */
public interface PairCallback {
    public abstract void onOpenUrl(String url, String title);
}
