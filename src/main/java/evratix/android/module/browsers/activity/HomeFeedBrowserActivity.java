/*
 * Shows one home-feed article in a WebView, either by loading its source URL directly or by
 * fetching the feed's rich content, passing it through HtmlHighlighter and loading the resulting
 * HTML. onCreate runs a fixed sequence: read extras, bind views, configure the WebView, attach
 * listeners, then load content. The order matters because bindViews reads hideSearch and
 * loadContent uses the webSettings set by initWebView. When rich content is shown, page script
 * calls back into showToast with a tapped word and its vertical bounds. That method combines them
 * with the touch coordinates recorded by the WebView touch listener to place the lookup bubble.
 * The content subscription is kept in a field so onDestroy can release it before the WebView is
 * destroyed.
 */
package evratix.android.module.browsers.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.LEXOxfordActivity;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.QuickSearchActivity;
import evratix.android.feeds.FeedAdapter;
import evratix.android.widget.ResultPopup;
import evratix.android.data.HomePage.XTFeedWRichContent;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.utility.Analytics;
import evratix.android.utility.DeviceFeatures;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.module.browsers.html.HtmlHighlighter;
import evratix.api.DictionaryApi;
import com.daasuu.bl.ArrowDirection;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class HomeFeedBrowserActivity extends BaseActivity {
    private WebSettings webSettings;
    private WebView webView;
    private TextView timeView;
    private TextView publisherView;
    private TextView titleView;
    private ImageView publisherIcon;

    //feedrepository
    private FeedAdapter feedRepository;

    /**
     * Used only when showSourceUrl is true; otherwise the page comes from rich content fetched by
     * feedId.
     */
    private String url = "";
    private boolean showSourceUrl;
    private String feedId = "";
    private String title;
    private String source;
    private String sourceIcon;
    private String showTime;
    /**
     * Flags read and written only by webViewClient's two callbacks to follow a chain of URL
     * overrides; no other code reads them.
     */
    boolean initialPage = true;
    boolean redirecting = false;
    /**
     * Scale factor that onCreate's extras step stores; showToast multiplies page coordinates by it
     * to get screen pixels.
     */
    private float density;
    private int screenWidth;

    /**
     * Full display height in pixels, halved in showToast to decide whether the bubble opens above
     * or below a word.
     */
    private int screenHeight;

    private ResultPopup bubblePopup;
    private SuggestCallback lookupListener;
    /**
     * pressX/pressY keep the ACTION_DOWN position for the tap test. lastX/lastY keep the last
     * accepted touch point, and showToast reads lastX as the bubble's horizontal anchor.
     */
    float pressX = 0.0f;
    float pressY = 0.0f;
    float lastX = 0;
    float lastY = 0;

    private ImageView backButton;
    private ProgressBar loadingBar;
    private TextView headerText;

    private ImageView shareButton;
    /**
     * Holds the rich-content pipeline so onDestroy can cancel it; it stays null when a source URL
     * is loaded instead.
     */
    private Disposable disposable;
    private ScrollView scrollContainer;
    private ImageView quickSearchButton;
    /**
     * Any nonzero value from the intent hides the quick-search button in bindViews.
     */
    private int hideSearch = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(evratix.android.activity.R.layout.activity_homefeedbrowser);
        readIntentExtras();
        bindViews();
        initWebView();
        setupClickListeners();
        loadContent();
    }

    private void readIntentExtras() {
        // Trimming feedId matters because it is used both as the fetch key and in analytics and
        // share links; a missing extra leaves it null, and null is reported as "true" for the
        // recommendation flag on back.
        feedRepository = new FeedAdapter(this, null);
        url = getIntent().getStringExtra("URL");
        showSourceUrl = getIntent().getBooleanExtra("showSourceUrl", false);
        feedId = getIntent().getStringExtra("feedID");
        if (feedId != null) {
            feedId = feedId.trim();
        }

        title = getIntent().getStringExtra("title");
        source = getIntent().getStringExtra("source");
        sourceIcon = getIntent().getStringExtra("sourceIcon");
        showTime = getIntent().getStringExtra("showtime");
        hideSearch = getIntent().getIntExtra("hideSearch", 0);
        // Both density and the default display's pixel size are captured once here, so rotation
        // after creation does not update screenHeight.
        density = getResources().getDisplayMetrics().density;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void bindViews() {
        titleView = (TextView) findViewById(evratix.android.activity.R.id.tv_xtfeeds_title);
        publisherIcon = (ImageView) findViewById(evratix.android.activity.R.id.iv_xtfeeds_publisher);
        publisherView = (TextView) findViewById(evratix.android.activity.R.id.tv_xtfeeds_publisher);
        shareButton = (ImageView) findViewById(evratix.android.activity.R.id.iv_xtfeeds_share);
        quickSearchButton = (ImageView) findViewById(evratix.android.activity.R.id.tv_browser_quickSearch);
        timeView = (TextView) findViewById(evratix.android.activity.R.id.tv_xtfeeds_time);
        // Depends on hideSearch having been read in readIntentExtras, which is why extras are read
        // before views are bound.
        quickSearchButton.setVisibility(hideSearch == 0
                ? View.VISIBLE
                : View.GONE);
        backButton = (ImageView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_navi_back);
        loadingBar = (ProgressBar) findViewById(evratix.android.activity.R.id.pb_loading);
        headerText = (TextView) findViewById(evratix.android.activity.R.id.tv_navi_header);
        webView = (WebView) findViewById(evratix.android.activity.R.id.webView);
        scrollContainer = (ScrollView) findViewById(evratix.android.activity.R.id.sv_container);
    }

    /**
     * 初始化webView，设置文字编码，支持javascript等等。
     */
    @JavascriptInterface
    private void initWebView() {
        // JavaScript must be on because the highlighted HTML calls back through the "android"
        // interface and is called into via javascript: URLs.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // API 19 and above get SINGLE_COLUMN; older releases fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        configureStorage(webSettings);
        // Multiple-window support, which chromeClient.onCreateWindow depends on, is turned on only
        // when DeviceFeatures reports no smart bar.
        if (!DeviceFeatures.hasSmartBar()) {
            configureWindows(webSettings);
        }
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    private void setupClickListeners() {
        quickSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeFeedBrowserActivity.this, QuickSearchActivity.class);
                intent.putExtra("source", "browser");
                startActivity(intent);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signed message built from feedId is passed to fetchWord on an IO thread. The
                // string it returns is handed to ShareHelper on the main thread, with the article
                // title as the share title.
                String url = ShareHelper.buildSignedMessage("Feeds", feedId);
                ToastUtil.showToast(getString(evratix.android.utility.R.string.open_share_pad));
                DictionaryApi.getInstance().fetchWord(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(@android.support.annotation.NonNull Object o) throws Exception {
                                shareFeed((String)o);
                            }

                            public void shareFeed(@android.support.annotation.NonNull String result) throws Exception {
                                ShareHelper.shareWebPage(HomeFeedBrowserActivity.this, "示例助手文章分享", result, title);
                                UmengEvents.logEvent(null, HomeFeedBrowserActivity.this, UmengEvents.feedsShare);
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(@android.support.annotation.NonNull Object o) throws Exception {
                                // Any failure of the fetch ends up here and is shown as the
                                // generic network-error toast; the throwable itself is not
                                // inspected.
                                showShareError((Throwable) o);
                            }

                            public void showShareError(@android.support.annotation.NonNull Throwable throwable) throws Exception {
                                ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                            }
                        });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules closing, so the analytics event below still runs on this
                // click.
                finish();
                Map<String, String> param = new HashMap<String, String>();
                param.put(Analytics.fidKey, feedId);
                param.put(Analytics.actionKey, Analytics.returnKey);
                param.put(Analytics.isRecKey, feedId == null ? "true":"false");
                Analytics.trackEvent(HomeFeedBrowserActivity.this, Analytics.code0E, Analytics.code3B, param);
            }
        });
    }

    private void loadContent() {
        publisherView
                .setText(source);
        titleView.setText(title);
        // The replacement keeps the string's length because "T" and " " are both one character.
        // The index of the last '.' found in the original therefore still cuts the fraction off,
        // e.g. "12T34.567" becomes "12 34".
        if (showTime != null && showTime.contains(".")){
            showTime = showTime
                    .replace("T", " ")
                    .substring(0,showTime.lastIndexOf('.'));
        } 
        timeView.setText(showTime);
        //Glide加载Bitmap
        Glide.with(this)
                .load(sourceIcon)
                .centerCrop()
                .into(publisherIcon);
        if (!showSourceUrl) {
            // The activity itself is exposed to page script as "android", which is how the
            // highlighted HTML reaches showToast.
            webView.addJavascriptInterface(this, "android");
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setPluginState(WebSettings.PluginState.ON);
            setupLookup();
            // The emitter sends exactly one item and never completes. In RxJava 2, a null return
            // from fetchRichContent is turned into an error and reaches onLoadError rather than
            // the filter.
            disposable = Observable.create(new ObservableOnSubscribe<XTFeedWRichContent>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<XTFeedWRichContent> e) throws Exception {
                    e.onNext(feedRepository.fetchRichContent(feedId));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).filter(new Predicate() {
                @Override
                public boolean test(@NonNull Object o) throws Exception {
                    return isValidContent((XTFeedWRichContent) o);
                }

                public boolean isValidContent(@NonNull XTFeedWRichContent content) throws Exception {
                    if (content == null || content.richContent == null) {
                        ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                        loadingBar.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        return false;
                    }
                    return true;
                }
            })
                    .observeOn(Schedulers.io())
                    .map(new Function() {
                        @Override
                        public Object apply(@NonNull Object o) throws Exception {
                            return toHtml((XTFeedWRichContent) o);
                        }

                        public String toHtml(@NonNull XTFeedWRichContent content) throws Exception {
                            return HtmlHighlighter.highlightWords(content.richContent);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            loadHtml((String) o);
                        }

                        public void loadHtml(@NonNull String html) throws Exception {
                            if (Build.VERSION.SDK_INT > 18) {
                                webView.loadDataWithBaseURL("file:///android_asset", html, "text/html; charset=UTF-8", null,null);
                            } else {
                                webView.loadData(html, "text/html; charset=UTF-8", null);
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            onLoadError((Throwable) o);
                        }

                        // Gives the same toast and view hiding as the filter's empty-content
                        // branch, so every load failure looks the same to the user.
                        public void onLoadError(@NonNull Throwable throwable) throws Exception {
                            ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                            loadingBar.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // In source-URL mode no JavaScript interface or lookup bubble is installed, so word
            // taps do nothing there.
            scrollContainer.setFillViewport(true);
            webView.loadUrl(url);
        }
        // The navigation header keeps its layout default when the title extra is missing or empty.
        if (title != null && !title.isEmpty()) {
            headerText.setText(title);
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (initialPage == false) {
                redirecting = true;
            }
            initialPage = false;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // For example, one override then finish leaves initialPage true again. Two overrides
            // then finish leave initialPage false and only clear redirecting, so the next override
            // is again treated as a redirect.
            if (redirecting == false) {
                initialPage = true;
            }
            loadingBar.setVisibility(View.GONE);
            if (initialPage == false || redirecting) {
                redirecting = false;
            }

        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // A dialog then lets the user continue with handler.proceed() or stop with
            // handler.cancel().
            super.onReceivedSslError(view, handler, error);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(evratix.android.activity.R.string.xiaoice_webbrowser_notification_error_ssl_cert_invalid);
            builder.setPositiveButton(evratix.android.activity.R.string.xiaoice_webbrowser_sslerror_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(evratix.android.activity.R.string.xiaoice_webbrowser_sslerror_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.cancel();
                        }
                    });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    };


    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // new windows are opened in the existing WebView
            WebView popup = new WebView(view.getContext());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView popupView, String popupUrl) {
                    webView.loadUrl(popupUrl);
                    popupView.post(new Runnable() {
                        @Override
                        public void run() {
                            popupView.destroy();
                        }
                    });
                    return true;
                }
            });
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }
    };

    private void setupLookup() {
        lookupListener = new SuggestCallback() {
            @Override
            public void onWordClick(String query, View target) {

            }

            @Override
            public void onQuery(String query, int source) {
                // Source 0 opens LEXSecondaryActivity and source 1 opens LEXOxfordActivity, each
                // with the query. Any other value is ignored.
                switch (source) {
                    case 0:
                        startActivityWithQuery(query, LEXSecondaryActivity.class);
                        break;
                    case 1:
                        startActivityWithQuery(query, LEXOxfordActivity.class);
                        break;
                }
            }
        };
        bubblePopup = new ResultPopup(this, lookupListener);
        bubblePopup.setDismissListener(new ResultPopup.DismissListener() {
                    @Override
                    public void onDismiss2() {
                        // When the bubble closes, the page's javaCallBgColorReset function is
                        // invoked, so the loaded HTML must define it.
                        webView.loadUrl("javascript:javaCallBgColorReset()");
                    }
                });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false keeps the WebView's own scrolling and selection working while
                // coordinates are recorded.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        pressX = event.getRawX();
                        pressY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up event within 5 px of the press on both axes counts as a tap and
                        // refreshes lastX/lastY; larger moves leave the press position in place.
                        if (Math.abs(pressX - event.getRawX()) <= 5
                                && Math.abs(pressY - event.getRawY()) <= 5) {
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void startActivityWithQuery(String query, Class target) {

        // Both dictionary screens read the lookup text from the "query" extra.
        Intent intent = new Intent(HomeFeedBrowserActivity.this, target);
        intent.putExtra("query", query);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history, and only closes the activity once there is
        // nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void showToast(final String word, final int top, final int bottom) {
        // JavaScript-interface calls arrive on a WebView background thread, so all view work is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //普通文本显示toast 时候 替换span 标签会出现bug 避免普通文本出现toast
                if (word != null && HtmlHighlighter.isWord(word) && word.length() <= 20 && !word.contains("<span>")) {
                    // top and bottom come from the page in CSS pixels. With density 2, top 100 and
                    // bottom 120 become 200 and 240, with a midpoint of 220.
                    float topY = top * density;
                    float bottomY = bottom * density;
                    // get web position on screen
                    float wordPositionY = (topY + bottomY) / 2;
                    int[] location = new int[2];
                    webView.getLocationOnScreen(location);

                    // in the upper half of the screen the popup is shown below the word, otherwise above it
                    float pickPopPositionY = topY;
                    // If the WebView sits at y=100 the midpoint is 320 on screen; on a 1920 px
                    // screen that is at most 960, so the bubble anchors at bottomY 240. The
                    // integer division rounds half an odd height down.
                    if (location[1] + wordPositionY <= screenHeight / 2) {
                        pickPopPositionY = bottomY;
                    } else {
                        pickPopPositionY = topY;
                    }


                    // The arrow uses the same half-screen test, so a bubble placed below the word
                    // points up and one placed above points down.
                    ArrowDirection arrowDirection = ArrowDirection.BOTTOM;
                    if (wordPositionY + location[1] <= screenHeight / 2) {
                        arrowDirection = ArrowDirection.TOP;
                    } else {
                        arrowDirection = ArrowDirection.BOTTOM;
                    }
                    // Horizontal placement comes from the last recorded touch, not from the page;
                    // the vertical value is relative to the WebView.
                    bubblePopup.queryAndShowBubble(webView, Float.valueOf(lastX), Float.valueOf(pickPopPositionY),
                            arrowDirection, word);

                }
            }
        });
    }

    private void configureStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // The app cache is kept in the application's cache directory, so it goes away when the
        // system or user clears cached data.
        String dbPath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(dbPath);
    }

    private void configureWindows(WebSettings settings) {
        // Both settings are needed for script window.open calls to reach
        // chromeClient.onCreateWindow.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a pending fetch or highlight from later calling loadHtml or the
        // error handlers on views that are being torn down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        webView.destroy();
        super.onDestroy();
    }
}
