/*
 * Embeds a web search results page for a query and reports whether it loaded usefully. loadQuery
 * builds the search URL, installs a WebViewClient and a JavaScript bridge, and loads the page when
 * a network is available. When a page finishes, an injected script sends the body HTML to the
 * bridge. The bridge parses it and then calls the WebViewCallback on the main thread with the
 * view, the URL and a failure flag. Links that leave the search open in a separate browser
 * activity.
 */
package evratix.android.view.ResultPage;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import evratix.android.activity.R;
import evratix.android.module.browsers.activity.DefaultBrowserActivity;
import evratix.android.query.callback.WebViewCallback;
import evratix.android.utility.Analytics;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.TextUtil;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.net.URL;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LexSerpItemView extends BaseLinearView {
    @BindView(R.id.wb_serp_iframe)
    WebView wb_serpIframe;

    private Context context;

    private String query;

    private WebViewCallback callback;

    /**
     * Ends with the q parameter, so the URL-encoded query is appended directly.
     */
    private static final String searchUrlPrefix = "https://cn.bing.com/search?mkt=zh-CN&eniframe=1&count=2&ensearch=1&pname=bingdicten&q=";

    private String searchUrl;

    private Disposable disposable;

    /**
     * Written by the error callbacks and by the bridge; the bridge's final value is the one
     * reported through the callback.
     */
    private boolean loadFailed = false;

    public LexSerpItemView(Context context, WebViewCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void setupViews(Context context) {
        LinearLayout.LayoutParams vp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View rootView = LayoutInflater.from(context).inflate(R.layout.frame_word_serp_item, this);
        rootView.setLayoutParams(vp);
        // Binds against this view to fill wb_serpIframe, which loadQuery needs.
        ButterKnife.bind(this);
    }

    /**
     * Registered as local_obj in loadQuery and called from the injected script on a WebView
     * background thread, which is why the result is posted to the main thread.
     */
    final class JsSourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            this.showSourceByHtml(html);
        }

        private void showSourceByHtml(String html) {
            // Starts as a failure and is cleared only when the HTML contains b_content and a
            // b_results element with exactly two children, both of class b_algo; this overwrites
            // any flag the error callbacks set. For example, one b_algo result plus another block
            // reports a failure.
            loadFailed = true;
            if (!(html == null || "".equals(html) || !html.contains("b_content"))) {
                Document doc = Jsoup.parse(html);
                if (doc != null) {
                    Element b_results = doc.getElementById("b_results");
                    Elements results = b_results != null ? b_results.children() : null;
                    if (results != null && results.size() == 2
                            && "b_algo".equals(results.get(0).className())
                            && "b_algo".equals(results.get(1).className())) {
                        loadFailed = false;
                    }
                }
            }
            // The callback receives the WebView, which belongs to the main thread, so the
            // notification is scheduled there.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPageLoaded(wb_serpIframe, searchUrl, loadFailed);
                    }
                }
            });
        }
    }

    @RequiresApi(api = 19)
    public void loadQuery(String query) {
        if (query == null || "".equals(query)) return;
        this.query = query;
        // Kept in a field because the client compares navigations against it and the callback
        // reports it.
        searchUrl = searchUrlPrefix + TextUtil.urlEncode(query);
        wb_serpIframe.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the exact search URL, or a URL on the search host whose query string
                // contains the whole search query string, loads inside this view; for example, the
                // same query string followed by extra parameters stays. Anything else, including
                // URLs that fail to parse, opens in DefaultBrowserActivity, and returning true
                // stops the WebView from loading it.
                if (url.equals(searchUrl)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        URL base = new URL(url);
                        String urlQuery = base.getQuery();
                        if (base.getHost() != null && base.getHost().contains("bing.com")
                                && urlQuery != null && urlQuery.contains(new URL(searchUrl).getQuery())) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(context, DefaultBrowserActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("title", context.getString(evratix.android.utility.R.string.lex_serp_title));
                    context.startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, the view is measured with unspecified size. A script
                // then passes the body HTML, wrapped in html and body tags, to
                // local_obj.showSource, which loadQuery has registered before the first load.
                final int measureWidthParam = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                wb_serpIframe.measure(measureWidthParam, measureHeight);

                // 加载完成才注入js 读取html
                view.loadUrl("javascript:window.local_obj.showSource('<html><body>'+ document.getElementsByTagName('body')[0].innerHTML +'</body></html>'); ");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(R.string.xiaoice_webbrowser_notification_error_ssl_cert_invalid);
                builder.setPositiveButton(R.string.xiaoice_webbrowser_sslerror_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(R.string.xiaoice_webbrowser_sslerror_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                if (rerr.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP
                        || rerr.getErrorCode() == WebViewClient.ERROR_CONNECT
                        || rerr.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                    loadFailed = true;
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only 404 and 500 count as failures; a 503, for example, does not set the flag.
                int status_code = errorResponse.getStatusCode();
                if (404 == status_code || 500 == status_code) {
                    loadFailed = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    loadFailed = true;
                }
            }

        });

        // JavaScript must be on for the injected source script and the bridge; zoom support is off
        // and the built-in controls are not displayed.
        WebSettings wSettings = wb_serpIframe.getSettings();
        wSettings.setDefaultTextEncodingName("UTF-8");
        wSettings.setJavaScriptEnabled(true);
        wSettings.setSupportZoom(false);
        wSettings.setBuiltInZoomControls(true);
        wSettings.setDisplayZoomControls(false);
        wSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        wb_serpIframe.addJavascriptInterface(new JsSourceBridge(), "local_obj");

        // With no network nothing loads, so the bridge never runs for this query, yet the
        // analytics event below is still recorded with the search URL.
        if (NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_NONE) {
            wb_serpIframe.loadUrl(searchUrl);
        }
        Map<String, String> params = new ArrayMap<>();
        params.put(Analytics.urlKey, searchUrl);
        Analytics.trackEvent(context, Analytics.code4B, Analytics.code20, params);
    }
}
