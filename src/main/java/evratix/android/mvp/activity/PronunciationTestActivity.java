/*
 * Runs one speaking-practice session over a conversation whose sentences arrive as a single
 * "--"-separated string: each sentence becomes a list row with reference audio, a hold-to-record
 * button and a colour-coded score. Pressing a row's record view starts recording through
 * VoiceWaveHandler and a countdown. Releasing inside the view stops recording and sends temp.wav
 * to the presenter for rating, while dragging outside first cancels it. A rating comes back
 * through showPronunciationResult, which updates the row, keeps the recording as "<row>user.wav"
 * and saves the rating JSON in SharedPreferences so initData can restore it on a later visit.
 * currentPosition, speak_mode, isLoading and isRecoding are shared by every handler and decide
 * which row's views are touched and whether selection or playback may proceed.
 */
package evratix.android.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.module.voicetranslate.handler.CountDownHandler;
import evratix.android.module.voicetranslate.record.RecordConfig;
import evratix.android.module.voicetranslate.record.RecordException;
import evratix.android.module.voicetranslate.record.VoiceRecorder;
import evratix.android.module.voicetranslate.view.ChainToast;
import evratix.android.module.voicetranslate.view.VoiceLineView;
import evratix.android.mvp.adapter.EngConversationAdapter;
import evratix.android.mvp.contract.PronunciationTestContract;
import evratix.android.mvp.entity.ConversationSentence;
import evratix.android.mvp.entity.EngConversationData;
import evratix.android.mvp.entity.PronunciationResult;
import evratix.android.mvp.entity.WordPronunciations;
import evratix.android.mvp.other.PronunPopupWindowUtils;
import evratix.android.mvp.other.TypeDef;
import evratix.android.mvp.presenter.PronunciationTestPresenterImpl;
import evratix.android.mvp.utils.CustomDialog;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.Analytics;
import evratix.android.utility.FontManager;
import evratix.android.utility.HashUtils;
import evratix.android.utility.UmengEvents;
import evratix.android.view.GetWordTextView.GetWordTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view, the countdown's listener and the adapter's click target, so most
 * of the UI work arrives here as callbacks and acts on the row at currentPosition.
 */
