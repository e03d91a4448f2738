/*
 * Hosts web pages in a bridge-enabled WebView inside an activity that works with a presenter. An
 * intent extra chooses the page: either one of two fixed test URLs, or a title and URL supplied by
 * the caller. Pages call back into the app in two ways: through the methods exposed on the
 * "android" object, and, for caller-given pages only, through a "voiceRequestFromWeb" bridge
 * handler that records audio and returns login data. Back navigation first walks the WebView
 * history, then hands the current URL to the presenter. directFinishPage and loadJsWillFinish are
 * the two outcomes this view offers the presenter.
 */
package evratix.android.mvp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.module.mTutor.auth.MTutorLoginHelper;
import evratix.android.module.oralenglish.recorder.AudioFiles;
import evratix.android.module.oralenglish.recorder.AudioRecorder;
import evratix.android.mvp.contract.AdvWebViewContract;
import evratix.android.mvp.other.TypeDef;
import evratix.android.mvp.presenter.AdvWebViewPresenterImpl;
import evratix.android.utility.AppConfig;
import evratix.android.utility.DeviceFeatures;
import evratix.android.utility.R;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ViewUtils;
import evratix.api.WebUrls;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * 全局的webview页面
 */
public class GlobalWebViewActivity extends BaseActivity2 implements AdvWebViewContract.AdvWebViewView {
    private RelativeLayout rl_back;
    private TextView tv_title;
    private ProgressBar pb_loading;
    private BridgeWebView mWebView;
    private AdvWebViewPresenterImpl mPresenter;
    /**
     * Set true by Voice_Start and false by Voice_Stop in the bridge handler, so that onDestroy can
     * stop a recording the page left running.
     */
    private boolean mIsRecording;

