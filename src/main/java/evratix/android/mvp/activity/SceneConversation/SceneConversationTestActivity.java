/*
 * Runs a spoken conversation test: each dialogue turn from the serialized bean becomes one pager
 * page, the prompt audio plays, and the user holds a button to record a reply that is sent off for
 * a pronunciation score. A touch-down calls the presenter's startSpeakMode. The recording is
 * started from startSpeaking, which posts MSG_WAVE_START to VoiceWaveHandler, and a countdown is
 * started alongside it. Release, cancel or countdown expiry runs missionOver, which posts
 * MSG_WAVE_STOP. The handler then copies the recording to the page's user file and asks the
 * presenter for a score. showPronunciationResult saves the score with GreenDao, reveals the answer
 * and unlocks the next page. currentPosition, speak_mode, isRecoding and the single mPlayer are
 * shared by the touch, playback, handler and callback code.
 */
package evratix.android.mvp.activity.SceneConversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.voicetranslate.handler.CountDownHandler;
import evratix.android.module.voicetranslate.record.RecordConfig;
import evratix.android.module.voicetranslate.record.RecordException;
import evratix.android.module.voicetranslate.record.VoiceRecorder;
import evratix.android.module.voicetranslate.view.ChainToast;
import evratix.android.module.voicetranslate.view.VoiceLineView;
import evratix.android.mvp.adapter.SceneConversationPageAdapter;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;
import evratix.android.mvp.bean.SceneConversationFinalBean;
import evratix.android.mvp.contract.SceneConversationContract;
import evratix.android.mvp.entity.WordPronunciations;
import evratix.android.mvp.presenter.SceneConversationPresenterImpl;
import evratix.android.mvp.utils.CustomDialog;
import evratix.android.mvp.view.NoScrollViewPager;
import evratix.android.utility.R;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.FileUtil;
import evratix.greendao.GreenDaoHelper;
import evratix.greendao.SceneConversationFinalBeanDao;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:SceneConversationTestActivity
 * @Description:场景对话
 */
public class SceneConversationTestActivity extends BaseActivity2 implements CountDownHandler.Listener, SceneConversationContract.SceneConversationView {

    /**
     * Holds one inflated page per dialogue turn; pages advance through the next-step button
     * calling setCurrentItem.
     */
    public NoScrollViewPager vp_conversation;

    private ProgressBar progressBar;
    /**
     * Index of the selected page, updated in onPageSelected and read by almost every view lookup,
     * the recording file names and the scoring path; starting at 0 makes the progress bar show the
     * first page as 1.
     */
    private int currentPosition = 0;
    /**
     * Owns the per-turn beans (getmData) and the page views; getViewByPosition finds a child view
     * on a given page.
     */
    private SceneConversationPageAdapter pageAdapter;

    /**
     * Created in getPresenter and called directly by the touch handler, VoiceWaveHandler and
     * onStop.
     */
    private SceneConversationPresenterImpl mPresenter;
    /**
     * Created on the first startSpeaking and reused afterwards; missionOver and cancelRecored
     * clear all of its pending messages.
     */
    private CountDownHandler mCountTimeHandler;
    private VoiceWaveHandler voiceWaveHandler;
    /**
     * Last path segment of the bean's audio URL, used as the per-scene folder name and stored on
     * every page bean.
     */
    private String id;
    private SceneConversationData.SceneConversationBean dataBean;
    /**
     * Per-scene folder under the app's external files directory; prompt, user and temporary
     * recordings are all named relative to it.
     */
    private String fileBasePath;

    //按下录音时所触摸视图在窗口中的边界
    private int rl_left;
    private int rl_top;
    private int rl_right;
    private int rl_bottom;

    /**
     * The values are only compared for equality. STATE_SPEAK_TIME_OUT is set only by
     * onCountDownFinish and makes a later release skip missionOver.
     */
    private int STATE_NO_SPEAK = 1, STATE_SPEAKING = 2, STATE_SPEAK_CANCEL = 4, STATE_SPEAK_TIME_OUT = 5;
    private int speak_mode = STATE_NO_SPEAK;

    /**
     * Built once in initData with the failure listener and VoiceWaveHandler, then driven only
     * through VoiceWaveHandler messages.
     */
    private VoiceRecorder recorder;

