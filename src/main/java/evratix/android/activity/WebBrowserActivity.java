/*
 * Shows a web page whose address arrives in the "URL" intent extra, with JavaScript enabled and
 * links kept inside the same WebView. A progress bar is hidden once a page finishes. The
 * WebViewClient callbacks share two flags, loadingFinished and redirect, to tell a redirect apart
 * from a completed load. A search box is refilled from the clipboard on every touch event, and its
 * text goes as the "query" extra to ResultPageActivity from the search button or the Enter key.
 * The Back key steps through the WebView history before closing the activity.
 */
package evratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import valnevia.android.instrumentation.LoggerWithQuasar;

public class WebBrowserActivity extends Activity {

    private WebView mWebView;
    private ProgressBar pb_loading;
    ClipboardManager clipboarManager;
    private String mUrl = "";
    boolean loadingFinished = true;
    boolean redirect = false;
    private EditText editText_homeappbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webbrowser);
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        mUrl = getIntent().getStringExtra("URL");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerWithQuasar.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerWithQuasar.getInstance().onStop();
    }

    private void initView() {
        // 上报 点击事件
        LoggerWithQuasar.getInstance().addClickEvent("browserNews");
        // 点击返回按钮 实现活动关闭功能
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_btnback);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 获取进度条控件
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        // 显示webView
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // 重写此方法使WebView本身处理url链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // A new URL requested while the previous load has not finished is marked as a
                // redirect.
                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                mWebView.loadUrl(urlNewString);
                // Returning true after loading the URL here keeps the navigation inside this
                // WebView instead of handing it to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish that follows a redirect does not mark loading as done; the flag is
                // reset below so the next finished page does.
                if (!redirect) {
                    loadingFinished = true;
                }
                // 隐藏进度条
                pb_loading.setVisibility(View.GONE);
                if (loadingFinished && !redirect) {
                } else {
                    redirect = false;
                }
            }
        });
        mWebView.loadUrl(mUrl);


        //这个控件显示剪切板的内容
        editText_homeappbar=(EditText)findViewById(R.id.editText_homeappbar);
        clipboarManager=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        editText_homeappbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getText is null when the clipboard holds no text, so the box is only overwritten
                // when there is something to paste.
                if (clipboarManager.getText()!=null) {

                    String msg= clipboarManager.getText().toString().trim();
                    editText_homeappbar.setText(msg);
                }

                // Returning false lets the EditText still handle the touch normally, such as
                // focusing and placing the cursor.
                return false;
            }
        });

        Button btn_search=(Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebBrowserActivity.this, ResultPageActivity.class);
                intent.putExtra("query", editText_homeappbar.getText().toString());
                startActivity(intent);
            }
        });
    }

    // 重写方法 实现点击手机回退按钮，页面回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and falls through to the default close only when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && editText_homeappbar.getText()!=null&&editText_homeappbar.getText().length()>0) {
            Intent intent = new Intent(WebBrowserActivity.this, ResultPageActivity.class);
            intent.putExtra("query", editText_homeappbar.getText().toString());
            startActivity(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
