/*
 * Shows the playback screen for one article and drives it through a bound Radioservice. After
 * binding, onServiceConnected hands the binder to doPlayArticle, which registers mHandler with the
 * service and either starts playback or only refreshes the download bar. mHandler is the hub: the
 * service and the click listeners post messages to it, and it updates the title, text, play button
 * and seekbar. The seekbar is refreshed by self-rescheduling messages that onDestroy and
 * REMOVE_HANDLE cancel. A small AsyncTask slides the floating bar between the left edge and near
 * the right screen edge.
 */
package evratix.android.radio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.personalization.LanguageSetting;
import evratix.android.radio.R;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

import java.util.HashMap;

/**
 * 在线或本地文章列表 点击，进入播放界面
 * @File: PlayActivity.java
 * @Package: evratix.android.radio.activity
 * @TYPE: Java
 */
public class PlayActivity extends Activity
{

    /**
     * Read from the "playtype" extra in onCreate and onNewIntent; doPlayArticle calls
     * binder.play() only when it is 1.
     */
    private int playtype;

    private TextView articleTitleView;

    private TextView sourceTitleView;

    private ImageButton playButton;

    private ImageButton pleftbutton;

    private ImageButton prightbutton;

    private ImageButton homeSearch;

    private ImageButton downloadButton;

    private ImageView playImage;

    private TextView playTime;

    private TextView totalTime;

    private ImageButton repeat_play;

    private ImageButton play_cycle;

    private ProgressBar progressBar;//进度条

    private TextView contentText;

    private LinearLayout float_bar;

    private LinearLayout backHome; //返回键

    /**
     * Stays null until onServiceConnected runs, so doPlayArticle checks it before use.
     */
    private Radioservice.MyBinder binder;

    /**
     * Read from float_bar just before a slide starts, so each animation step keeps the bar at the
     * same height.
     */
    private int floatBarHeight;

    /**
     * Either 0 or 1, loaded from and saved through HttpUtil; the two mode buttons each act only in
     * one of these values, so a click always switches to the other mode.
     */
    private int playMode;

    private TextView titleBarTitle;

    private String mTitleName;

    /**
     * Copied from the service in doPlayArticle and used to pick the list screen opened by the
     * search button.
     */
    private int listtype; //0:在线 其它:本地

    private ViewGroup.MarginLayoutParams leftLayoutParams;

    /**
     * The slide limits for the bar's left margin: rightEdge is set in initFloatBar to the screen
     * width minus playImgWidth.
     */
    private int leftEdge = 0;

    private int rightEdge = 0;

    private int screenWidth = 0;

    private int playImgWidth = 10;

    private ProgressDialog loadingDialog = null;

    public static final int CHANGE_PLAY_BUTTON_HANDLE_MSG = 5; //改变播放按钮

    public static final int INIT_SEEKBAR_HANDLE_MSG = 6; //初始化seekbar loop循环

    public static final int CHANGE_SEEKBAR_HANDLE_MSG = 7; //改变seekbar loop循环

