package evratix.android.query.callback;

import android.webkit.WebView;

/**
 * Page-load hook: called when a page has loaded, hasError telling whether it failed.
 */
public interface WebViewCallback {
	public abstract void onPageLoaded(WebView webview, String url, boolean hasError);
}
