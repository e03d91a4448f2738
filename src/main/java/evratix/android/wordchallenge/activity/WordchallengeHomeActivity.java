/*
 * Runs the word-challenge home screen: it shows a description tab or a history tab, a status line
 * built from the daily play quota, and entry points to start a challenge or share. Most actions go
 * through the shared WordChallengeProxy, whose mPlayQuota is rolled over to a new day in onCreate,
 * shown again on each resume, raised by shares and saved on pause and destroy. Starting a
 * challenge first asks the quota whether play is allowed, then either opens level selection,
 * fetches questions for a chosen level, or shows the out-of-chances dialog. A popup menu built in
 * onCreate is reached from the more button or the menu key.
 */
package evratix.android.wordchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.assist.HomeMenu;
import evratix.android.personalization.LanguageSetting;
import evratix.android.utility.SharingUtil;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.adapter.RecordListAdapter;
import evratix.android.wordchallenge.data.QuestionPool;
import evratix.android.wordchallenge.data.QuestionsResponse;
import evratix.android.wordchallenge.data.Record;
import evratix.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.utility.TimeUtility;

import valnevia.android.analytics.AnalyticsEvent;
import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.instrumentation.LoggerWithQuasar;

import java.util.ArrayList;

public class WordchallengeHomeActivity extends Activity {

