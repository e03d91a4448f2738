/*
 * Shows one web page in a WebView under a header with a back button and a quick-search button.
 * onCreate reads the "URL", "title" and "hideSearch" intent extras, then initViews wires the
 * views, keeps every followed link inside the same WebView and starts the load. The back key walks
 * the WebView's history before the screen closes.
 */
package evratix.android.module.browsers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.QuickSearchActivity;
import evratix.android.activity.R;
import evratix.android.utility.ViewUtils;

public class DailyNewsBrowserActivity extends BaseActivity {
    private ProgressBar progressBar;
    private WebView webView;
    private TextView headerView;
    private ImageView quickSearchButton;
    private String url = "";
    /**
     * Zero shows the quick-search button; any other value hides it with GONE, so it takes no
     * space.
     */
    private int hideSearch = 0;
    boolean initialLoad = true;
    boolean redirected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webbrowser);

        url = getIntent().getStringExtra("URL");
        String headerText = getIntent().getStringExtra("title");
        hideSearch = getIntent().getIntExtra("hideSearch", 0);
        initViews();
        // The title is applied only after initViews because headerView is looked up there; a
        // missing or empty title keeps the layout's text.
        if (headerText != null && !headerText.isEmpty())
            headerView.setText(headerText);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        // Header view
        ImageView backButton = (ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyNewsBrowserActivity.this.finish();
            }
        });

        quickSearchButton = (ImageView) findViewById(R.id.tv_browser_quickSearch);
        quickSearchButton.setVisibility(hideSearch == 0 ? View.VISIBLE : View.GONE);
        quickSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyNewsBrowserActivity.this, QuickSearchActivity.class);
                intent.putExtra("source", "browser");
                startActivity(intent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        headerView = (TextView) findViewById(R.id.tv_navi_header);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL here keeps link navigation inside this WebView.
            // The first call after a finished page only clears initialLoad, and a second call
            // before the page finishes sets redirected.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!initialLoad)
                    redirected = true;
                initialLoad = false;
                webView.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {

                // After a single link load redirected is false, so initialLoad goes back to true;
                // after a redirect chain initialLoad stays false and redirected is cleared below,
                // so the next finished page restores initialLoad.
                if (!redirected) {
                    initialLoad = true;
                }

                // The code here only hides the progress bar and never shows it again for later
                // pages.
                progressBar.setVisibility(View.GONE);
                if (!initialLoad || redirected)
                    redirected = false;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when the WebView has no earlier page does the back key fall through and close the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
