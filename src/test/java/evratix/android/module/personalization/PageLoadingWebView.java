/*
 * Replaces WebView.loadUrl in Robolectric tests so that the page's response body is actually
 * fetched and stored, even for error statuses. getPage returns the body of the most recent load.
 * The WebViewClient hears about the load only once that body is stored.
 */
package evratix.android.module.personalization;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A WebView that loads what the app asks it to, for tests: Robolectric's own loads nothing. Each
 * loadUrl fetches the page over HTTP (from the stub servers), keeps its text for the test, and tells
 * the app's WebViewClient that the page has finished, as a device's WebView would. Scripts don't run:
 * the test does what the page's script does.
 */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView view;
    private String page = "";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The shadow's own loadUrl runs first, so Robolectric still records the URL as the last
        // one loaded.
        super.loadUrl(url);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection.getInputStream throws for statuses of 400 and up, so those
            // responses are read from the error stream and their body is still kept.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // loadUrl cannot declare IOException, so a failed fetch surfaces as an unchecked
            // exception that fails the test.
            throw new UncheckedIOException(e);
        }
        // The client is told only after page holds the new text. With no client set, the load ends
        // silently.
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(view, url);
        }
    }

    /** The text of the page loaded last. */
    public String getPage() {
        return page;
    }
}