public class PronunciationTestActivity extends BaseActivity2 implements CountDownHandler.Listener, PronunciationTestContract.PronunciationTestView, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Handed to the recorder through RecordConfig in initData; a missing microphone permission
     * gets its own toast, and every other failure gets a generic one.
     */
    VoiceRecorder.RecordListener listener = new VoiceRecorder.RecordListener() {
        @Override
        public void recordFailed(RecordException exception) {
            if (exception.getErrorType() == RecordException.RecordErrorType.NO_PERMISSION) {
                toast("录音失败，可能是没有给权限");
            } else {
                toast("发生了未知错误");
            }
        }
    };
    /**
     * Created in getPresenter; scoring, word lookups, audio downloads and record-mode start and
     * cancel all go through this instance.
     */
    private PronunciationTestPresenterImpl mPresenter;
    /**
     * Set on every record press and cleared by any result, error or fail dialog, or when the
     * finger leaves the record view; together with isRecoding it makes selectPosition ignore taps.
     */
    private boolean isLoading = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is set, playAudio returns
     * without playing anything.
     */
    private boolean isRecoding = false;
    private VoiceRecorder recorder;
    private LinearLayoutManager linearLayoutManager;
    private EngConversationAdapter mAdapter;
    private RecyclerView rv_conversation;
    /**
     * Rows built once in initData; the finish button reads their scores, treating -1 as not yet
     * tested.
     */
    private ArrayList<ConversationSentence> mList = new ArrayList<>();

    //当前句子的位置
    private int currentPosition = 0;
    //声音播放器
    private MediaPlayer mPlayer;

    /**
     * Window bounds of the pressed record view, filled 100 ms after ACTION_DOWN; ACTION_MOVE
     * compares raw touch coordinates against them to decide whether the finger is still inside.
     */
    private int rl_left;
    private int rl_top;
    private int rl_right;
    private int rl_bottom;
    private ImageView iv_guide;
    //倒计时
    private CountDownHandler mCountTimeHandler;

    /**
     * Values for speak_mode. SPEAKING means a release should submit the recording, SPEAK_CANCEL
     * means a release should discard it, and SPEAK_TIME_OUT marks that the countdown already ended
     * the take.
     */
    private int STATE_NO_SPEAK = 1;
    private int STATE_SPEAKING = 2;
    private int STATE_SPEAK_CANCEL = 4;
    private int STATE_SPEAK_TIME_OUT = 5;
    /**
     * Only ACTION_DOWN puts this back to SPEAKING, so after a timeout it stays SPEAK_TIME_OUT
     * until the next press.
     */
    private int speak_mode = STATE_NO_SPEAK;
    private ChainToast toastUtil;
    //声音波形及录音状态处理
    private VoiceWaveHandler voiceWaveHandler;
    /**
     * Ratings keyed by row index, filled from saved JSON in initData and from new ratings; the
     * phoneme popup, presenter tips and the result screen all read it.
     */
    private HashMap<Integer, PronunciationResult> results = new HashMap<>();
    private EngConversationData.EngConversationDataBean conversationDataBean;
    /**
     * External files dir + "/EngConversation/" + the last path segment of the audio URL; holds
     * reference files "i.wav", user takes "iuser.wav" and the in-progress "temp.wav".
     */
    private String fileBasePath;
    CustomDialog dialog;
    /**
     * Counts guide pages 1 to 4; each tap on iv_guide moves one page, and a tap on page 4 closes
     * the guide.
     */
    private int guideStep = 1;
    private View phoneme_details;
    /**
     * Built in initViews; it moves phoneme_details 20 px left and back every 400 ms without end,
     * to draw attention when the current row has a rating.
     */
    private TranslateAnimation animation;
    private PronunPopupWindowUtils utils;
    /**
     * Whether the latest playback was the user's own take, so stopMPlayer knows to reset the user
     * play icon as well.
     */
    private boolean isPlayUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        // The presenter is created here and kept, because later callbacks call it directly through
        // mPresenter.
        mPresenter = new PronunciationTestPresenterImpl();
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pronunciation_test;
    }

    @Override
    protected void initViews() {
        rv_conversation = (RecyclerView) findViewById(R.id.rv_conversation);
        phoneme_details = findViewById(R.id.phoneme_details);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself by its content, including the two footer views
        // added in initData.
        linearLayoutManager.setAutoMeasureEnabled(true);
        rv_conversation.setLayoutManager(linearLayoutManager);
        mAdapter = new EngConversationAdapter();
        mAdapter.bindToRecyclerView(rv_conversation);
        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shifts 20 px to the left and, with REVERSE, back again, so repeating it gives a
        // back-and-forth nudge.
        animation = new TranslateAnimation(0, -20, 0, 0);
        animation.setDuration(400);
        animation.setRepeatCount(Animation.INFINITE);//无限重复
        animation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void complete() {

    }

    /**
     * Handles both control messages sent from this activity and volume levels sent by the
     * recorder, since it is given to the recorder as its wave handler; the weak reference only
     * decides whether a message is handled at all.
     */
    public class VoiceWaveHandler extends Handler {
        //音量变化
        public static final int MSG_WAVE_CHANGE = 99;
        public static final int MSG_WAVE_STOP = 100;
        //启动
        public static final int MSG_WAVE_START = 101;
        //取消录音
        public static final int MSG_RECORD_CANCEL = 102;

        private WeakReference<PronunciationTestActivity> weakReference;

        public VoiceWaveHandler(PronunciationTestActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, every message is dropped.
            PronunciationTestActivity activity = weakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_WAVE_START:
                    // Each take goes to the same temp.wav, so a new recording replaces any earlier
                    // temp.wav that was not yet renamed.
                    recorder.setOutputPath(fileBasePath + "/temp" + ".wav");
                    recorder.prepare();
                    recorder.startRecording();
                    break;
                case MSG_WAVE_STOP:
                    // A take is rated only if the recorder is still recording and has captured
                    // some duration; otherwise the fail dialog is shown, record mode is cancelled
                    // and any partial temp.wav is removed so it cannot be rated or renamed later.
                    if (recorder.getState() == VoiceRecorder.RecordState.RECORDING && recorder.getRecordedDuration() > 0) {
                        // The recorder writes temp.wav when it stops, so it stops before the
                        // recording is read for rating.
                        recorder.stopRecording();
                        showLoadingDialog("正在生成评分...");
                        mPresenter.getPronunciationResult(mAdapter.getData().get(currentPosition).getSentence(), fileBasePath + "/temp" + ".wav");
                    } else {
                        showRecordFailDialog();
                        mPresenter.cancelRecordMode();
                        File file = new File(fileBasePath + "/temp" + ".wav");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Runs after both branches, so the recorder is told to stop even on the
                    // failure path.
                    recorder.stopRecording();
                    break;
                case MSG_RECORD_CANCEL:
                    recorder.stopRecording();
                    break;
                default:
                    // Codes 99 to 102 are handled above, so any other value from 0 to 14 is a
                    // volume level: what = 7 sets the current row's wave line to volume 7.
                    if(msg.what <= 14 && msg.what >= 0){
                        int volume = msg.what;
                        ((VoiceLineView) mAdapter.getViewByPosition(currentPosition, R.id.voiceLine)).setVolume(volume);
                    }
            }
        }
    }

    /**
     * Looks up the rating JSON saved for one sentence; an empty string means the sentence has
     * never been rated.
     */
    public String getResultByID(String id){
        return getSharedPreferences("PronunciationTest", Context.MODE_PRIVATE).getString(id, "");
    }

    /**
     * Ids are the audio file name plus the row index, so for a file name "lesson1" rows 0 and 1
     * use keys "lesson10" and "lesson11"; commit writes the value before returning.
     */
    public void setResultByID(String id,String result){
        SharedPreferences sp = getSharedPreferences("PronunciationTest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(id, result);
        editor.commit();
    }

    @Override
    public void showWordPronunciations(final WordPronunciations result) {
        // Cleared first because this callback ends the lookup started by a word click.
        isLoading = false;
        // Both entries 0 and 1 are read below, so with fewer than two the popup is skipped and the
        // word highlight is cleared.
        if (result.getPronunciations().size() < 2) {
            toast("暂无发音");
            ((GetWordTextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_sentence)).clearSelection();
            return;
        }
        View view = LayoutInflater.from(PronunciationTestActivity.this).inflate(R.layout.layout_pronunciations, null);
        TextView tv_pron = (TextView) view.findViewById(R.id.tv_pron);
        tv_pron.setTypeface(FontManager.getInstance().getTypeface());
        TextView tv_pron_uk = (TextView) view.findViewById(R.id.tv_pron_uk);
        tv_pron_uk.setTypeface(FontManager.getInstance().getTypeface());
        tv_pron.setText(result.getPronunciations().get(0).getCategory() + ":[" + result.getPronunciations().get(0).getValue() + "]");
        tv_pron_uk.setText(result.getPronunciations().get(1).getCategory() + ":[" + result.getPronunciations().get(1).getValue() + "]");
        LinearLayout ll_pron_us = (LinearLayout) view.findViewById(R.id.ll_pron_us);
        LinearLayout ll_pron_uk = (LinearLayout) view.findViewById(R.id.ll_pron_uk);
        ll_pron_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is looked up by the hash of the lowercased word; the boolean tells
                // AudioPlayer whether this entry's category is "US".
                String hash = HashUtils.md5UnicodeHash(result.getWord().toLowerCase());
                AudioPlayer.getInstance(PronunciationTestActivity.this).playAudio(hash, "US".equals(result.getPronunciations().get(0).getCategory()), true);
            }
        });
        ll_pron_uk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hash = HashUtils.md5UnicodeHash(result.getWord().toLowerCase());
                AudioPlayer.getInstance(PronunciationTestActivity.this).playAudio(hash, "US".equals(result.getPronunciations().get(1).getCategory()), true);
            }
        });
        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable());
        pop.setOutsideTouchable(true);
        pop.showAsDropDown(mAdapter.getViewByPosition(currentPosition, R.id.tv_sentence), 0, 0);
        // Dismissal always clears the word highlight on the current row's sentence.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((GetWordTextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_sentence)).clearSelection();
            }
        });
    }

    @Override
    protected void initData() {
        toastUtil = new ChainToast();
        // The conversation bean must be present in the intent under "bean"; all paths and
        // sentences below come from it.
        conversationDataBean = (EngConversationData.EngConversationDataBean) getIntent().getSerializableExtra("bean");
        String lastUrl = conversationDataBean.getAudioUrl();
        // With no "/" in the URL, lastIndexOf gives -1 and the whole URL becomes the file name.
        String fileName = lastUrl.substring(lastUrl.lastIndexOf("/") + 1);
        fileBasePath = BingDictionaryApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/EngConversation/" + fileName;
        // "Hi.--How are you?" gives two rows with indexes 0 and 1, and the index fixes both the
        // audio file names and the saved-result key.
        String[] sentences = conversationDataBean.getConversationsStr().split("--");
        for (int i = 0; i < sentences.length; i++) {
            ConversationSentence bean = new ConversationSentence();
            bean.setSentence(sentences[i]);
            bean.setId(fileName+i);
            String sourceJson = getResultByID(fileName+i);
            // A saved rating restores the score and rebuilds the coloured sentence by splitting on
            // spaces and colouring each word by its own score, and the rating also goes back into
            // results.
            if(!TextUtils.isEmpty(sourceJson)){
                Gson gson = new Gson();
                PronunciationResult result = gson.fromJson(sourceJson, PronunciationResult.class);
                bean.setScore(result.getScore());
                String html_sentence = "";
                String[] words = sentences[i].split(" ");
                for(int j = 0;j<words.length;j++){
                    int wordScore = getScoreByWord(words[j], result.getWordDetails());
                    html_sentence+=getHtmlWord(words[j], wordScore)+" ";
                }
                bean.setSentence_html(html_sentence);
                results.put(i,result);
            }
            bean.setAudioPath(fileBasePath + "/" + i + ".wav");
            bean.setUserAudioPath(fileBasePath + "/" + i + "user.wav");

            // Only the first row starts selected, matching currentPosition 0.
            if (i == 0) {
                bean.setSelect(true);
            } else {
                bean.setSelect(false);
            }
            mList.add(bean);
        }
        mAdapter.setNewData(mList);
        rv_conversation.setAdapter(mAdapter);
        View rv_titles_finish_button = getLayoutInflater().inflate(R.layout.rv_titles_finish_button, null);
        Button btn_finish = (Button) rv_titles_finish_button.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Averages only rated rows: scores 80, -1 and 91 give num 2 and 171, and 171 / 2 =
                // 85.5 is cut to 85.
                int num = 0;
                int score = 0;
                for (int i = 0; i < mList.size(); i++) {
                    // Every row is deselected before the check; when nothing has been rated the
                    // current row is selected again.
                    mList.get(i).setSelect(false);
                    if(mList.get(i).getScore()==-1){
                        continue;
                    }
                    num++;
                    score +=mList.get(i).getScore();
                }
                if (num > 0) {
                    stopMPlayer();
                    Intent intent = new Intent(PronunciationTestActivity.this, PronunciationTestResultActivity.class);
                    // The list and the results map go to the result screen as serializable extras
                    // together with the presenter's tips for the same map.
                    intent.putExtra("list", mList);
                    intent.putExtra("resultList", results);
                    intent.putExtra("tips", mPresenter.getTips(results));
                    intent.putExtra("score", (int) (score*1.0/num));
                    startActivity(intent);
                    finish();
                } else {
                    toast(getString(R.string.have_not_test));
                    mList.get(currentPosition).setSelect(true);
                }
            }
        });
        mAdapter.addFooterView(rv_titles_finish_button);

        View rv_titles_footer = getLayoutInflater().inflate(R.layout.rv_titles_footer, null);
        rv_titles_footer.findViewById(R.id.tv_ystk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PronunciationTestActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", "隐私条款");
                intent.putExtra("url", "https://privacy.example/en-us/privacystatement?cw_redirect=true&feid=FEID_PLACEHOLDER&ftid=FTID_PLACEHOLDER");
                startActivity(intent);
            }
        });
        rv_titles_footer.findViewById(R.id.tv_syxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PronunciationTestActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", "使用协议");
                intent.putExtra("url", "https://terms.example/v2/termsandconditions");
                startActivity(intent);
            }
        });
        mAdapter.addFooterView(rv_titles_footer);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);

        // Created before the recorder so the same handler instance receives both the recorder's
        // volume messages and this activity's control messages.
        voiceWaveHandler = new VoiceWaveHandler(this);
        RecordConfig config = new RecordConfig.RecordConfigBuilder()
                .setListener(listener)
                .setWaveHandler(voiceWaveHandler)
                .setWaveEnabled(true)
                .build();
        recorder = new VoiceRecorder(config);
        mAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLoading = true;
                        isRecoding = true;
                        // Reference or user playback is stopped before a take so it is not
                        // captured in the recording.
                        stopMPlayer();
                        // The view's position is read 100 ms after the press; until then
                        // ACTION_MOVE compares against the bounds from the previous press.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int location[] = new int[2];
                                v.getLocationInWindow(location);
                                //获取在当前窗口内的绝对坐标
                                rl_left = location[0];
                                rl_top = location[1];
                                rl_right = rl_left + v.getWidth();
                                rl_bottom = rl_top + v.getHeight();
                            }
                        }, 100);

                        //初始化Mode
                        mPresenter.startSpeakMode();
                        speak_mode = STATE_SPEAKING;
                        // Keeps the list from taking over the gesture to scroll, which would
                        // otherwise turn the press into ACTION_CANCEL.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        ((TextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_statues)).setText("松开按钮 结束录音");
                        ((VoiceLineView) mAdapter.getViewByPosition(currentPosition, R.id.voiceLine)).setRun(true);
                        mAdapter.getViewByPosition(currentPosition, R.id.voiceLine).setVisibility(View.VISIBLE);
                        mAdapter.getViewByPosition(currentPosition, R.id.iv_play).setVisibility(View.GONE);
                        mAdapter.getViewByPosition(currentPosition, R.id.iv_play_user).setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the bounds switches to cancel mode once and clears isLoading,
                        // and moving back inside switches back to submitting; only speak_mode at
                        // release decides which happens.
                        if (event.getRawX() > rl_right || event.getRawX() < rl_left || event.getRawY() > rl_bottom || event.getRawY() < rl_top) {
                            if (speak_mode != STATE_SPEAK_CANCEL) {
                                speak_mode = STATE_SPEAK_CANCEL;
                                ((TextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_statues)).setText("松开按钮 取消录音");
                                isLoading = false;
                            }
                        } else {
                            if (speak_mode != STATE_SPEAKING) {
                                speak_mode = STATE_SPEAKING;
                                ((TextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_statues)).setText("松开按钮 结束录音");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isRecoding = false;
                        // After a timeout missionOver has already run from onCountDownFinish, so
                        // it is not run a second time.
                        if (speak_mode != STATE_SPEAK_TIME_OUT) {
                            missionOver();
                        }
                        ((TextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_statues)).setText("长按按钮 开始录音");
                        break;
                    // Treated like a release, with any exception from the UI reset caught so a
                    // cancelled gesture cannot crash the screen.
                    case MotionEvent.ACTION_CANCEL:
                        isRecoding = false;
                        if (speak_mode != STATE_SPEAK_TIME_OUT) {
                            try {
                                missionOver();
                                ((TextView) mAdapter.getViewByPosition(currentPosition, R.id.tv_statues)).setText("长按按钮 开始录音");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // A tapped word shows a loading dialog, and the presenter's answer returns in
        // showWordPronunciations.
        mAdapter.setOnWordClickListener(new GetWordTextView.OnWordClickListener() {
            @Override
            public void onClick(String word) {
                showLoadingDialog("正在获取发音...");
                mPresenter.getWordPronunciation(word);
            }
        });
        // On first use the guide overlay is shown, and the first sentence is not played until the
        // guide is closed in configViews.
        if(isFirstIn()){
            findViewById(R.id.rl_guide).setVisibility(View.VISIBLE);
        }
        utils = new PronunPopupWindowUtils(this);
        utils.setOnClickPosition(new PronunPopupWindowUtils.OnClickPosition() {
            @Override
            public void clickPosition(int position, String data) {
                String hash = HashUtils.md5UnicodeHash(data.toLowerCase());
                AudioPlayer.getInstance(PronunciationTestActivity.this).playAudio(hash, true, true);
            }
        });
        phoneme_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only for a rated current row, since it needs that row's word
                // details.
                if(results.get(currentPosition)!=null){
                    utils.showPopupWindow(v, results.get(currentPosition).getWordDetails(),mAdapter.getData().get(currentPosition).getSentence());
                }
            }
        });
        // Also opens the popup on ACTION_DOWN; returning false leaves the event to the click
        // listener.
        phoneme_details.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(results.get(currentPosition)!=null){
                        utils.showPopupWindow(v, results.get(currentPosition).getWordDetails(),mAdapter.getData().get(currentPosition).getSentence());
                    }
                }
                return false;
            }
        });
        // Starts downloading every reference file for this conversation id, with the sentence
        // count taken from the intent and defaulting to 0.
        mPresenter.downLoadAllAudio(getIntent().getStringExtra("id"),getIntent().getIntExtra("number",0));
        if(!isFirstIn()){
            // The 500 ms delay gives the list time to lay out before the first row's reference
            // audio plays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAudio(mAdapter.getData().get(0).getAudioPath(),true);
                }
            },500);
        }
    }

    @Override
    protected void configViews() {
        iv_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages move tip2, tip3, tip4; a fourth tap hides the guide, stores that it was
                // seen and plays the first sentence.
                if(guideStep==1){
                    iv_guide.setImageResource(R.drawable.test_tip2);
                    guideStep++;
                }else if(guideStep==2){
                    iv_guide.setImageResource(R.drawable.test_tip3);
                    guideStep++;
                }else if(guideStep==3){
                    iv_guide.setImageResource(R.drawable.test_tip4);
                    guideStep++;
                }else {
                    findViewById(R.id.rl_guide).setVisibility(View.GONE);
                    setFirstIn(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playAudio(mAdapter.getData().get(0).getAudioPath(),true);
                        }
                    },500);
                }
            }
        });
    }

    public boolean isFirstIn(){
        // Defaults to true, so the guide shows until setFirstIn(false) has been stored once.
        return  getSharedPreferences("PronunciationTest", Context.MODE_PRIVATE).getBoolean("ISFIRST", true);
    }

    public void setFirstIn(boolean isFirst){
        SharedPreferences sp = getSharedPreferences("PronunciationTest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ISFIRST", isFirst);
        editor.commit();
    }

    @Override
    public void showError(final Throwable t) {
        // Cleared even for a null throwable, so a failed request never leaves row selection
        // blocked.
        isLoading = false;
        if (t == null) {
            return;
        }
        t.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing message, "ERROR_NO_NET" and any unknown message all show the
                // no-network text; only "ERROR_NO_RESULT" uses the chain toast.
                if (TextUtils.isEmpty(t.getMessage())) {
                    toast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                } else {
                    String msg = t.getMessage();
                    switch (msg) {
                        case "ERROR_NO_NET":
                            toast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                            break;
                        case "ERROR_NO_RESULT":
                            toastUtil.setMessage(PronunciationTestActivity.this, getResources().getString(evratix.android.utility.R.string.voice_translate_no_result))
                                    .setCountDownStyle(-1, 0)
                                    .show();
                            break;
                        default:
                            toast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Ends a take in whatever mode it is in: the countdown and its toast stop first, then SPEAKING
     * submits the take through MSG_WAVE_STOP and SPEAK_CANCEL cancels it in the presenter.
     */
    private void missionOver() {
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }
        toastUtil.cancel();
        if (speak_mode == STATE_SPEAKING) {
            if (voiceWaveHandler != null) {
                // Pending volume messages are removed before STOP so none of them update the wave
                // line after recording ends.
                voiceWaveHandler.removeMessages(VoiceWaveHandler.MSG_WAVE_CHANGE);
                voiceWaveHandler.sendEmptyMessage(VoiceWaveHandler.MSG_WAVE_STOP);
            }
        } else if (speak_mode == STATE_SPEAK_CANCEL) {
            mPresenter.cancelRecordMode();
            isLoading = false;
        }
        ((ImageView) mAdapter.getViewByPosition(currentPosition, R.id.iv_record)).setImageResource(R.drawable.btn_record);
        ((VoiceLineView) mAdapter.getViewByPosition(currentPosition, R.id.voiceLine)).setRun(false);
        mAdapter.getViewByPosition(currentPosition, R.id.voiceLine).setVisibility(View.GONE);
        mAdapter.getViewByPosition(currentPosition, R.id.iv_play).setVisibility(View.VISIBLE);
        mAdapter.getViewByPosition(currentPosition, R.id.iv_play_user).setVisibility(View.VISIBLE);
    }

    @Override
    public void playAudio(final String path, final boolean isPrevious) {
        // Nothing plays during a take, so playback cannot leak into the microphone.
        if (isRecoding) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopMPlayer();
                isPlayUser =!isPrevious;
                if (isPrevious) {
                    // A missing reference file starts a download for the current row instead, and
                    // this call plays nothing.
                    if (!new File(path).exists()) {
                        mPresenter.downLoadAudioByPosition(getIntent().getStringExtra("id"), currentPosition);
                        return;
                    }
                    mAdapter.getData().get(currentPosition).setPlayingPrevious(true);
                    mAdapter.notifyDataSetChanged();

                } else {
                    mAdapter.getData().get(currentPosition).setPlayingUser(true);
                    mAdapter.notifyDataSetChanged();
                }
                // MediaPlayer.create returns null when the file cannot be opened, and the row's
                // playing flags are then cleared so its icons stop showing playback.
                mPlayer = MediaPlayer.create(PronunciationTestActivity.this, Uri.parse(path));
                if (mPlayer == null) {
                    mAdapter.getData().get(currentPosition).setPlayingPrevious(false);
                    mAdapter.getData().get(currentPosition).setPlayingUser(false);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                mPlayer.start();
                // On completion only the flag and icon for the kind of audio that played are
                // reset; exceptions are caught in case the row's view is not on screen.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            if (isPrevious) {
                                mAdapter.getData().get(currentPosition).setPlayingPrevious(false);
                                ((ImageView) mAdapter.getViewByPosition(currentPosition, R.id.iv_play)).setImageResource(R.drawable.btn_play_previous);
                            } else {
                                mAdapter.getData().get(currentPosition).setPlayingUser(false);
                                ((ImageView) mAdapter.getViewByPosition(currentPosition, R.id.iv_play_user)).setImageResource(R.drawable.btn_play_user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void stopMPlayer() {
        // A finished player is released. A player that is currently playing is stopped and
        // released, and both playing flags of the current row are cleared.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mAdapter.getData().get(currentPosition).setPlayingPrevious(false);
            mAdapter.getData().get(currentPosition).setPlayingUser(false);
            try {
                ((ImageView) mAdapter.getViewByPosition(currentPosition, R.id.iv_play)).setImageResource(R.drawable.btn_play_previous);
                if(isPlayUser){
                    ((ImageView) mAdapter.getViewByPosition(currentPosition, R.id.iv_play_user)).setImageResource(R.drawable.btn_play_user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startSpeaking() {
        // Records the start of a take in the analytics services before any recording work begins.
        UmengEvents.logEvent(null, this, UmengEvents.pronunciationStart);
        Map<String, String> map = new HashMap<>();
        map.put(Analytics.actionKey, Analytics.clickAction);
        Analytics.trackEvent(this, Analytics.code22B, Analytics.code30, map);

        // Removing old volume messages keeps stale levels from a previous take out of the new wave
        // line.
        if (voiceWaveHandler != null) {
            voiceWaveHandler.removeMessages(VoiceWaveHandler.MSG_WAVE_CHANGE);
        } else {
            voiceWaveHandler = new VoiceWaveHandler(this);
        }
        // START prepares the recorder on temp.wav and begins recording; the volume message follows
        // 10 ms later.
        voiceWaveHandler.sendEmptyMessage(VoiceWaveHandler.MSG_WAVE_START);
        voiceWaveHandler.sendEmptyMessageDelayed(VoiceWaveHandler.MSG_WAVE_CHANGE, 10);
        // An existing countdown is reset to the default count and threshold instead of being
        // recreated; message 1 sent with no delay starts the ticking.
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeMessages(1);
            mCountTimeHandler.setThreshold(CountDownHandler.DEFAULT_THRESHOLD);
            mCountTimeHandler.setRemaining(CountDownHandler.DEFAULT_COUNT);
        } else {
            mCountTimeHandler = new CountDownHandler(this, CountDownHandler.DEFAULT_COUNT, CountDownHandler.DEFAULT_THRESHOLD);
        }
        mCountTimeHandler.sendEmptyMessageDelayed(1, 0);
        ((ImageView) mAdapter.getViewByPosition(currentPosition, R.id.iv_record)).setImageResource(R.drawable.btn_recording);
    }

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

    @Override
    public void showPronunciationResult(PronunciationResult result,String html_sentence,String sourceJson) {
        UmengEvents.logEvent(null, this, UmengEvents.pronunciationEnd);
        Map<String, String> map = new HashMap<>();
        map.put(Analytics.actionKey, Analytics.clickAction);
        Analytics.trackEvent(this, Analytics.code23B, Analytics.code31, map);
        isLoading = false;
        // The row's score, its visible score and its coloured sentence are all set before a single
        // refresh.
        mAdapter.getData().get(currentPosition).setScore(result.getScore());
        mAdapter.getData().get(currentPosition).setShowScore(true);
        mAdapter.getData().get(currentPosition).setSentence_html(html_sentence);

        mAdapter.notifyDataSetChanged();
        results.put(currentPosition, result);
        // For row 2, ".../temp.wav" becomes ".../2user.wav", the same name the user play button
        // checks for, so the latest rated take replaces the previous one.
        File file = new File(fileBasePath + "/temp.wav");
        file.renameTo(new File(file.getAbsolutePath().replace("temp", currentPosition + "user")));
        // Saving the raw JSON under the row's id lets initData restore this rating the next time
        // the conversation opens.
        setResultByID(mAdapter.getData().get(currentPosition).getId(), sourceJson);
        phoneme_details.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels any take, closes the loading dialog and stops playback so
        // nothing keeps running in the background.
        mPresenter.cancelRecordMode();
        dismissLoadingDialog();
        stopMPlayer();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectPosition(position);
    }

    @Override
    public void showRecordFailDialog() {
        isLoading = false;
        if (dialog == null) {
            // Built on first use and reused for every later failed take.
            dialog = new CustomDialog(this, evratix.android.utility.R.style.Dialog, "哎呀，没听清楚，请重新录音");
        }
        dialog.show();
    }

    private void selectPosition(int position) {
        // Taps are ignored while a rating or word lookup is pending or a take is running, and a
        // tap on the row already selected does nothing.
        if (isLoading || isRecoding) {
            return;
        }
        if (position != currentPosition) {
            currentPosition = position;
            List<ConversationSentence> data = mAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelect()) {
                    data.get(i).setSelect(false);
                }
            }
            // Rated rows (score 0 or more) make the phoneme button nudge; unrated rows at -1 stop
            // it.
            if(data.get(position).getScore()>=0){
                phoneme_details.startAnimation(animation);
            }else{
                phoneme_details.clearAnimation();
            }
            mAdapter.getData().get(position).setSelect(true);
            mAdapter.notifyDataSetChanged();
            // Scrolls the selected row to the top of the list and then plays its reference audio.
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
            playAudio(mAdapter.getData().get(position).getAudioPath(), true);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.tv_sentence:
                selectPosition(position);
                break;
            case R.id.iv_play:
                // The reference button toggles, so a tap while anything is playing stops it rather
                // than starting again.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    stopMPlayer();
                } else {
                    playAudio(mAdapter.getData().get(position).getAudioPath(), true);
                }
                break;
            case R.id.iv_play_user:
                // The user's take exists only after a rating renamed temp.wav, so before that this
                // button does nothing.
                if(new File(fileBasePath + "/" + currentPosition + "user.wav").exists()){
                    playAudio(fileBasePath + "/" + currentPosition + "user.wav", false);
                }
                break;
        }
    }

    @Override
    public void onCountDownTick(int secondTime) {
        // Seconds remaining are shown only while a take is running or about to be cancelled.
        if(speak_mode==STATE_SPEAKING||speak_mode==STATE_SPEAK_CANCEL){
            show(this, ""+secondTime);
        }
    }

    private Toast mToast = null;

    /**
     * Reuses one Toast and swaps its text so each tick replaces the last number instead of
     * queueing toasts.
     */
    public void show(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // 显示在屏幕上方
        mToast.setGravity(Gravity.TOP, 0, (int)(getWindowManager().getDefaultDisplay().getHeight()/6.5));
        mToast.show();
    }

    @Override
    public void onCountDownFinish() {
        // missionOver runs while the mode is still SPEAKING or SPEAK_CANCEL, so the take is
        // submitted or cancelled; the mode then becomes SPEAK_TIME_OUT so the later release does
        // nothing more.
        missionOver();
        speak_mode = STATE_SPEAK_TIME_OUT;
    }

    /**
     * Words with no match keep 60, which getHtmlWord shows in grey; punctuation is stripped and
     * case ignored, so "Hello," matches "hello", and a repeated word always takes the first
     * matching entry's score.
     */
    private int getScoreByWord(String html_word,List<PronunciationResult.WordDetailsBean> wordDetails){
        int score = 60;
        for(int i = 0;i<wordDetails.size();i++){
            if(getString(html_word).equalsIgnoreCase(wordDetails.get(i).getWord())){
                score = wordDetails.get(i).getPronunciationScore();
                break;
            }
        }
        return score;
    }

    /**
     * 去除特殊字符之后只剩下英文字母和撇号
     *
     * @param str 原字符串
     * @return 过滤之后的字符
     */
    private String getString(String str) {
        // Keeps only ASCII letters and apostrophes, in order: "don't!" gives "don't" and "3rd"
        // gives "rd"; the output array has the input's length and index counts the characters
        // kept.
        char[] ch = str.toCharArray();
        char[] chs = new char[ch.length];
        int index = 0;
        for (char a : ch) {
            if (a <= 'Z' && a >= 'A' || a <= 'z' && a >= 'a' || a =='\'') {//遍历如果是英文的就存入新的char数组
                chs[index] = a;
                index ++;
            }
        }
        return new String(chs, 0, index);
    }

    /**
     * Colours by score band: 85 is green, 60 to 79 is grey, and anything below 60 is red.
     */
    private String getHtmlWord(String word,int score){
        String html = "";
        if(score>=80){
            html = "<font color='#02BD48'>"+word+"</font>";
        }else if(score>=60&&score<=79){
            html = "<font color='#666666'>"+word+"</font>";

        }else {
            html = "<font color='#E80000'>"+word+"</font>";
        }
        return html;
    }
}
