/*
 * An Activity that hosts a JavaScript bridge web view on the lesson page: the "url" intent extra,
 * or AppConfig.lessonUrl when that is missing or empty. The page drives it through
 * "voiceRequestFromWeb" messages: start recording, stop recording and get the WAV back as base64,
 * or get the stored login. The recording flag is shared between that handler and onDestroy, so a
 * recording left running stops with the screen. The back key walks the web history before leaving,
 * and onActivityResult hands a picked file to whichever chooser callback is pending.
 */
package evratix.android.module.mTutor.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.mTutor.auth.MTutorLoginHelper;
import evratix.android.module.oralenglish.recorder.AudioFiles;
import evratix.android.module.oralenglish.recorder.AudioRecorder;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.AppConfig;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ToastUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

public class SpeakEnglishActivity extends Activity
{
    /**
     * Pending file-chooser callbacks, one for a single Uri and one for an array; each is cleared
     * after one delivery.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    private Context context = null;

    private RelativeLayout actionBar = null;
    private BridgeWebView webView = null;
    private ProgressBar progressBar = null;
    private String url = "";
    private boolean recording = false;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_speak_english);
        LocaleHelper.applyLocale(this);
        context = this;
        url = this.getIntent().getStringExtra("url");

        initActionBar();
        initWebView();
    }

    private void initActionBar()
    {
        actionBar = (RelativeLayout)findViewById(R.id.actionbar_main);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        TextView tv_title = (TextView)actionBar.findViewById(R.id.tv_navi_header);
        tv_title.setText(getString(evratix.android.utility.R.string.learning_OralTrainCamp));

        ImageView iv_navi_back = (ImageView)actionBar.findViewById(R.id.iv_navi_back);
        iv_navi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakEnglishActivity.this.finish();
            }
        });
    }

    private void initWebView()
    {
        // With no network only a toast is shown; the page load below still goes ahead.
        if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
            ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.NoNetworkError));
        }

        webView = (BridgeWebView)findViewById(R.id.mtutor_speak_webview);
        // Answers bridge messages sent without a handler name.
        webView.setDefaultHandler(new DefaultHandler());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.getStartupMessage();
        // data is compared with three exact strings; any other value, including null, gets no
        // callback at all.
        webView.registerHandler("voiceRequestFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if(data != null && data.equals("Voice_Start")){
                    AudioRecorder audioRecorder = AudioRecorder.getInstance(getApplicationContext());
                    audioRecorder.startRecording();
                    recording = true;
                    function.onCallBack("record started..");
                }

                if(data != null && data.equals("Voice_Stop")){
                    AudioRecorder audioRecorder = AudioRecorder.getInstance(getApplicationContext());
                    audioRecorder.stopRecording();
                    recording = false;
                    // The file is read after stopRecording returns, and the page receives the
                    // whole WAV as one base64 string.
                    String base64 = TextUtil.fileToBase64(AudioFiles.getWavFilePath(SpeakEnglishActivity.this));
                    function.onCallBack(base64);
                }

                // the stored login is the tutor's: only a page of the tutor's own host gets it
                if(data != null && data.equals("Log_In") && webView.getUrl() != null
                        && Uri.parse(AppConfig.lessonUrl).getHost().equals(Uri.parse(webView.getUrl()).getHost())) {
                    // with no login stored, getLoginInfo asks the server: off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String info = MTutorLoginHelper.getLoginInfo(SpeakEnglishActivity.this);
                            // The bridge callback and the progress bar are handled back on the UI
                            // thread, since the fetch ran on a worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    function.onCallBack(info);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        String startUrl = (url == null || url.isEmpty()) ? AppConfig.lessonUrl : url;

        // Any string the bridge hands to this callback is shown as a toast.
        webView.loadUrl(startUrl, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                ToastUtil.showToast(data);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 0 is handled; other results are ignored.
        switch (requestCode) {
            case 0:
                if (filePathCallback == null && filePathCallbacks == null)
                    return;

                // A cancelled or empty pick delivers null, so the waiting chooser is released; the
                // array callback then gets a one-element array holding null.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }

                if (filePathCallbacks != null) {
                    Uri[] uris = new Uri[] { result };
                    filePathCallbacks.onReceiveValue(uris);
                    filePathCallbacks = null;
                }

                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Settings are saved on every pause, not only when the screen closes.
        PersonalizationSettings.saveSettings(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // a recording that the page started and did not stop ends with the screen
        if (recording)
            AudioRecorder.getInstance(getApplicationContext()).stopRecording();

        // The web view is destroyed before the activity's own teardown; the null check covers an
        // onCreate that never reached initWebView.
        if (webView != null)
            webView.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any; only then does it close the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