    private boolean isLoading = false;
    /**
     * True from touch-down until release or cancel; playAudio returns at once while it is set, so
     * no playback starts over a recording.
     */
    private boolean isRecoding = false;
    /**
     * Number of pages; used as the progress bar maximum and to detect the last page in the
     * next-step click.
     */
    private int size;
    /**
     * Created on the first showRecordFailDialog call and reused for later failures.
     */
    CustomDialog dialog;


    /**
     * Creates the presenter and also keeps it in mPresenter for the direct calls made elsewhere in
     * the activity.
     */
    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        mPresenter = new SceneConversationPresenterImpl();
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return evratix.android.activity.R.layout.activity_scene_conversation;
    }

    @Override
    protected void configViews() {

    }

    /**
     * Finds the progress bar and pager that initData then configures, and makes the back button
     * finish the activity.
     */
    @Override
    protected void initViews() {
        findViewById(evratix.android.activity.R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = ((ProgressBar) findViewById(evratix.android.activity.R.id.progressBar));
        vp_conversation = ((NoScrollViewPager) findViewById(evratix.android.activity.R.id.vp_conversation));
    }

    /**
     * Used for the no-result message in showError and cancelled in missionOver when a press ends.
     */
    private ChainToast toastUtil;

    /**
     * Builds one bean and one page view per dialogue turn, restores saved scores, wires the pager,
     * touch and click listeners, prepares the recorder, and autoplays the first prompt.
     */
    @Override
    protected void initData() {
        toastUtil = new ChainToast();

        // The intent must carry a SceneConversationBean under "bean"; its audio URL is
        // dereferenced on the next line.
        dataBean = ((SceneConversationData.SceneConversationBean) getIntent().getSerializableExtra("bean"));
        String audioUrl = dataBean.getAudioUrl();
        // Takes everything after the last slash, e.g. ".../scenes/greeting" gives "greeting"; a
        // URL with no slash gives the whole string, because lastIndexOf returns -1.
        id = audioUrl.substring(audioUrl.lastIndexOf("/") + 1);

        // Resolves to <external files dir>/SceneConversation/<id>, so each scene keeps its
        // recordings in its own folder.
        fileBasePath = BingDictionaryApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() +
                "/SceneConversation/" + id;
        File file = new File(fileBasePath);
        // mkdirs also creates missing parent folders, so the recorder and file copies later have a
        // folder to write into.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Turns are separated by "##" in every field, and the arrays are read in parallel by
        // index, so each other field needs at least as many pieces as conversationA or the loop
        // throws ArrayIndexOutOfBoundsException.
        String[] conversationA = dataBean.getConversationA().split("##");
        String[] conversationAChinese = dataBean.getConversationAChinese().split("##");
        String[] conversationB = dataBean.getConversationB().split("##");
        String[] conversationBChinese = dataBean.getConversationBChinese().split("##");
        String[] KeyWords = dataBean.getKeyWords().split("##");

        final ArrayList<SceneConversationFinalBean> pagerData = new ArrayList<>();
        List<LinearLayout> viewList = new ArrayList<>();

        if (conversationA != null) {
            for (int i = 0; i < conversationA.length; i++) {
                SceneConversationFinalBean conversationFinalBean = new SceneConversationFinalBean();
                conversationFinalBean.setConversationA(conversationA[i]);
                conversationFinalBean.setConversationAChinese(conversationAChinese[i]);
                conversationFinalBean.setConversationB(conversationB[i]);
                conversationFinalBean.setConversationBChinese(conversationBChinese[i]);

                conversationFinalBean.setKeyWords(KeyWords[i]);
                // Remote prompt URLs append the side and turn index, e.g. turn 2 gives audioUrl +
                // "/A2.wav" and audioUrl + "/B2.wav".
                conversationFinalBean.setAudioA(audioUrl + "/A" + i + ".wav");
                conversationFinalBean.setAudioB(audioUrl + "/B" + i + ".wav");

                conversationFinalBean.setLocalAudioA(fileBasePath + "/A" + i + ".wav");
                conversationFinalBean.setLocalAudioB(fileBasePath + "/B" + i + ".wav");
                // The user recording path, e.g. <fileBasePath>/user2.wav, is unique per scene and
                // turn, and it is the column the database lookup below matches on.
                conversationFinalBean.setUserAudio(fileBasePath + "/user" + i + ".wav");

                conversationFinalBean.setId(id);

                //查询数据库里，有没有匹配的数据
                List<SceneConversationFinalBean> list = GreenDaoHelper.getDaoInstance().getSceneConversationFinalBeanDao().queryBuilder()
                        .where(SceneConversationFinalBeanDao.Properties.UserAudio.eq(conversationFinalBean.getUserAudio())).list();

                //有的话，就获取评分, 生成评分结果的页面
                if (list != null && list.size() > 0) {
                    // A stored row only counts when hasScore is positive; then its score, text and
                    // uniqueId are copied over, so the page reopens with the earlier result.
                    if (list.get(0).getHasScore() > 0) {
                        conversationFinalBean.setScore(list.get(0).getScore());
                        conversationFinalBean.setScoreText(list.get(0).getScoreText());
                        conversationFinalBean.setHasScore(1);
                        conversationFinalBean.setUniqueId(list.get(0).getUniqueId());
                    }
                }
                pagerData.add(conversationFinalBean);

                // Inflated with no parent; the adapter receives this list and pagerData with equal
                // lengths, one entry per turn.
                LinearLayout linearLayout = (LinearLayout) View.inflate(SceneConversationTestActivity.this, evratix.android.activity.R.layout.item_view_pager_conversation, null);
                viewList.add(linearLayout);
            }
        }

        pageAdapter = new SceneConversationPageAdapter(pagerData, viewList, this);
        vp_conversation.setAdapter(pageAdapter);

        // With five turns the bar gets a maximum of 5 and starts at 1.
        size = viewList.size();
        progressBar.setMax(size);
        progressBar.setProgress(currentPosition + 1);

        // Built before the RecordConfig because the config hands this handler to the recorder for
        // volume updates.
        voiceWaveHandler = new VoiceWaveHandler(this);
        RecordConfig config = new RecordConfig.RecordConfigBuilder()
                .setListener(listener)
                .setWaveHandler(voiceWaveHandler)
                .setWaveEnabled(true)
                .build();
        recorder = new VoiceRecorder(config);


        // On each page change the position and progress are updated and the new page's prompt A
        // audio plays, e.g. moving to index 3 shows progress 4 and streams A3.wav.
        vp_conversation.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                progressBar.setProgress(currentPosition + 1);
                playUrl(pagerData.get(currentPosition).getAudioA(), currentPosition);
            }
        });

        // Implements press-and-hold recording. Down starts it, moving outside the pressed view
        // marks it for cancel, and release or cancel ends it through missionOver.
        pageAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Playback is stopped and both icons are reset to their static images before
                    // the network check, so a press always silences the prompt.
                    case MotionEvent.ACTION_DOWN:
                        stopMPlayer();
                        ((ImageView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_bing_wave)).setImageResource(evratix.android.activity.R.drawable.conversation_bing_sound);
                        ((ImageView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_user_wave)).setImageResource(evratix.android.activity.R.drawable.conversation_user_sound);

                        if (NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance()) == NetworkUtil.NETWORK_NONE) {
                            toast(getResources().getString(R.string.voice_translate_no_net));
                            // Returning false leaves the event unconsumed by this listener;
                            // recording state, presenter and voice line stay untouched.
                            return false;
                        }
                        isLoading = true;
                        isRecoding = true;

                        // Records the pressed view's window bounds 100 ms later; the MOVE branch
                        // compares the finger against them.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int[] location = new int[2];
                                v.getLocationInWindow(location);
                                rl_left = location[0];
                                rl_top = location[1];
                                rl_right = rl_left + v.getWidth();
                                rl_bottom = rl_top + v.getHeight();
                            }
                        }, 100);

                        // The presenter begins speaking mode; the recorder itself starts from
                        // startSpeaking, through MSG_WAVE_START.
                        mPresenter.startSpeakMode();

                        speak_mode = STATE_SPEAKING;

                        //告诉ViewPager不要拦截Touch事件
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        ((VoiceLineView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.voiceLine)).setRun(true);
                        // The voice line view shows the volume levels that VoiceWaveHandler feeds
                        // it until missionOver hides it.
                        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.voiceLine).setVisibility(View.VISIBLE);
                        break;

                    // After a timeout, onCountDownFinish has already run missionOver, so the
                    // release must not run it a second time.
                    case MotionEvent.ACTION_UP:
                        isRecoding = false;

                        if (speak_mode != STATE_SPEAK_TIME_OUT) {
                            missionOver();
                        }
                        break;

                    // Inside the bounds the mode returns to speaking, outside it becomes cancel.
                    // With bounds 100 to 400 horizontally, a rawX of 450 marks the press for
                    // cancel, and moving back to 300 restores speaking before release.
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawX() <= rl_right && event.getRawX() >= rl_left
                                && event.getRawY() <= rl_bottom && event.getRawY() >= rl_top) {
                            //在区域内
                            if (speak_mode != STATE_SPEAKING) {
                                speak_mode = STATE_SPEAKING;
                            }

                        } else {
                            //在区域外
                            if (speak_mode != STATE_SPEAK_CANCEL) {
                                speak_mode = STATE_SPEAK_CANCEL;
                                isLoading = false;
                            }
                        }
                        break;
                    // Handled like a release; missionOver is wrapped so an exception here cannot
                    // escape the touch dispatch.
                    case MotionEvent.ACTION_CANCEL:
                        isRecoding = false;

                        if (speak_mode != STATE_SPEAK_TIME_OUT) {
                            try {
                                missionOver();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // Every other action is consumed, so the whole gesture stays with this listener.
                return true;
            }
        });

        // Page A taps replay the prompt for that page; user-voice taps replay the stored recording
        // for the current page.
        pageAdapter.setOnClickChildListener(new SceneConversationPageAdapter.OnClickChildListener() {
            //场景中对方的声音--Bing Voice
            @Override
            public void clickConversationA(int position) {
                playUrl(pageAdapter.getmData().get(position).getAudioA(), position);
            }

            //用户自己的声音--User Voice
            @Override
            public void clickUserVoice(int position) {
                playAudio(fileBasePath + "/user" + currentPosition + ".wav", false);
            }
        });

        // onPageSelected is not called for the page shown when the adapter is set, so the first
        // prompt is started here; at least one turn is needed or get(0) throws.
        playUrl(pagerData.get(0).getAudioA(), 0);//自动播放第一条
    }

    //播放对方的录音
    private void playUrl(String url, int position) {
        // Releasing any earlier player first keeps a single player in mPlayer, shared with
        // playAudio.
        stopMPlayer();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(url);
            // Asynchronous preparation keeps the network fetch off the UI thread; playback starts
            // from onPrepared.
            mPlayer.prepareAsync();

            final ImageView ivBingWave = (ImageView) pageAdapter.getViewByPosition(position, evratix.android.activity.R.id.iv_bing_wave);
            ivBingWave.setImageResource(evratix.android.activity.R.drawable.anim_scene_conversation_bing_wave);

            ((ImageView) pageAdapter.getViewByPosition(position, evratix.android.activity.R.id.iv_user_wave)).setImageResource(evratix.android.activity.R.drawable.conversation_user_sound);

            // getDrawable returns the drawable set just above, which is cast so it can be started
            // and stopped.
            final AnimationDrawable animationDrawable = (AnimationDrawable) ivBingWave.getDrawable();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    animationDrawable.start();
                    mPlayer.start();
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationDrawable.stop();
                    ivBingWave.setImageResource(evratix.android.activity.R.drawable.conversation_bing_sound);
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    animationDrawable.stop();
                    ivBingWave.setImageResource(evratix.android.activity.R.drawable.conversation_bing_sound);
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // resets the icon the same way.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a press. It clears the countdown and toast, stops or cancels the recording depending on
     * speak_mode, and hides the voice line; in the timeout state neither stop nor cancel is sent.
     */
    private void missionOver() {
        if (mCountTimeHandler != null) {
            // A null token removes every pending tick, so no further countdown numbers appear
            // after the press ends.
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }

        toastUtil.cancel();
        // Speaking leads to MSG_WAVE_STOP, which makes the handler copy and score the recording;
        // cancel asks the presenter to discard it.
        if (speak_mode == STATE_SPEAKING) {
            if (voiceWaveHandler != null) {
                // Pending volume changes are dropped so only the stop message remains in the
                // queue.
                voiceWaveHandler.removeMessages(VoiceWaveHandler.MSG_WAVE_CHANGE);
                voiceWaveHandler.sendEmptyMessage(VoiceWaveHandler.MSG_WAVE_STOP);
            }
        } else if (speak_mode == STATE_SPEAK_CANCEL) {
            mPresenter.cancelRecordMode();
            isLoading = false;
        }

        ((VoiceLineView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.voiceLine)).setRun(false);
        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.voiceLine).setVisibility(View.GONE);
    }

    /**
     * Reports recorder failures as a toast, with a separate message when recording permission is
     * missing.
     */
    VoiceRecorder.RecordListener listener = new VoiceRecorder.RecordListener() {
        @Override
        public void recordFailed(RecordException e) {
            if (e.getErrorType() == RecordException.RecordErrorType.NO_PERMISSION) {
                toast(getResources().getString(R.string.record_no_permission));
            } else {
                toast(getResources().getString(R.string.record_error));
            }
        }
    };

    @Override
    public void complete() {
    }

    /**
     * isLoading is cleared even for a null error. The message text picks the toast, and an empty
     * or unknown message falls back to the no-network text; the UI work is posted with
     * runOnUiThread.
     */
    @Override
    public void showError(final Throwable error) {
        isLoading = false;
        if (error == null) return;
        error.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(error.getMessage())) {
                    toast(getResources().getString(R.string.NoNetworkError));
                } else {
                    String errorMsg = error.getMessage();
                    switch (errorMsg) {
                        case "ERROR_NO_NET":
                            toast(getResources().getString(R.string.NoNetworkError));
                            break;
                        case "ERROR_NO_RESULT":
                            toastUtil.setMessage(SceneConversationTestActivity.this, getResources().getString(R.string.voice_translate_no_result))
                                    .setCountDownStyle(-1, 0)
                                    .show();
                            break;
                        default:
                            toast(getResources().getString(R.string.NoNetworkError));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Plays a local recording on the UI thread, unless a recording is in progress; the second
     * argument is not read.
     */
    @Override
    public void playAudio(final String path, boolean b) {
        if (isRecoding) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current player is stopped before the file check, so tapping for a missing
                // recording still silences any prompt.
                stopMPlayer();
                if (!new File(path).exists()) {
                    return;
                }
                // MediaPlayer.create returns a prepared player, or null when the file cannot be
                // opened, so start can follow right away.
                mPlayer = MediaPlayer.create(SceneConversationTestActivity.this, Uri.parse(path));
                if (mPlayer == null) {
                    return;
                }
                mPlayer.start();
                final ImageView ivUserWave = (ImageView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_user_wave);
                ivUserWave.setImageResource(evratix.android.activity.R.drawable.anim_scene_conversation_user_wave);
                ((ImageView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_bing_wave)).setImageResource(evratix.android.activity.R.drawable.conversation_bing_sound);

                final AnimationDrawable animationDrawable = (AnimationDrawable) ivUserWave.getDrawable();

                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        animationDrawable.start();
                        mPlayer.start();
                    }
                });

                // Restores the static user icon when playback ends.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animationDrawable.stop();
                        ivUserWave.setImageResource(evratix.android.activity.R.drawable.conversation_user_sound);
                    }
                });

                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        animationDrawable.stop();
                        ivUserWave.setImageResource(evratix.android.activity.R.drawable.conversation_user_sound);
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The single player shared by playUrl and playAudio; stopMPlayer releases it before each new
     * playback.
     */
    private MediaPlayer mPlayer;

    //停止MediaPlayer播放
    public void stopMPlayer() {
        // A playing player is stopped first; any existing player is then released here.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            // Clearing the field makes later stopMPlayer calls no-ops until a new player is
            // created.
            mPlayer = null;
        }
    }

    /**
     * Runs on the thread that created it (the UI thread in initData and startSpeaking). It turns
     * recorder volume levels and control messages into voice line updates and recorder calls,
     * reading the activity's fields directly.
     */
    public class VoiceWaveHandler extends Handler {
        /**
         * The control codes lie above 14, so they never collide with the volume levels 0 to 14.
         */
        public static final int MSG_WAVE_CHANGE = 99;
        public static final int MSG_WAVE_STOP = 100;
        public static final int MSG_WAVE_START = 101;
        public static final int MSG_RECORD_CANCEL = 102;

        private WeakReference<SceneConversationTestActivity> weakReference;

        /**
         * Instantiates a new message handler.
         */
        public VoiceWaveHandler(SceneConversationTestActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SceneConversationTestActivity fragment = weakReference.get();
            // Nothing is done once the activity has been cleared from the weak reference.
            if (fragment == null) {
                return;
            }
            //0~14 为音量等级
            if (msg.what <= 14 && msg.what >= 0) {
                int pAmp = msg.what;
                VoiceLineView voiceLineView = ((VoiceLineView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.voiceLine));
                voiceLineView.setVolume(pAmp);
                return;
            }

            switch (msg.what) {
                // Sets the output path before prepare and start, so every take goes to the same
                // temporary file first.
                case MSG_WAVE_START:
                    recorder.setOutputPath(fileBasePath + "/userTemp.wav");
                    recorder.prepare();
                    recorder.startRecording();
                    break;

                case MSG_WAVE_STOP:
                    if (recorder.getState() == VoiceRecorder.RecordState.RECORDING) {
                        // A zero duration counts as a failed take: the fail dialog shows and the
                        // presenter cancels, and nothing is scored.
                        if (recorder.getRecordedDuration() > 0) {
                            // The recorder writes userTemp.wav when it stops, so it stops before
                            // the recording is copied and rated.
                            recorder.stopRecording();
                            showLoadingDialog(getResources().getString(R.string.scene_test_shengchengpingfen));

                            // On page index 2 the take is copied to user2.wav, replacing any
                            // earlier take for that page.
                            FileUtil.copyFile(fileBasePath + "/userTemp.wav",
                                    fileBasePath + "/user" + currentPosition + ".wav");

                            pageAdapter.getmData().get(currentPosition).setUserAudio(fileBasePath + "/user" + currentPosition + ".wav");
                            // Sends the trimmed A line, B line and key words with the recording
                            // path; showPronunciationResult later writes to the bean at
                            // currentPosition.
                            mPresenter.getPronunciationResult(SceneConversationTestActivity.this, pageAdapter.getmData().get(currentPosition).getConversationA().trim(),
                                    pageAdapter.getmData().get(currentPosition).getConversationB().trim(),
                                    pageAdapter.getmData().get(currentPosition).getKeyWords().trim(),
                                    fileBasePath + "/user" + currentPosition + ".wav");

                        } else {
                            showRecordFailDialog();
                            mPresenter.cancelRecordMode();//停止录音
                        }
                        // The temporary file is removed after both outcomes, so the next take
                        // starts from a fresh file.
                        File file = new File(fileBasePath + "/userTemp.wav");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    recorder.stopRecording();
                    break;

                // Stops without copying or scoring the take.
                case MSG_RECORD_CANCEL:
                    recorder.stopRecording();
                    break;
            }
        }
    }

    /**
     * Starts a take: clears stale volume messages, posts MSG_WAVE_START and a volume message 10 ms
     * later, and restarts the countdown from its defaults.
     */
    @Override
    public void startSpeaking() {
        if (voiceWaveHandler != null) {
            voiceWaveHandler.removeMessages(VoiceWaveHandler.MSG_WAVE_CHANGE);
        } else {
            voiceWaveHandler = new VoiceWaveHandler(this);
        }
        voiceWaveHandler.sendEmptyMessage(VoiceWaveHandler.MSG_WAVE_START);
        voiceWaveHandler.sendEmptyMessageDelayed(VoiceWaveHandler.MSG_WAVE_CHANGE, 10);

        // A reused handler gets its pending tick removed and its remaining count and threshold
        // reset, so every press counts down from the same start.
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeMessages(1);
            mCountTimeHandler.setThreshold(CountDownHandler.DEFAULT_THRESHOLD);
            mCountTimeHandler.setRemaining(CountDownHandler.DEFAULT_COUNT);
        } else {
            mCountTimeHandler = new CountDownHandler(this,
                    CountDownHandler.DEFAULT_COUNT,
                    CountDownHandler.DEFAULT_THRESHOLD);
        }
        // Message 1 with no delay begins the ticks that call onCountDownTick and finally
        // onCountDownFinish.
        mCountTimeHandler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * Posts a recorder stop with no scoring and drops all countdown messages.
     */
    @Override
    public void cancelRecored() {
        if (voiceWaveHandler != null) {
            voiceWaveHandler.sendEmptyMessage(VoiceWaveHandler.MSG_RECORD_CANCEL);
            voiceWaveHandler.removeMessages(VoiceWaveHandler.MSG_WAVE_CHANGE);
        }
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Saves the score on the current bean and writes it with insertOrReplace. The page then hides
     * its tips, shows the score, feedback, translation and highlighted answer, and unlocks the
     * next-step button.
     */
    @Override
    public void showPronunciationResult(int score, String des) {
        isLoading = false;
        SceneConversationFinalBean sceneConversationFinalBean = pageAdapter.getmData().get(currentPosition);

        sceneConversationFinalBean.setScore(score);
        sceneConversationFinalBean.setScoreText(des);
        sceneConversationFinalBean.setHasScore(1);
        //存入数据库
        GreenDaoHelper.getDaoInstance().getSceneConversationFinalBeanDao().insertOrReplace(
                sceneConversationFinalBean);

        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.ll_tips).setVisibility(View.GONE);
        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.ll_answer).setVisibility(View.VISIBLE);
        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.rl_user_container).setVisibility(View.VISIBLE);
        // Once scored, tapping the B bubble replays the user's own recording for this page.
        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.rl_conversation_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(fileBasePath + "/user" + currentPosition + ".wav", false);
            }
        });
        ((TextView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.tv_score)).setText(score + "");
        ((TextView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.tv_answer_evaluate)).setText(des);
        ((TextView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.tv_answer_chinese)).setText(sceneConversationFinalBean.getConversationBChinese());

        String str = sceneConversationFinalBean.getKeyWords();
        String[] keyWorks = str.split(",");
        SpannableStringBuilder builder = new SpannableStringBuilder(sceneConversationFinalBean.getConversationB());
        for (int i = 0; i < keyWorks.length; i++) {
            String lowerAnswer = sceneConversationFinalBean.getConversationB().toLowerCase();

            int start = lowerAnswer.indexOf(keyWorks[i].toLowerCase());
            if (start >= 0 && !TextUtils.isEmpty(keyWorks[i])) {
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.conversation_bing_reply_bg));
                builder.setSpan(span, start, start + keyWorks[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        ((TextView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.tv_answer_english)).setText(builder);


        // The next-step button becomes clickable, with its enabled image, only after a score has
        // been shown.
        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_next_step).setClickable(true);
        ((ImageView) pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_next_step)).setImageResource(evratix.android.activity.R.drawable.conversation_next_step_enable);
        pageAdapter.getViewByPosition(currentPosition, evratix.android.activity.R.id.iv_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the average is computed with integer division, e.g. 80, 75 and
                // 90 give 245 / 3 = 81. It goes with the list to the result screen, and this
                // activity finishes.
                if (currentPosition + 1 == size) {
                    stopMPlayer();

                    Intent intent = new Intent(SceneConversationTestActivity.this, SceneConversationResultActivity.class);
                    intent.putExtra("list", pageAdapter.getmData());

                    int score = 0;
                    for (int i = 0; i < pageAdapter.getmData().size(); i++) {
                        score += pageAdapter.getmData().get(i).getScore();
                    }
                    score = score / pageAdapter.getmData().size();
                    intent.putExtra("score", score);
                    startActivity(intent);
                    finish();
                } else {
                    stopMPlayer();

                    // Moving the pager fires onPageSelected, which autoplays the next page's
                    // prompt.
                    vp_conversation.setCurrentItem(currentPosition + 1);
                }
            }
        });
    }


    /**
     * Leaving the screen cancels any recording, closes the loading dialog and releases the player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.cancelRecordMode();//停止录音
        dismissLoadingDialog();
        stopMPlayer();
    }

    /**
     * Shown when a take has no recorded duration.
     */
    @Override
    public void showRecordFailDialog() {
        isLoading = false;
        if (dialog == null) {
            dialog = new CustomDialog(this, R.style.Dialog, getResources().getString(R.string.scene_test_meitingqingchu));
        }
        dialog.show();
    }

    /**
     * Counts appear only while a press is active (speaking or cancel); after a timeout, or before
     * the first press, ticks show nothing.
     */
    @Override
    public void onCountDownTick(int remaining) {
        if (speak_mode == STATE_SPEAKING || speak_mode == STATE_SPEAK_CANCEL) {
            show(this, remaining + "");
        }
    }

    private Toast mToast = null;

    /**
     * Reuses one Toast so each tick replaces the previous number. It sits near the top, offset by
     * the display height / 6.5, e.g. 1920 / 6.5 gives 295 pixels.
     */
    public void show(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.TOP, 0, (int) (getWindowManager().getDefaultDisplay().getHeight() / 6.5));
        mToast.show();
    }

    /**
     * missionOver runs first with the current mode, so a timed-out take is still stopped and
     * scored. Setting the timeout state afterwards makes the later release skip missionOver.
     */
    @Override
    public void onCountDownFinish() {
        missionOver();
        speak_mode = STATE_SPEAK_TIME_OUT;
    }

    @Override
    public void showWordPronunciations(WordPronunciations wordPronunciations) {

    }
}
