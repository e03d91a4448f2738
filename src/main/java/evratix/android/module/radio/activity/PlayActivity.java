/*
 * Shows one radio article's text beside audio controls that drive a bound Radioservice through its
 * PlayerBinder. onCreate shows a loading dialog, wires the views and binds the service; once
 * connected, startPlayback registers playHandler with the binder and either plays the current item
 * or sends message 99 to redraw the screen. playHandler is a small message loop: it polls the
 * duration every 500 ms until it is known, then polls the position every second while the binder
 * reports state 2. Article text is wrapped word by word in click spans, and a tapped word opens a
 * lookup popup placed above or below its line. radioBinder stays null until the service connects.
 */
package evratix.android.module.radio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.LEXOxfordActivity;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.helper.TextHighlighter;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.widget.ResultPopup;
import evratix.android.widget.WordClickSpan;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.daasuu.bl.ArrowDirection;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class PlayActivity extends BaseActivity{
    /**
     * Message codes handled by playHandler; the codes 98, 99 and 100 are handled there as bare
     * literals next to these.
     */
    public static final int MSG_UPDATE_PLAY_STATE = 5;
    public static final int MSG_UPDATE_BUFFER = 6;
    public static final int MSG_UPDATE_PROGRESS = 7;
    public static final int MSG_SEEK_DONE = 11;
    public static final int MSG_HIDE_LOADING = 12;
    /**
     * Read from the "playtype" extra. A value of 1 makes startPlayback call playCurrent; any other
     * value only redraws the screen for the binder's current item.
     */
    private int playType;
    /**
     * Header text from the "titlename" extra; when it is null, showArticle puts the article source
     * in the header instead.
     */
    private String titleName;
    /**
     * Read from the intent first, then replaced by the binder's playback type each time
     * startPlayback runs with a connected binder.
     */
    private int listType;
    private ImageButton playButton;
    private ImageButton repeatButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton downloadButton;
    private SeekBar playBar;
    private TextView playTimeView;
    private TextView totalTimeView;
    private TextView contentTextView;
    private TextView articleTitleView;
    private TextView sourceTitleView;
    private ScrollView contentScrollView;
    private TextHighlighter textHighlighter;
    private PlayClickCallback wordClickHandler;
    private ResultPopup popupHelper;
    private LinearLayout floatBar;
    private ViewGroup.MarginLayoutParams floatBarParams;
    /**
     * Left-margin bounds for MarginSlideTask. maxMargin is set in setupFloatBar to the screen
     * width minus slideOffset, e.g. 1080 - 10 = 1070.
     */
    private int minMargin = 0;
    private int maxMargin = 0;
    private int screenWidth = 0;
    /**
     * Captured on the float bar click, before sliding, and written back on every margin update so
     * the bar keeps that height.
     */
    private int floatBarHeight;
    private int slideOffset = 10;
    private ImageView playIconView;
    private TextView navHeaderView;
    private ImageView navBackView;

    /**
     * Shown non-cancelable in onCreate and dismissed by message 99, 100 or MSG_HIDE_LOADING.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Either 0 or 1, toggled by the repeat button and saved through RadioHelper.setPlayMode. 0
     * shows the cycle icon and turns looping off.
     */
    private int repeatMode;
    /**
     * Null until onServiceConnected; every handler case and control listener reads from it.
     */
    private Radioservice.PlayerBinder radioBinder;

    /**
     * Raw display size from initScreenMetrics; showPopup compares against half of the height.
     */
    private int screenPixelWidth;
    private int screenPixelHeight;

    /**
     * Built with the no-argument Handler during field initialisation, so it runs on the thread
     * that creates the activity. Several cases post themselves again to form polling loops, which
     * onDestroy and message 100 stop.
     */
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The total time is filled only when it is blank (showArticle clears it). The
                // position then goes to both the label and the seek bar, whose max is the
                // duration, so both use the same units.
                case MSG_UPDATE_PROGRESS:
                    if (TextUtils.isEmpty(totalTimeView.getText())) {
                        int totlaTime = radioBinder.getDuration();
                        totalTimeView.setText(RadioHelper.formatDuration(totlaTime));
                    }
                    int position = radioBinder.getPosition();
                    playTimeView.setText(RadioHelper.formatDuration(position));
                    playBar.setProgress(position);
                    // Reposts itself only while the state is 2; any other state ends this
                    // once-a-second loop until something sends MSG_UPDATE_PROGRESS again.
                    if (radioBinder.getState() == 2) {
                        playHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    }
                    break;

                // A duration of 0 means the length is not known yet. The controls are disabled, a
                // buffering notice is shown, and this case polls again every 500 ms. A negative
                // duration changes nothing and starts no further polling.
                case MSG_UPDATE_BUFFER:
                    int buffer = radioBinder.getDuration();
                    if (buffer == 0) {
                        repeatButton.setEnabled(false);
                        playTimeView.setText("缓冲中...");
                        playBar.setEnabled(false);
                        playHandler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER, 500);
                    } else if (buffer > 0) {
                        playBar.setEnabled(true);
                        repeatButton.setEnabled(true);
                        playBar.setMax(buffer);
                        totalTimeView.setText(RadioHelper.formatDuration(buffer));
                        playHandler.sendEmptyMessage(MSG_UPDATE_PLAY_STATE);
                        playHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                    updateDownloadButton();
                    break;

                case MSG_UPDATE_PLAY_STATE:
                    if (radioBinder.getState() == 2) {
                        playButton.setImageResource(R.drawable.playerpause_tapping);
                    } else {
                        playButton.setImageResource(R.drawable.playerplay_normal);
                    }
                    break;

                // Posted one second after a seek. Pending progress and 99 messages are removed so
                // that only one progress loop restarts, and only while the state is 2.
                case MSG_SEEK_DONE:
                    removeMessages(MSG_UPDATE_PROGRESS);
                    removeMessages(99);
                    if (radioBinder.getState() == 2) {
                        playHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    }
                    break;

                // Refreshes the download button, then stops both polling loops and closes the
                // loading dialog.
                case 100:
                    updateDownloadButton();
                    removeMessages(MSG_UPDATE_BUFFER);
                    removeMessages(MSG_UPDATE_PROGRESS);
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    break;

                // Full redraw for the binder's current item. In state 3 the seek bar is reset to
                // 0. The article is shown again, the view scrolls to the top in state 2, and
                // buffer polling starts, which leads on to progress polling.
                case 99:
                    removeMessages(MSG_UPDATE_PROGRESS);
                    if (radioBinder.getState() == 3) {
                        playBar.setProgress(0);
                    }
                    showArticle(radioBinder.getCurrentTitle(), radioBinder.getCurrentText(), radioBinder.getCurrentSource());
                    loadingDialog.dismiss();
                    if (radioBinder.getState() == 2) {
                        contentScrollView.scrollTo(0, 0);
                    }
                    updateDownloadButton();
                    playHandler.sendEmptyMessage(MSG_UPDATE_PLAY_STATE);
                    playHandler.sendEmptyMessage(MSG_UPDATE_BUFFER);
                    break;

                // Only refreshes the download button.
                case 98:
                    updateDownloadButton();
                    break;

                // Timeout case, posted four seconds after onCreate, so the dialog closes even if
                // no other message dismisses it first.
                case MSG_HIDE_LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener floatIconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("test", "我被点击了");
            // Slides back only when the bar is offset to the right; a step of -30 moves it left
            // until it clamps at minMargin.
            if (floatBarParams.leftMargin > 0) {
                Log.i("test", "我被点击了 oh yer");
                new MarginSlideTask().execute(-30);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs Radioservice's onBind to return a PlayerBinder. startPlayback can run
            // only from here, or later from onNewIntent.
            radioBinder = (Radioservice.PlayerBinder) service;
            startPlayback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the layout is set so that it covers loading. The final false argument makes
        // it non-cancelable.
        loadingDialog = ProgressDialog.show(this, "加载中", "请稍候...", true, false);
        setContentView(R.layout.do_play_page);
        LocaleHelper.applyLocale(this);
        playType = getIntent().getIntExtra("playtype", 0);
        titleName = getIntent().getStringExtra("titlename");
        listType = getIntent().getIntExtra("listtype", 0);
        // Must run before updateRepeatIcon, which needs repeatButton, and before any article text
        // is shown, which needs wordClickHandler from setupSeekBar.
        bindViews();
        repeatMode = RadioHelper.getPlayMode(this);
        // Binding is asynchronous; playback begins only in onServiceConnected.
        bindService(new Intent(this, Radioservice.class), serviceConnection, Context.BIND_AUTO_CREATE);
        playHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 4000);
        updateRepeatIcon();
        initScreenMetrics();
    }

    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenPixelWidth = dm.widthPixels;
        screenPixelHeight = dm.heightPixels;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting polls so that they don't run against views after the activity
        // is destroyed.
        playHandler.removeMessages(MSG_UPDATE_BUFFER);
        playHandler.removeMessages(MSG_UPDATE_PROGRESS);
        // Clears the binder's handler only if it is still this one; a handler registered since
        // then stays in place.
        if (radioBinder != null && radioBinder.getHandler() == playHandler) {
            radioBinder.setHandler(null);
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only playtype is read again; titleName keeps its value from onCreate. Nothing happens if
        // the service is not yet connected.
        playType = intent.getIntExtra("playtype", 0);
        startPlayback();
    }

    /**
     * Does nothing until the binder exists. Registering the handler first lets the binder's
     * messages reach this screen before playCurrent or the redraw runs.
     */
    private void startPlayback() {
        if (radioBinder != null) {
            listType = radioBinder.getPlaybackType();
            radioBinder.setHandler(playHandler);
            if (playType == 1) {
                radioBinder.playCurrent();
            } else {
                // Message 99 redraws from whatever the binder already holds, without starting a
                // new playback.
                playHandler.sendEmptyMessage(99);
                updateDownloadButton();
            }
        }
    }

    /**
     * Any repeatMode other than 0 shows the repeat icon.
     */
    private void updateRepeatIcon() {
        if (repeatMode == 0) {
            repeatButton.setImageResource(R.drawable.playercycle_tapping);
        } else {
            repeatButton.setImageResource(R.drawable.playerrepeat_tapping);
        }
    }

    /**
     * Looks up the views and attaches the listeners. The download button gets its listener later,
     * in updateDownloadButton, and only when a download is possible.
     */
    private void bindViews() {
        playButton = (ImageButton) findViewById(R.id.playbutton);
        playButton.setOnClickListener(playClickListener);
        repeatButton = (ImageButton) findViewById(R.id.repeat_play);
        repeatButton.setOnClickListener(repeatClickListener);
        prevButton = (ImageButton) findViewById(R.id.pleftbutton);
        prevButton.setOnClickListener(prevClickListener);
        nextButton = (ImageButton) findViewById(R.id.prightbutton);
        nextButton.setOnClickListener(nextClickListener);
        playTimeView = (TextView) findViewById(R.id.playTime);
        totalTimeView = (TextView) findViewById(R.id.totalTime);
        contentTextView = (TextView) findViewById(R.id.content_text);
        contentScrollView = (ScrollView) findViewById(R.id.scrollView_content);
        playBar = (SeekBar) findViewById(R.id.playBar);
        articleTitleView = (TextView) findViewById(R.id.article_title_view_play);
        sourceTitleView = (TextView) findViewById(R.id.source_title_view_play);
        downloadButton = (ImageButton) findViewById(R.id.second_list_done_play);
        setupNavBar();
        setupFloatBar();
        setupSeekBar();
    }

    private void setupSeekBar() {
        // The same callback is shared by the popup, the TextHighlighter and every WordClickSpan
        // that showContentText builds.
        wordClickHandler = new PlayClickCallback();
        popupHelper = new ResultPopup(this, wordClickHandler);
        // Runs linkWords again on the current highlighter after the popup closes. textHighlighter
        // is null until the first article text is shown, hence the check.
        popupHelper.setDismissListener(new ResultPopup.DismissListener() {
            @Override
            public void onDismiss2() {
                if (textHighlighter != null) {
                    textHighlighter.linkWords();
                }
            }
        });

        playBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // In state 3 a drag is refused by clearing focus; onStopTrackingTouch likewise
                // skips the seek.
                if (radioBinder.getState() == 3) {
                    arg0.clearFocus();
                    return;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if (radioBinder.getState() == 3) {
                    return;
                }
                if (radioBinder != null && radioBinder.getState() != 3) {
                    // The progress is already in duration units because the bar max is the
                    // duration. MSG_SEEK_DONE restarts position polling one second later.
                    radioBinder.seekTo(arg0.getProgress());
                    playHandler.sendEmptyMessageDelayed(MSG_SEEK_DONE, 1000);
                    UmengEvents.logEvent(null, PlayActivity.this, UmengEvents.radioPlayChangeProgress);
                }
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });
    }

    /**
     * Opens a lookup screen with the word in the "query" extra.
     */
    private void startQueryActivity(String query, Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("query", query);
        startActivity(intent);
    }

    private void setupFloatBar() {
        playIconView = (ImageView) findViewById(R.id.play_icon_view_play);
        // The icon starts hidden; when shown and tapped, it slides the bar back to the left.
        playIconView.setClickable(true);
        playIconView.setOnClickListener(floatIconClickListener);
        playIconView.setVisibility(View.GONE);

        floatBar = (LinearLayout) findViewById(R.id.radio_float_bar);
        floatBarParams = (ViewGroup.MarginLayoutParams) floatBar.getLayoutParams();
        floatBarParams.leftMargin = minMargin;

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Screen width from Display.getWidth; the bar may slide right up to slideOffset pixels
        // short of that edge.
        screenWidth = display.getWidth();
        maxMargin = screenWidth - slideOffset;
    }

    private View.OnClickListener floatBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The height is taken at click time, once layout has measured it, so that the slide
            // keeps it fixed.
            floatBarHeight = floatBar.getHeight();
            new MarginSlideTask().execute(30);
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The message is handled only after this click returns, which is after togglePause has
            // been called, so the icon reflects the state after the toggle.
            playHandler.sendEmptyMessage(MSG_UPDATE_PLAY_STATE);
            // Starting from state 1, progress polling has to be restarted here, because it had
            // stopped when the state left 2.
            if (radioBinder.getState() == 1) {
                playHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
            radioBinder.togglePause();
        }
    };
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            radioBinder.playPrevious();
            UmengEvents.logEvent(null, PlayActivity.this, UmengEvents.radioPlayLast);
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            radioBinder.playNext();
            UmengEvents.logEvent(null, PlayActivity.this, UmengEvents.radioPlayNext);
        }
    };
    private View.OnClickListener repeatClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips between 0 and 1 and sets looping to match; any other value is left unchanged
            // but is still saved.
            if (repeatMode == 1) {
                radioBinder.setLooping(false);
                repeatMode = 0;
                UmengEvents.logEvent(null, PlayActivity.this, UmengEvents.radioPlayNorepeat);
            } else if (repeatMode == 0) {
                radioBinder.setLooping(true);
                repeatMode = 1;
                UmengEvents.logEvent(null, PlayActivity.this, UmengEvents.radioPlayRepeat);
            }
            RadioHelper.setPlayMode(PlayActivity.this, repeatMode);
            updateRepeatIcon();
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button turns to the in-progress image and stops taking clicks at once, so that
            // repeated taps can't queue the same item twice.
            ImageButton dBtn = (ImageButton) v;
            dBtn.setImageResource(R.drawable.playerdownload_tapping);
            dBtn.setClickable(false);
            // The "?download" marker is removed from the URL before it is stored as originalurl.
            String articleURL = radioBinder.getCurrentUrl().replace("?download", "");
            HashMap<String, String> content = new HashMap<String, String>();
            content.put("title", radioBinder.getCurrentTitle());
            content.put("sourceName", getSourceName(radioBinder.getSourceFlag()));
            content.put("originalurl", articleURL);
            content.put("articletext", radioBinder.getCurrentText());
            // A new download always starts at position "0".
            content.put("startPo", "0");
            radioBinder.addDownload(content);
            UmengEvents.logEvent(null, PlayActivity.this, UmengEvents.radioItemDownload);
        }
    };

    /**
     * Chooses one of three looks by title: already downloaded, free to download, or queued/in
     * progress.
     */
    private void updateDownloadButton() {
        String title = radioBinder.getCurrentTitle();
        // A finished download disables the button for good for this title.
        if (radioBinder.isDownloaded(title)) {
            downloadButton.setImageResource(R.drawable.playpage_download_finish);
            downloadButton.setEnabled(false);
            downloadButton.setClickable(false);
        } else if (!radioBinder.isUnfinished(title)
                && !radioBinder.isDownloading(title)) {
            // Neither unfinished nor downloading: the button is enabled and the listener is
            // attached, again on each refresh.
            downloadButton.setImageResource(R.drawable.downloadli_gray);
            sourceTitleView.setCompoundDrawables(null, null, null, null);
            downloadButton.setEnabled(true);
            downloadButton.setClickable(true);
            downloadButton.setOnClickListener(downloadClickListener);
        } else {
            // Unfinished or downloading: the in-progress image is shown and taps are ignored.
            downloadButton
                    .setImageResource(R.drawable.playerdownload_tapping);
            sourceTitleView.setCompoundDrawables(null, null, null, null);
            downloadButton.setClickable(false);
        }
    }

    private void setupNavBar() {
        navHeaderView = (TextView) findViewById(R.id.tv_navi_header);
        navBackView = (ImageView) findViewById(R.id.iv_navi_back);
        navBackView.setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Content that starts with "http" is a link to the text. It is read from the binder's local
     * text path when there is one, otherwise fetched on a new thread. Null content leaves the
     * previous text in place.
     */
    private void showArticle(String title, String content, String from) {
        articleTitleView.setText(title);
        if (content != null && content.startsWith("http")) {
            final String url = content;
            if (TextUtils.isEmpty(radioBinder.getTextPath())) {
                new Thread(new Runnable() {
                    public void run() {
                        final String result = HttpUtil.fetchLexiconText(url);
                        // An empty or null fetch result leaves the view unchanged; a non-empty
                        // result goes back to the UI thread before the view is touched.
                        if (!TextUtils.isEmpty(result)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showContentText(result);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                showContentText(readFileContent(radioBinder.getTextPath()));
            }
        } else if (content != null) {
            // Plain content is shown as it is.
            showContentText(content);
        }
        if (titleName != null) {
            navHeaderView.setText(titleName);
        } else {
            navHeaderView.setText(from);
        }
        sourceTitleView.setText(from);
        // The time labels are cleared so that MSG_UPDATE_PROGRESS fills in the new total when it
        // next runs.
        totalTimeView.setText(null);
        playTimeView.setText(null);
    }

    /**
     * Raw screen coordinates from the content touch listener; lastTouchX becomes the popup's
     * horizontal anchor.
     */
    float downX = 0;
    float downY = 0;
    float lastTouchX = 0;
    float lastTouchY = 0;

    private void showContentText(String text) {
        // Carriage returns are removed first so that the highlighter and the span offsets both
        // index the same string.
        final String content = text.replace("\r","");
        final SpannableStringBuilder spanText = new SpannableStringBuilder(content);
        int white = getResources().getColor(evratix.android.utility.R.color.white);
        int blue = getResources().getColor(evratix.android.utility.R.color.blue);
        final int txt_L1 = getResources().getColor(evratix.android.utility.R.color.txt_L1);

        // The plain linked text appears at once; the spanned version built below replaces it when
        // ready.
        textHighlighter = new TextHighlighter(contentTextView, content, wordClickHandler, blue, white, white, txt_L1);
        textHighlighter.linkWords();

        // The spans are built on an io scheduler thread and set on the main thread.
        Observable.create(new ObservableOnSubscribe<SpannableStringBuilder>() {

            @Override
            public void subscribe(@NonNull io.reactivex.ObservableEmitter<SpannableStringBuilder> e) throws Exception {
               String[] items = content.split("\\s|,|\\[|\\]|\\.|\\<|\\>|\"|;|\\(|\\)|=");//为避免年月日1996.07.12被整体点击，需按标点，括号等切分句子

               // iEnd follows the start of each token, since every separator in the regex is one
               // character. Example with "Hi, you": the tokens are "Hi", "", "you". "Hi" is
               // spanned at 0..2 and iEnd becomes 3, the empty token moves it to 4, and "you" is
               // spanned at 4..7 with play index 4.
               int iEnd = 0;
               for (String word : items) {
                   // Each empty token stands for one separator that came right after another.
                   if (word.length()==0) {
                       iEnd++;
                       continue;
                   }
                   WordClickSpan clickSpan = new WordClickSpan(word, txt_L1, wordClickHandler, contentTextView);
                   clickSpan.setPlayIndex(iEnd);

                   // indexOf searches from iEnd, so a repeated word is matched at its own place
                   // and not at an earlier copy.
                   int iStart = content.indexOf(word, iEnd);
                   iEnd = iEnd+word.length();

                   spanText.setSpan(clickSpan, iStart, iStart + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                   iEnd++;
               }
                e.onNext(spanText);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                showSpannable((SpannableStringBuilder) o);
            }

            public void showSpannable(@NonNull SpannableStringBuilder spanText) throws Exception {
                contentTextView.setText(spanText);
            }
        });

        // LinkMovementMethod is what makes the ClickableSpans react to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // The press point is kept so that a lift can be compared with it.
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = motionEvent.getRawX();
                        lastTouchY = motionEvent.getRawY();
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float diffX = Math.abs(downX - motionEvent.getRawX());
                        float diffY =  Math.abs(downY - motionEvent.getRawY());
                        // A lift within 5 px of the press on both axes counts as a tap and updates
                        // the popup anchor; a drag keeps the earlier anchor. The case then falls
                        // through to a break.
                        if (diffX<=5 && diffY<=5) {
                            lastTouchX = motionEvent.getRawX();
                            lastTouchY = motionEvent.getRawY();
                        }
                    default:
                        break;
                }
                // Returning false leaves the event to LinkMovementMethod so that the span clicks
                // still fire.
                return false;
            }
        });

    }

    public class PlayClickCallback implements SuggestCallback {
        @Override
        public void onWordClick(String query, View v) {

        }

        @Override
        public void onQuery(String query, int flag) {
            // Flag 0 opens LEXSecondaryActivity and flag 1 opens LEXOxfordActivity; other flags
            // are ignored.
            switch (flag) {
                case 0:
                    startQueryActivity(query, LEXSecondaryActivity.class);
                    break;
                case 1:
                    startQueryActivity(query, LEXOxfordActivity.class);//oxford
                    break;
                default:
                    break;
            }
        }

        /**
         * Highlights the word, finds its line in the layout, and puts the popup on the side of
         * that line facing the screen's centre.
         */
        public void showPopup(String query, View v, int startIndex) {
            textHighlighter.highlightRange(startIndex, query.length());

            Layout layout = contentTextView.getLayout();
            int line = layout.getLineForOffset(startIndex);
            Rect lineBounds = new Rect();
            // get bounding rectangle for the specified line
            layout.getLineBounds(line, lineBounds);
            // These values are in the text layout's own coordinates; adding the TextView's screen
            // y below puts the centre on screen for the half-screen test.
            float lastTouchTopY = lineBounds.top;
            float lastTouchBottomY = lineBounds.bottom;
            float lastTouchCenterY = (lastTouchTopY+lastTouchBottomY)/2f;
            //Get the location of TextView which need to know absolute on the screen
            int[] textViewPosition = new int[2];
            contentTextView.getLocationOnScreen(textViewPosition);
            float anchorPointY;
            ArrowDirection anchorArrowDirection;
            if ((textViewPosition[1]+lastTouchCenterY)>screenPixelHeight/2) {//如果语句在屏幕下半部分，则弹窗显示在上面
                anchorPointY = lastTouchTopY;
                anchorArrowDirection = ArrowDirection.BOTTOM;
            } else {
                anchorPointY = lastTouchBottomY;
                anchorArrowDirection = ArrowDirection.TOP;
            }
            // X is the last raw tap position; y is the chosen line edge within the text layout.
            popupHelper.queryAndShowBubble(v, Float.valueOf(lastTouchX), Float.valueOf(anchorPointY), anchorArrowDirection, query);
        }
    }


    /**
     * Maps a source category to its display string; an unknown id gives an empty string.
     */
    public String getSourceName(int sourceId) {
        String from = "";
        switch (sourceId) {
            case RadioHelper.CATEGORY_HOT_ARTICLE:
                from = getString(R.string.hot_article);
                break;
            case RadioHelper.CATEGORY_MEIYIN_MANSU:
                from = getResources().getString(evratix.android.utility.R.string.meiyinmansu);
                break;
            case RadioHelper.CATEGORY_FAMOUS_SPEECH:
                from = getString(evratix.android.utility.R.string.radioFamousSpeech);
                break;
            case RadioHelper.CATEGORY_ECONOMIST:
                from = getString(evratix.android.utility.R.string.radioEconomist);
                break;
            case RadioHelper.CATEGORY_FAMOUS_PEOPLE:
                from = getString(evratix.android.utility.R.string.radioFamousPeople);
                break;
            case RadioHelper.CATEGORY_BUSINESS_ENGLISH:
                from = getString(evratix.android.utility.R.string.radioBusinessEnglish);
                break;
            default:
                break;
        }
        return from;
    }

    private String readFileContent(String filename) {
        String content = "";
        try {
            File file = new File(filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = "";

            StringBuffer sb = new StringBuffer();
            // readLine drops line breaks, so each line is followed by a newline. Any exception
            // gives an empty string.
            while ((line = br.readLine()) != null) {
                // A file that is not empty always ends with a newline.
                sb.append(line).append('\n');
            }
            br.close();
            content = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Slides the float bar's left margin on a background thread. Each step is published to the UI
     * thread; the final value, clamped to the bounds, is applied in onPostExecute.
     */
    class MarginSlideTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            return animateMargin(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishMargin(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateMargin(progress);
        }

        protected Integer animateMargin(Integer... params) {
            int currentMarginLeft = floatBarParams.leftMargin;
            while (true) {
                // Example: from 0 with a step of 30 and a max of 1070, it publishes 30 through
                // 1050, then 1080 overshoots and 1070 is returned. From 1070 with a step of -30,
                // the values reach 20, and the next one clamps to 0.
                currentMarginLeft += params[0];
                if (currentMarginLeft > maxMargin) {
                    currentMarginLeft = maxMargin;
                    break;
                } else if (currentMarginLeft < minMargin) {
                    currentMarginLeft = minMargin;
                    break;
                }
                // The clamped final value is never published; finishMargin applies it.
                publishProgress(currentMarginLeft);
                try {
                    // A pause of 20 ms sets the pace, about 1.5 px per ms for a step of 30.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return currentMarginLeft;
        }

        /**
         * The height is written back on every step, so the slide changes only the margin.
         */
        protected void updateMargin(Integer... params) {
            floatBarParams.leftMargin = params[0];
            floatBarParams.height = floatBarHeight;
            floatBar.setLayoutParams(floatBarParams);
        }

        protected void finishMargin(Integer params) {
            floatBarParams.leftMargin = params;
            floatBarParams.height = floatBarHeight;
            floatBar.setLayoutParams(floatBarParams);
        }
    }

}