    private Button StartButton = null;
    private Button btnDescription = null;
    private Button btnRecord = null;
    private LinearLayout ll_description = null;
    private LinearLayout ll_record = null;
    private ListView mRecordsListView = null;
    private TextView tv_description = null;
    /**
     * Singleton proxy from onCreate; its mPlayQuota and mPlayHistory are the only sources for the
     * counts, streak and record list this screen shows.
     */
    private WordChallengeProxy mProxy = null;
    private Context mContext = null;
    private Button btnShareTotalScore = null;
    private TextView mRoundDescription = null;
    private Resources mRes = null;
    private ImageButton btn_More;
    /**
     * Created in initMenu during onCreate, so onKeyDown and the more button can assume it is
     * non-null by the time they run.
     */
    private PopupWindow mPopupWindow = null;
    private HomeMenu homeMenu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_welcome);
        // The proxy must be fetched before getStatisticInfo, which reads and updates its quota.
        mProxy = WordChallengeProxy.getInstance(this);
        mContext = this;
        mRes = this.getResources();
        LanguageSetting.initLanguage(this);
        // Runs before the views are built so that the streak and quota are already rolled over to
        // today when onResume first draws the status line.
        getStatisticInfo(); // need to judge the date
        InitView();
        InitEvents();
        // Must run within onCreate, since onKeyDown dereferences mPopupWindow and homeMenu on the
        // first menu key press.
        initMenu();
        InstrumentationLogger.getInstance(this).addClickEvent(AnalyticsEvent.wordChallengeFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the onStop call below, so the logger sees one start and one stop per visible
        // period.
        LoggerWithQuasar.getInstance().onStart(this);
        LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.wordChallengeFragment);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerWithQuasar.getInstance().onStop();
    }

    @Override
    public void onResume() {
        // Both refreshes run on every resume, so records and totals changed by a finished
        // challenge show up when the user returns here.
        refreshRecords();
        initStatusInfo();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists any quota change made while this screen was in front, such as the daily reset
        // or an extra chance earned by sharing.
        mProxy.mPlayQuota.saveData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key only opens the popup; when it is already showing, the key listener set in
        // initMenu takes the key and dismisses it instead.
        if (keyCode == KeyEvent.KEYCODE_MENU && !mPopupWindow.isShowing()) {
            homeMenu.showPopUpWindow(btn_More);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitView() {
        HomeMenu.currentChoose = 2;
        StartButton = (Button)findViewById(R.id.btn_start);
        btnShareTotalScore = (Button)findViewById(R.id.btn_shareScore);
        btnDescription = (Button) findViewById(R.id.btn_description);
        btnRecord = (Button) findViewById(R.id.btn_record);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_description = (LinearLayout) findViewById(R.id.ll_description);
        mRecordsListView = (ListView) findViewById(R.id.lv_history);

        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar_main);

        LinearLayout btnActionbarMain = (LinearLayout) actionbar.findViewById(R.id.main_topBarBackFrame);

        tv_description = (TextView) findViewById(R.id.tv_description);
        setDescriptionText(tv_description);

        ImageButton btn_share = (ImageButton) actionbar.findViewById(R.id.btn_share);

        btn_share.setVisibility(View.VISIBLE);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGeneralShare();
            }
        });

        // The back frame in the action bar just closes this activity.
        btnActionbarMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setDescriptionText(TextView tv) {
        CharSequence text = "想尽快提高英语词汇量吗？真的记住了耳熟能详的单词了吗？来试试史上最强的单词挑战软件吧。同时您还可以和全国的单词达人们同场竞技，一较高下。必应单词挑战让您开心背单词，快乐学英语。还等什么，快叫上朋友们一起来吧！更多详情请戳这里。";
        SpannableString ss = new SpannableString(text);
        // The link span starts at the first occurrence of the marker word and covers its two
        // characters, so only that word is clickable.
        ss.setSpan(new URLSpan("http://bing.msn.cn/dict/android"), text.toString().indexOf("这里"),
                text.toString().indexOf("这里") + "这里".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        // Without LinkMovementMethod the URLSpan would be drawn but taps on it would not open the
        // link.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private void initStatusInfo() {
        // The view is looked up again on every resume because this method is called from onResume
        // rather than from InitView.
        mRoundDescription = (TextView)findViewById(R.id.tv_roundDescription);
        // A zero total gives 0%, so the division stays defined when no questions have been
        // answered. Integer division truncates, e.g. 8 correct of 10 gives 800 / 10 = 80%.
        mRoundDescription.setText("已连续" + mProxy.mPlayQuota.getContinouslyPlayDay() +
                "天练习单词挑战 , 共做对题目" +  mProxy.mPlayQuota.getTotalCorrectQuestions() +
                "道 , 正确率" + (mProxy.mPlayQuota.getTotalQuestions() == 0 ? 0 : mProxy.mPlayQuota.getTotalCorrectQuestions() * 100 / mProxy.mPlayQuota.getTotalQuestions())+ "%。");
    }
    private void InitEvents() {
        StartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewChallenge();
            }
        });
        btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActiveDescriptionStyle();
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActiveRecordStyle();
            }
        });

        btnShareTotalScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare();
            }
        });
    }
    protected void startNewChallenge() {
        // The quota decides; when it refuses, the user is offered the share option that adds a
        // chance instead of reaching level selection.
        if (mProxy.mPlayQuota.checkPlayable()) {
            // Level selection is opened through an implicit action string rather than a class
            // reference.
            Intent intent = new Intent("valnevia.android.action.WordChallenge.levelselection");
            startActivity(intent);
        } else {
            showAlertDialog();
        }
    }
    /**
     * Fetches questions for the given level key and, when at least one question comes back, opens
     * the question screen; the quota is checked first, as in startNewChallenge.
     */
    private void directStartChallenge(final String level) {
        final ProgressBar bar = (ProgressBar)findViewById(R.id.pb_home_refresh);
        // The progress bar is hidden again on every path that reaches the callback or the
        // refused-quota branch below.
        bar.setVisibility(View.VISIBLE);
        if (mProxy.mPlayQuota.checkPlayable()) {
            final WordChallengeProxy proxy = WordChallengeProxy.getInstance(mContext);
            QuestionPool questionPool = new QuestionPool();
            // The level key is expected in the form nameTransform returns, for example CET4 rather
            // than the displayed name.
            questionPool.Name = level;
            proxy.getQuestions(new WordChallengeProxy.QuestionsCallback() {
                @Override
                public void getQuestionsCompleted(QuestionsResponse response) {
                    bar.setVisibility(View.GONE);
                    // A null response hides the bar and does nothing else; an empty list shows an
                    // error toast and stays on this screen.
                    if (response != null) {
                        if (response.QuestionList.size() == 0) {
                            proxy.ToastUnknownError("get questions error.");
                        } else {
                            Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
                            // The start goes through mContext, so the new-task flag is set along
                            // with the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }, questionPool);
        } else {
            bar.setVisibility(View.GONE);
            showAlertDialog();
        }

    }

    private void refreshRecords() {

        ArrayList<Record> recordlist = mProxy.mPlayHistory.getRecordList();
        // The tab is chosen by data: any saved record opens the history tab, an empty history
        // opens the description tab.
        if (recordlist.size() > 0) {
            ActiveRecordStyle();
        } else
            ActiveDescriptionStyle();
        // A new adapter is built on each resume over the current record list, so no stale adapter
        // has to be refreshed.
        RecordListAdapter adapter = new RecordListAdapter(this, recordlist);

        mRecordsListView.setAdapter(adapter);
        mRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
                TextView text=(TextView)view.findViewById(R.id.tv_level);
                // The level shown in the row is turned back into a level key; an unknown name
                // gives null, which makes the dialog fall back to normal level selection.
                String currentText=(String)text.getText();
                final String wordEnglishLevel=nameTransform(currentText);
                showStartAlertDialog(wordEnglishLevel);
            }
        });
    }

    /**
     * Highlights the description button, dims the record button and shows only the description
     * panel; ActiveRecordStyle is its exact mirror.
     */
    private void ActiveDescriptionStyle()
    {
        btnDescription.setBackgroundColor(mRes.getColor(R.color.ItemBackgroundColor));
        btnDescription.setTextColor(mRes.getColor(R.color.DictForegroundColor));
        btnRecord.setBackgroundColor(mRes.getColor(R.color.back2));
        btnRecord.setTextColor(mRes.getColor(R.color.DictSubtleDarkColor));
        ll_record.setVisibility(View.GONE);
        ll_description.setVisibility(View.VISIBLE);
    }

    private void ActiveRecordStyle()
    {
        btnRecord.setBackgroundColor(mRes.getColor(R.color.ItemBackgroundColor));
        btnRecord.setTextColor(mRes.getColor(R.color.DictForegroundColor));
        btnDescription.setBackgroundColor(mRes.getColor(R.color.back2));
        btnDescription.setTextColor(mRes.getColor(R.color.DictSubtleDarkColor));
        ll_record.setVisibility(View.VISIBLE);
        ll_description.setVisibility(View.GONE);
    }
    /**
     * Rolls the quota over once per calendar day: e.g. a last play date equal to yesterday adds
     * one to the streak, an older date resets it, and either way today is stored and the daily
     * chances are reset.
     */
    private void getStatisticInfo()
    {
        // On a second launch the same day the dates match and nothing changes, so the streak and
        // used chances carry over.
        if(!TimeUtility.getCurDate().equals(mProxy.mPlayQuota.getLastPlayDate()))
        {
            if(TimeUtility.getLastDate().equals(mProxy.mPlayQuota.getLastPlayDate()))
                mProxy.mPlayQuota.addOneContinuouslyPlayDay();
            else
                mProxy.mPlayQuota.resetContinouslyPlayDay();
            mProxy.mPlayQuota.setLastPlayDate(TimeUtility.getCurDate());
            mProxy.mPlayQuota.resetPlayQuota();
        }
    }


    private void doShare() {
        String shareText = getShareTotalScoreReady();
        SharingUtil.doShare(this, shareText);
        // A chance is added as soon as the share is started here; this code does not check how the
        // share ends.
        mProxy.mPlayQuota.addOnePlayQuota();
    }


    private void doGeneralShare() {
        String shareText = mRes.getString(R.string.ShareAppTextWC);
        SharingUtil.doShare(this, shareText);
        mProxy.mPlayQuota.addOnePlayQuota();
    }

    /**
     * Builds the share text from the same totals as the status line, with the same guard against
     * zero questions; e.g. 3 correct of 7 gives 300 / 7 = 42%.
     */
    private String getShareTotalScoreReady() {
        String OverallRecordShareText = "一望二三里，烟村四五家，做题六七套，全国排第八。"
                + "我连续"
                + mProxy.mPlayQuota.getContinouslyPlayDay()
                + "天练习@必应词典 #单词挑战#，共做对题目"
                + mProxy.mPlayQuota.getTotalCorrectQuestions()
                + "道，正确率"
                + (mProxy.mPlayQuota.getTotalQuestions() == 0 ? 0 : mProxy.mPlayQuota.getTotalCorrectQuestions()
                * 100
                / mProxy.mPlayQuota.getTotalQuestions()) + "%。你能比得过我么？";

        return OverallRecordShareText;
    }

    /**
     * Shown when the quota refuses play; the positive button only closes the dialog, while the
     * negative one shares the app and so adds a chance.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("获得更多挑战机会");
        builder.setIcon(R.drawable.icon_gray);
        builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！" +
                "(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        builder.setNegativeButton("现在分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doGeneralShare();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * A non-null level starts that level straight away; a null level, from a record whose name
     * nameTransform did not know, opens level selection.
     */
    private void showStartAlertDialog(final String level) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.icon_gray);
        builder.setTitle("开始新挑战？");
        builder.setPositiveButton("立即开始",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (level != null) {
                            directStartChallenge(level);
                        } else {
                            startNewChallenge();
                        }
                    }
                });
        builder.setNegativeButton("稍后再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quota changes from shares and the daily reset are written out here and in onPause.
        mProxy.mPlayQuota.saveData();
    }

    private void initMenu() {
        // Inflated with no parent because the layout becomes the popup's content view, not part of
        // this activity's layout.
        LinearLayout menu_home = (LinearLayout) View.inflate(this, R.layout.menu_home, null);
        mPopupWindow = new PopupWindow(menu_home,(int)getResources().
                getDimension(evratix.wordlist.R.dimen.homepage_menu_width),LinearLayout.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A background drawable is set so that the outside-touch setting takes effect; the
        // transparent colour keeps the menu layout's own look.
        mPopupWindow.setBackgroundDrawable(dw);

        // update
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        // Focus lets the popup's content receive key events, which the key listener below needs to
        // close it with menu or back.
        mPopupWindow.setFocusable(true);

        menu_home.setFocusableInTouchMode(true);
        menu_home.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only key-down events are handled, so one press dismisses the menu once and
                    // the matching key-up is not consumed here.
                    if (( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK )
                            && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // HomeMenu receives both the content view and the window, so it can show and dismiss the
        // same popup that this activity toggles.
        homeMenu = new HomeMenu(WordchallengeHomeActivity.this,menu_home, mPopupWindow);

        btn_More = (ImageButton)findViewById(R.id.wordcl_btn_more);
        btn_More.setVisibility(View.VISIBLE);
        btn_More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button toggles the popup: a press while it shows closes it, otherwise
                // it opens anchored to the button.
                if(mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                else {
                    homeMenu.showPopUpWindow(v);
                }
            }
        });
    }
    /**
     * Maps a displayed level name to its level key through two parallel arrays; e.g. the third
     * display entry maps to CET4, and a name in neither list gives null.
     */
    private String nameTransform(String name){
        String[] challengeLevel = {"英语达人","考研","CET4","CET6","高考"};
        String[] currentChallengeLevel = {"英语达人","考研词汇","四级词汇","六级词汇","高考"};
        // The bound of 5 matches the length of both arrays; adding a level means growing both
        // arrays and this bound together.
        for(int i=0;i<5;i++){
            if(currentChallengeLevel[i].equals(name)){
                return challengeLevel[i];
            }
        }
        return null;
    }
}
