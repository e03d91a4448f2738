/*
 * Shows a feedback web page in a WebView under a header bar with a back button. onCreate reads an
 * optional "query" extra, initActionBar sets the title and back action, and initWebView builds the
 * page URL from AppConfig.feedbackUrl plus the encoded query and user email before it sets up
 * JavaScript, the bridge and both clients. The page's file-upload requests open an image or file
 * picker with request code 0. onActivityResult then hands the picked Uri to whichever callback is
 * waiting and clears it.
 */
package evratix.android.module.personalization.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.AppConfig;
import evratix.android.utility.WebJsInterface;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.ViewUtils;

public class setting_feedback_activity extends Activity
{
    private RelativeLayout actionBar = null;
    private Resources resources = null;
    /**
     * Pending upload callback from the openFileChooser hooks; it is set when the picker opens and
     * reset to null once onActivityResult delivers a value.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser, which takes an array; it is cleared the same way as
     * fileCallback.
     */
    private ValueCallback<Uri[]> fileCallbackArray;
    private WebView webView = null;
    /**
     * Makes the loading toast appear only once per activity, even though onLoadResource fires for
     * every resource.
     */
    private boolean loadingNoticeShown = false;
    /**
     * Replaced by the "query" extra when extras exist; getString can return null there, which
     * initWebView checks before use.
     */
    private String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);

        LocaleHelper.applyLocale(this);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            query = bd.getString("query");
        }

        resources = this.getResources();

        initActionBar();
        initWebView();
    }

    /**
     * The back arrow just finishes the activity rather than stepping back through the WebView
     * history.
     */
    private void initActionBar() {
        ((TextView) ViewUtils.findActivityView(this, R.id.tv_navi_header)).setText(resources.getString(evratix.android.utility.R.string.openfeeds));
        ((ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_feedback_activity.this.finish();
            }
        });
    }

    private void initWebView() {
        webView = (WebView)findViewById(R.id.setting_feeds_webview);

        String queryParam = "";
        if (query != null && !query.isEmpty()) {
            // Uri.encode escapes the value so it cannot break the URL, e.g. a query of "a b"
            // becomes "&query=a%20b".
            queryParam = "&query=" + Uri.encode(query);
        }

        String contactParam = "";
        if (PersonalizationSettings.userEmail != null && !PersonalizationSettings.userEmail.isEmpty()) {
            contactParam = "&contact=" + Uri.encode(PersonalizationSettings.userEmail);
        }

        // Both parameters start with "&" and are appended straight after feedbackUrl; each empty
        // one adds nothing.
        webView.loadUrl(AppConfig.feedbackUrl + queryParam + contactParam);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // Page scripts can reach WebJsInterface methods under the global name AndroidWebView.
        webView.addJavascriptInterface(new WebJsInterface(this), "AndroidWebView");

        webView.setWebViewClient(new WebViewClient(){
            // The host comparison uses the host part of each URL only, so any path on the feedback
            // host stays in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the feedback site's pages open here, beside the bridge; other sites open in the browser
                if (Uri.parse(AppConfig.feedbackUrl).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else if (url.startsWith("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true in every branch means the WebView never loads the URL by itself.
                // A URL that is on another host and does not start with "http" is dropped.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!loadingNoticeShown) {
                    ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.feedback_loading));
                    loadingNoticeShown = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images or scripts inside the page are ignored; only a failed main
                // document shows the toast and hides the view.
                if (!request.isForMainFrame()) {
                    return;
                }
                ToastUtil.showToast(getString(evratix.android.utility.R.string.NoNetworkError));

                // the page itself failed: hide it
                webView.setVisibility(View.GONE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            // File chooser callbacks used by older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 0);
            }

            // This variant takes a raw ValueCallback and lets the picker offer any file type,
            // while the other two ask for images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), 0);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 0);
            }

            // The accept types in fileChooserParams are ignored; the picker always asks for
            // images.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                fileCallbackArray = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 0);
                // Returning true tells the WebView the callback will be answered later, which
                // onActivityResult does.
                return true;
            }

            // A script closing its window also closes this activity.
            @Override
            public void onCloseWindow(WebView window)
            {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the request code used by all four chooser hooks.
        if (requestCode == 0) {
            // With no pending callback there is nothing to answer, so no toast is shown.
            if (fileCallback == null && fileCallbackArray == null) {
                return;
            }

            Uri imageUri = null;
            if (data != null && resultCode == RESULT_OK) {
                imageUri = data.getData();
            }

            // A cancelled pick or an empty result shows a failure toast, but both callbacks are
            // still answered with null below so the page is not left waiting.
            if (imageUri == null) {
                ToastUtil.showToast("上传截图失败，请重试.");
            }

            if (fileCallback != null) {
                fileCallback.onReceiveValue(imageUri);
                fileCallback = null;
            }

            if (fileCallbackArray != null) {
                // The array callback gets null instead of an empty array when nothing was picked.
                // For example, one chosen image arrives as a one-element array.
                fileCallbackArray.onReceiveValue(imageUri == null ? null : new Uri[]{imageUri});
                fileCallbackArray = null;
            }
        }
    }

    /**
     * These lifecycle overrides only pass through to the superclass.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
