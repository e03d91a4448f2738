package evratix.android.query.callback;

import android.webkit.WebView;

/**
 * Page-load hook; isFinished tells a finished load from one still underway.
 */
public interface WebViewCallback {
	public abstract void onPageLoad(WebView webview, String url, boolean isFinished);
}