    /**
     * Runs every UI update on the main thread; messages arrive from the service, which gets this
     * handler in doPlayArticle, and from the listeners below.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
                {
                case CHANGE_PLAY_BUTTON_HANDLE_MSG:
                    // The code treats state 2 as playing, so it shows the pause image then and the
                    // play image in every other state.
                    if (binder.isPlay() == 2)
                        {
                        playButton.setImageResource(R.drawable.playerpause_tapping);
                        }
                    else
                        {
                        playButton.setImageResource(R.drawable.playerplay_normal);
                        }
                    break;
                case INIT_SEEKBAR_HANDLE_MSG:
                    int len_flag = binder.getTotalLen();
                    // A length of 0 is polled again every 500 ms with the mode buttons disabled; a
                    // negative length does nothing and ends the poll.
                    if (len_flag == 0)
                        {
                        repeat_play.setEnabled(false);
                        play_cycle.setEnabled(false);
                        playTime.setText("缓冲中...");
                        // 尚未缓冲出总长度，稍后重试
                        mHandler.sendEmptyMessageDelayed(INIT_SEEKBAR_HANDLE_MSG,500);
                        }
                    else if (len_flag > 0)
                        {
                        repeat_play.setEnabled(true);
                        play_cycle.setEnabled(true);
                        // Once the length is known, the bar maximum and total time are set and
                        // both the button update and the 1-second refresh loop are started.
                        progressBar.setMax(len_flag);
                        totalTime.setText(HttpUtil.formatTime(len_flag));
                        mHandler.sendEmptyMessage(CHANGE_PLAY_BUTTON_HANDLE_MSG);
                        mHandler.sendEmptyMessage(CHANGE_SEEKBAR_HANDLE_MSG);
                        }
                    break;
                case CHANGE_SEEKBAR_HANDLE_MSG:
                    // initTextView clears totalTime, so this fills it in when the refresh loop
                    // runs before INIT_SEEKBAR has set it.
                    if (TextUtils.isEmpty(totalTime.getText()))
                        {
                        totalTime.setText(HttpUtil.formatTime(binder.getTotalLen()));
                        }
                    int playLen = binder.getPlayLen();
                    playTime.setText(HttpUtil.formatTime(playLen));
                    progressBar.setProgress(playLen);
                    // The loop reschedules itself only while the state is 2; any other state ends
                    // it, and it must be restarted by another message.
                    if (binder.isPlay() == 2)
                        {
                        mHandler.sendEmptyMessageDelayed(CHANGE_SEEKBAR_HANDLE_MSG, 1000);
                        }
                    break;
                case HttpUtil.NOTIFY_ADAPTER_HANDLE:
                    changeFloatBar();
                    break;
                case HttpUtil.UPDATE_UI_HANDLE: //开启播放。。
                    // A new article is starting, so any pending refresh for the previous one is
                    // dropped and the bar reset before the texts are refilled.
                    removeMessages(CHANGE_SEEKBAR_HANDLE_MSG);
                    progressBar.setProgress(0);
                    String t_p = binder.getTitle();
                    String p_c = binder.getContent();
                    String p_s = binder.getSourceName();
                    initTextView(t_p, p_c, p_s);
                    // Closes the dialog opened in onCreate once the first article's data is shown.
                    loadingDialog.dismiss();
                    mHandler.sendEmptyMessage(CHANGE_PLAY_BUTTON_HANDLE_MSG);
                    mHandler.sendEmptyMessage(INIT_SEEKBAR_HANDLE_MSG);
                    break;
                case HttpUtil.REMOVE_HANDLE://"停止或播放消息销毁"
                    // Stops both the length poll and the per-second refresh so neither keeps
                    // running after playback stops.
                    removeMessages(INIT_SEEKBAR_HANDLE_MSG);
                    removeMessages(CHANGE_SEEKBAR_HANDLE_MSG);
                    break;
                default:
                    break;
                }
        }
    };

    private ServiceConnection conn = new ServiceConnection()
    {

        public void onServiceDisconnected(ComponentName name)
        {

        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Binding finishes after onCreate returns, so playback setup can only happen from
            // here.
            binder = (Radioservice.MyBinder) service;
            doPlayArticle();
        }

    };

    private View.OnClickListener playImgListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            Log.i("test","我被点击了");
            // The bar only slides back toward the left edge when it is not already there.
            int location = leftLayoutParams.leftMargin;
            if (location > 0)
            {
                Log.i("test","我被点击了 oh yer");
                new ScrollTask().execute(-30);
            }

        }
    };

    private View.OnClickListener floatBarListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // The bar height is captured before sliding right so ScrollTask can reapply it on each
            // step.
            floatBarHeight = float_bar.getHeight();
            new ScrollTask().execute(30);
        }

    };

    private View.OnClickListener playButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // The button image is updated first, from the state before pause() is called.
            mHandler.sendEmptyMessage(CHANGE_PLAY_BUTTON_HANDLE_MSG);
            // When the state is 1 the refresh loop has stopped, so it is restarted here before
            // pause() changes the state.
            if (binder.isPlay() == 1)
                {
                mHandler.sendEmptyMessage(CHANGE_SEEKBAR_HANDLE_MSG);
                }
            binder.pause();
        }

    };

    private View.OnClickListener pLeftButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            binder.playPrevious();
        }

    };

    private View.OnClickListener pRightButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            binder.playNext();
        }

    };

    private View.OnClickListener repeatPlayButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // Acts only in mode 0: turns looping on in the service, saves mode 1 and swaps the
            // button images.
            if (playMode == 0)
                {
                binder.setLoop(true);
                playMode = 1;
                HttpUtil.setPlayMode(PlayActivity.this, playMode);
                changePlayModeView();
                }
        }

    };

    private View.OnClickListener playCycleButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // The reverse of the repeat button: acts only in mode 1 and returns to mode 0 with
            // looping off.
            if (playMode == 1)
                {
                binder.setLoop(false);
                playMode = 0;
                HttpUtil.setPlayMode(PlayActivity.this, playMode);
                changePlayModeView();
                }
        }

    };

    private View.OnClickListener downloadButtonListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
            {
            // The button is disabled at once so repeated taps cannot start the same download
            // twice; changeFloatBar enables it again only for a title that is neither downloaded
            // nor downloading.
            ImageButton b = (ImageButton) v;
            b.setImageResource(R.drawable.playerdownload_tapping);
            b.setClickable(false);
            HashMap<String,String> infos = new HashMap<String,String>();
            infos.put("title", binder.getTitle());
            infos.put("sourceName", binder.getSourceName());
            infos.put("originalurl", binder.getOriginalurl());
            infos.put("articletext", binder.getContent());
            // Every download passed from this screen starts at position "0".
            infos.put("startPo", 0 + "");
            binder.download(infos);
            }
    };

    private View.OnClickListener backHomeButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            PlayActivity.this.finish();
        }

    };

    private View.OnClickListener homeSearchButtonListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // Type 0 opens the online list; any other value opens the local list with the new-task
            // flag. The button is hidden in initTitleBar, so this runs only if it is shown
            // elsewhere.
            if (listtype == 0)
                {
                //online
                Intent intent = new Intent(PlayActivity.this, OnlineArticleListActivity.class);
                intent.putExtra("sourcetype", listtype);
                PlayActivity.this.startActivity(intent);
                }
            else
                {
                //local
                Intent intent = new Intent(PlayActivity.this, LocalSecondActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sourcetype", listtype);
                PlayActivity.this.startActivity(intent);
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The dialog is non-cancelable and stays until the UPDATE_UI_HANDLE message dismisses it.
        loadingDialog = ProgressDialog.show(PlayActivity.this, "加载中", "请稍候...", true, false);
        setContentView(R.layout.do_play_page);
        LanguageSetting.initLanguage(this);
        playtype = getIntent().getIntExtra("playtype", 0);
        mTitleName = getIntent().getStringExtra("titlename");
        // The views must be found before changePlayModeView, which sets images on the two mode
        // buttons.
        initView();
        //获取播放模式
        playMode = HttpUtil.getPlayMode(PlayActivity.this);
        Intent service = new Intent(PlayActivity.this, Radioservice.class);
        // BIND_AUTO_CREATE starts the service if needed; the rest of the setup continues in
        // onServiceConnected.
        bindService(service, conn, Context.BIND_AUTO_CREATE);
        changePlayModeView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Pending self-rescheduling messages are removed so they do not touch views after the
        // activity is gone.
        mHandler.removeMessages(INIT_SEEKBAR_HANDLE_MSG);
        mHandler.removeMessages(CHANGE_SEEKBAR_HANDLE_MSG);
        // The service's handler is cleared only if it is still this activity's handler, so one set
        // by another instance is left in place.
        if (binder != null && binder.getHandler() == mHandler)
            binder.setHandler(null);
        unbindService(conn);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only playtype is refreshed from the new intent; the titlename extra read in onCreate is
        // kept. If the binder is still null, doPlayArticle does nothing and onServiceConnected
        // runs it later.
        playtype = intent.getIntExtra("playtype", 0);
        doPlayArticle();
    }

    private void doPlayArticle()
    {
        if (binder != null)
            {
            listtype = binder.getListType();
            // Registering the handler before play() lets the service's update messages reach this
            // screen for the article being started.
            binder.setHandler(mHandler);
            // 播放
            if (playtype == 1)
                {
                binder.play();
                }
            else
                {
                mHandler.sendEmptyMessage(99);
                // Without starting playback, the download state is still refreshed for the
                // service's current title.
                changeFloatBar();
                }
            }

    }

    private void changePlayModeView()
    {
        // Mode 0 highlights the cycle button and mode 1 the repeat button, matching the looping
        // flag set by the listeners.
        if (playMode == 0)// 全部循环
            {
            play_cycle.setImageResource(R.drawable.playercycle_tapping);
            repeat_play.setImageResource(R.drawable.playerrepeat);
            }
        else
            {
            play_cycle.setImageResource(R.drawable.playercycle_normal);
            repeat_play.setImageResource(R.drawable.playerrepeat_tapping);
            }
    }

    private void initView()
    {
        playButton = (ImageButton) findViewById(R.id.playbutton);
        playButton.setOnClickListener(playButtonListener);
        repeat_play = (ImageButton) findViewById(R.id.repeat_play);
        repeat_play.setOnClickListener(repeatPlayButtonListener);
        play_cycle = (ImageButton) findViewById(R.id.play_cycle);
        play_cycle.setOnClickListener(playCycleButtonListener);
        pleftbutton = (ImageButton) findViewById(R.id.pleftbutton);
        pleftbutton.setOnClickListener(pLeftButtonListener);
        prightbutton = (ImageButton) findViewById(R.id.prightbutton);
        prightbutton.setOnClickListener(pRightButtonListener);
        playTime = (TextView) findViewById(R.id.playTime);
        totalTime = (TextView) findViewById(R.id.totalTime);
        contentText = (TextView) findViewById(R.id.content_text);
        progressBar = (ProgressBar) findViewById(R.id.playBar);
        articleTitleView = (TextView) findViewById(R.id.article_title_view_play);
        sourceTitleView = (TextView) findViewById(R.id.source_title_view_play);
        downloadButton = (ImageButton) findViewById(R.id.second_list_done_play);
        initTitleBar();
        initFloatBar();
    }

    private void initFloatBar()
    {
        playImage = (ImageView) findViewById(R.id.play_icon_view_play);
        playImage.setClickable(true);
        playImage.setOnClickListener(playImgListener);
        playImage.setVisibility(View.VISIBLE);
        float_bar = (LinearLayout) findViewById(R.id.radio_float_bar);
        leftLayoutParams = (ViewGroup.MarginLayoutParams) float_bar.getLayoutParams();
        // The bar starts at the left edge.
        leftLayoutParams.leftMargin = leftEdge;
        WindowManager wm = (WindowManager) PlayActivity.this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        // For example, on a 480-pixel screen rightEdge is 470, so the slid-out bar leaves a
        // 10-pixel strip visible.
        rightEdge = screenWidth - playImgWidth;
    }

    private void changeFloatBar()
    {
        String ptitle = binder.getTitle();
        // A downloaded title shows a 20 by 20 check icon and hides the button; a title being
        // downloaded shows a disabled button; otherwise the button is enabled with its click
        // listener attached.
        if (binder.hasDownload(ptitle))
            {
            Drawable drawable = PlayActivity.this.getResources().getDrawable(R.drawable.check_normal);
            drawable.setBounds(0, 0, 20, 20);
            sourceTitleView.setCompoundDrawables(drawable, null, null, null);
            downloadButton.setVisibility(View.INVISIBLE);
            }
        else if (binder.isDownloading(ptitle))
            {
            downloadButton.setImageResource(R.drawable.playerdownload_tapping);
            sourceTitleView.setCompoundDrawables(null, null, null, null);
            //禁用
            downloadButton.setClickable(false);
            downloadButton.setVisibility(View.VISIBLE);
            }
        else
            {
            downloadButton.setImageResource(R.drawable.downloadli_normal);
            downloadButton.setVisibility(View.VISIBLE);
            sourceTitleView.setCompoundDrawables(null, null, null, null);
            downloadButton.setImageResource(R.drawable.playerdownload_normal);
            downloadButton.setClickable(true);
            downloadButton.setOnClickListener(downloadButtonListener);
            }

    }

    private void initTitleBar()
    {
        titleBarTitle = (TextView) findViewById(R.id.recode_title);
        backHome = (LinearLayout) findViewById(R.id.ll_btnback);
        backHome.setOnClickListener(backHomeButtonListener);
        homeSearch = (ImageButton) findViewById(R.id.radio_searchBtn);
        // The search button is hidden, though its listener is still attached.
        homeSearch.setVisibility(View.GONE);
        homeSearch.setOnClickListener(homeSearchButtonListener);
    }

    private void initTextView(String title, String content, String sourceTitle)
    {
        articleTitleView.setText(title);
        contentText.setText(content);
        // 设置标题
        if (mTitleName != null)
            {
            titleBarTitle.setText(mTitleName);
            }
        else
            {
            titleBarTitle.setText(sourceTitle);
            }
        sourceTitleView.setText(sourceTitle);
        // Both times are cleared so the seekbar messages fill them in for the new article.
        totalTime.setText(null);
        playTime.setText(null);
    }

    // 播放图标是否滑入动画
    class ScrollTask extends AsyncTask<Integer,Integer,Integer>
    {

        /**
         * Steps the margin by speed[0] every 20 ms until it would pass an edge, then clamps it to
         * that edge and returns it. Starting at 0 with speed 30 and rightEdge 470, it publishes
         * 30, 60, up to 450, then 480 is clamped to 470 and returned.
         */
        @Override
        protected Integer doInBackground(Integer... speed)
        {
            int leftMargin = leftLayoutParams.leftMargin;
            while (true)
                {
                leftMargin = leftMargin + speed[0];
                if (leftMargin > rightEdge)
                    {
                    leftMargin = rightEdge;
                    break;
                    }
                if (leftMargin < leftEdge)
                    {
                    leftMargin = leftEdge;
                    break;
                    }
                publishProgress(leftMargin);
                try
                    {
                    Thread.sleep(20);
                    }
                catch (InterruptedException e)
                    {
                    e.printStackTrace();
                    }
                }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin)
        {
            // Progress runs on the main thread, so the layout is applied to the bar here with the
            // height captured before the slide.
            leftLayoutParams.leftMargin = leftMargin[0];
            leftLayoutParams.height = floatBarHeight;
            float_bar.setLayoutParams(leftLayoutParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin)
        {
            // The final clamped margin is applied here, since the loop breaks before publishing
            // it.
            leftLayoutParams.leftMargin = leftMargin;
            leftLayoutParams.height = floatBarHeight;
            float_bar.setLayoutParams(leftLayoutParams);
        }
    }

}