    /**
     * Also stores the presenter in mPresenter, because the back arrow, the back key and
     * valneViaJsEvaluateList call it directly.
     */
    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        mPresenter = new AdvWebViewPresenterImpl();
        return mPresenter;
    }

    @Override
    protected void initViews() {
        // Only with a translucent status bar: it paints the status bar white at zero alpha and
        // switches the status bar to dark mode so its content stays readable on white.
        if(BingDictionaryApplication.useTranslucentStatus){
            StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.white), 0);
            StatusBarUtil.setMiuiStatusBarDarkMode(getWindow(), true);
        }
        mWebView = ViewUtils.findActivityView(this, evratix.android.activity.R.id.webView);
        pb_loading = ViewUtils.findActivityView(this, evratix.android.activity.R.id.pb_loading);
        rl_back = ViewUtils.findActivityView(this, evratix.android.activity.R.id.rl_back);
        tv_title = ViewUtils.findActivityView(this, evratix.android.activity.R.id.tv_title);

        // Must come after the view lookups because it reads mWebView. It also fills the settings
        // field that clearCache later reads.
        configWebview();
    }

    /**
     * Filled by configWebview, so clearCache can only run after initViews.
     */
    private WebSettings settings;
    @JavascriptInterface
    private void configWebview() {
        settings = mWebView.getSettings();
        String userAgentString = settings.getUserAgentString();
        // Appends an app token and the version name to the default user agent, so served pages can
        // recognise the app from it.
        settings.setUserAgentString(userAgentString + " BingDictionary/" + AppConfig.versionName);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        if (Build.VERSION.SDK_INT >= 19)
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        else
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        saveData(settings);
        // The multiple-window settings are applied only when the device reports no smart bar;
        // otherwise the WebView defaults stay in place.
        if (!DeviceFeatures.hasSmartBar())
            newWin(settings);

        mWebView.setWebChromeClient(webChromeClient);
        // Exposes this activity to page script as the object "android"; on API 17 and later,
        // script can reach only public methods annotated @JavascriptInterface.
        mWebView.addJavascriptInterface(this, "android");
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            String type = getIntent().getStringExtra(TypeDef.Tag);
            String title = "";
            String loadUrl = "";
            if (!TextUtils.isEmpty(type)) {
                if (TypeDef.TYPE_WORD_NUMBER_TEST.equals(type)) {
                    title = getResources().getString(R.string.vocabulary_quantity_test_title);
                    loadUrl = WebUrls.vocabularyTestUrl;
                    // The test pages turn zoom off and drop the cache before loading.
                    clearCache();
                } else if (TypeDef.TYPE_ADV_WEB.equals(type)) {
                    title = getIntent().getStringExtra("title");
                    loadUrl = getIntent().getStringExtra("url");
                    // Only caller-given pages register the voice and login bridge handler; the two
                    // test pages never get it.
                    configAdvWeb();
                    // Drops the cache directly, leaving the zoom settings as they are, unlike
                    // clearCache().
                    mWebView.clearCache(true);
                } else if (TypeDef.TYPE_WORD_APPLY_TEST.equals(type)){
                    title = getResources().getString(R.string.vocabulary_apply_test_title);
                    loadUrl = WebUrls.vocabularyApplyTestUrl;
                    clearCache();
                }
            }
            tv_title.setText(title);
            // startsWith("http") accepts both http and https addresses.
            if (!TextUtils.isEmpty(loadUrl) && loadUrl.startsWith("http")) {
                mWebView.loadUrl(loadUrl);
            } else {
                mWebView.loadUrl("https://www.bing.com");
            }
        }

    }

    @JavascriptInterface
    private void configAdvWeb() {
        // The three checks are separate ifs that need exact string matches. Any other data,
        // including null, gets no callback.
        mWebView.registerHandler("voiceRequestFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (data != null && data.equals("Voice_Start")) {
                    AudioRecorder mRecorder = AudioRecorder.getInstance(BingDictionaryApplication.getAppContext());
                    mRecorder.startRecording();
                    mIsRecording = true;
                    function.onCallBack("record started..");
                }
                if (data != null && data.equals("Voice_Stop")) {
                    // Gets the recorder through the same getInstance call and context as
                    // Voice_Start.
                    AudioRecorder mRecorder = AudioRecorder.getInstance(BingDictionaryApplication.getAppContext());
                    mRecorder.stopRecording();
                    mIsRecording = false;


                    // Reads the WAV file at the path AudioFiles gives for the app context and
                    // returns it to the page as one Base64 string.
                    String encodedfile = TextUtil.fileToBase64(AudioFiles.getWavFilePath(BingDictionaryApplication.getAppContext()));
                    function.onCallBack(encodedfile);

                }
                // the stored login is the tutor's: only a page of the tutor's own host gets it
                if (data != null && data.equals("Log_In") && mWebView.getUrl() != null
                        && Uri.parse(AppConfig.lessonUrl).getHost().equals(Uri.parse(mWebView.getUrl()).getHost())) {
                    // with no login stored, getLoginInfo asks the server: off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The lookup runs on this worker thread. The callback and the
                            // progress-bar change are then posted to the UI thread, where the
                            // WebView and views live.
                            final String info = MTutorLoginHelper.getLoginInfo(BingDictionaryApplication.getAppContext());
                            GlobalWebViewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    function.onCallBack(info);
                                    pb_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    }).start();
                }

            }
        });

    }

    /**
     * Needs the settings field filled by configWebview, so initViews must have run before initData
     * calls this.
     */
    private void clearCache() {
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        mWebView.clearCache(true);
    }

    @Override
    protected void configViews() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the hardware back key, the back arrow skips the WebView history and hands
                // the current URL straight to the presenter.
                mPresenter.judgeJsState(mWebView.getUrl());
            }
        });
    }

    /**
     * 默认开启
     *
     * @param tWebSettings
     */
    private void saveData(WebSettings tWebSettings) {
        tWebSettings.setDomStorageEnabled(true);
        tWebSettings.setDatabaseEnabled(true);
        tWebSettings.setAppCacheEnabled(true);
        tWebSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
    }

    /**
     * 新页新开
     *
     * @param tWebSettings
     */
    private void newWin(WebSettings tWebSettings) {
        // With multiple windows off, script may still open windows without a user gesture;
        // onCreateWindow below decides where they go.
        tWebSettings.setSupportMultipleWindows(false);
        tWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    WebViewClient webViewClient = new WebViewClient() {

        // Shows the loading bar and loads every link in this same view; returning true stops the
        // default handling.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pb_loading.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Routes every new-window request into the existing mWebView instead of a second view,
            // so a popup takes over the current page.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Only a value of 100 hides the bar; partial progress leaves its visibility as it is.
            if (newProgress >= 100) {
                pb_loading.setVisibility(View.GONE);
            }
            super.onProgressChanged(webView, newProgress);
        }

    };


    // <input type=file> support:
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 answers a pending file-choice callback. If neither callback is waiting,
        // there is nothing to deliver.
        if (requestCode == 0) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;

            // A cancelled pick or a missing intent gives null, so the newer callback then receives
            // a one-element array holding null. Each callback is cleared after use so it is
            // answered once.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                mUploadCallbackAboveL = null;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first. At the first page it goes to the presenter
        // instead. Both branches consume the key, so back never closes the activity on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) {
            mPresenter.judgeJsState(mWebView.getUrl());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops a recording that the page started but never stopped before the WebView is torn
        // down.
        if (mIsRecording) {
            AudioRecorder.getInstance(BingDictionaryApplication.getAppContext()).stopRecording();
            mIsRecording = false;
        }
        mWebView.destroy();
        super.onDestroy();
    }

    @JavascriptInterface
    public void showShareBox(final String shareUrl, final String shareTitle, final String shareDescription) {
        // Interface calls arrive on a WebView background thread, so sharing, which opens UI, is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //这里实现由js传来的参数分享到各个平台
                ShareHelper.shareWebPage(GlobalWebViewActivity.this, shareTitle, shareUrl, shareDescription);
            }
        });
    }

    /**
     * 处理页面中的js评估结果列表
     *
     * @param jsonData JS传来的评估列表数据
     */
    @JavascriptInterface
    public void valneViaJsEvaluateList(String jsonData) {
        // Passes the raw JSON to the presenter on the calling background thread without parsing it
        // here.
        mPresenter.handleJsEvaluate(jsonData);
    }

    /**
     * 当web页面获取到前端关闭网页的提示信息
     *
     * @param isOnTestFinished 是否测试完毕（影响是否弹出提示框）
     */
    @JavascriptInterface
    public void valneViaOnPageClosedHandler(boolean isOnTestFinished) {
        // A finished test closes at once. An unfinished one asks for confirmation, and the
        // negative button only dismisses the dialog.
        if (isOnTestFinished) {
            finish();
        } else {
            // JS接口不在主线程调用，弹框需切回主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(GlobalWebViewActivity.this)
                            .setMessage(getResources().getString(R.string.vocabulary_quantity_test_exit_tips))
                            .setPositiveButton(getResources().getString(R.string.vocabulary_quantity_test_exit_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.vocabulary_quantity_test_exit_no), null)
                            .show();
                }
            });
        }
    }

    /**
     * 直接finish页面
     */
    @Override
    public void directFinishPage() {
        finish();
    }

    /**
     * 加载JS结束页面
     */
    @Override
    public void loadJsWillFinish() {
        // Runs the page's own close hook inside the page; what happens next depends on the page
        // script.
        mWebView.loadUrl("javascript:BingDictionaryPrivate.onPageClosed()");
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    protected int getLayoutId() {
        // This layout must provide the webView, pb_loading, rl_back and tv_title ids that
        // initViews looks up.
        return evratix.android.activity.R.layout.activity_adv_webview;
    }

}
