/*
 * Shows the oral-English question pools as a tappable list and starts a question round for the
 * chosen pool. Pools come from WordChallengeManager.loadQuestionPool, whose callback rebuilds the
 * rows, keeping only the QPT_OralEnglish type and showing each pool's best stored score; the load
 * runs at creation, on every resume and from the refresh button. Tapping a row checks the round
 * quota, loads that pool's questions and opens the questions screen by intent action. Two flags
 * shared with the callbacks gate this: loading blocks repeat taps while questions load, and
 * resumed stops navigation once the activity is paused.
 */
package evratix.android.module.oralenglish.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordchallenge.data.PoolEntry;
import evratix.android.module.wordchallenge.data.QuestionPool;
import evratix.android.module.wordchallenge.data.QuestionsParser;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

/**
 * 等级选择界面
 *
 */
public class LevelSelectionActivity extends BaseActivity {
    private LinearLayout listLayout = null;
    private WordChallengeManager challengeManager = null;
    private ProgressBar refreshProgress = null;
    private ProgressBar contentProgress = null;
    private Button refreshButton = null;
    private LevelSelectionActivity activity = null;
    /**
     * True while a pool's questions are loading; set on tap and cleared when the questions arrive
     * or the quota check fails, so a second tap in between is ignored.
     */
    private boolean loading = false;
    /**
     * Cleared in onPause and set in onResume; a questions callback that arrives while this is
     * false does not open the questions screen.
     */
    private boolean resumed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_sl_selection);

        LocaleHelper.applyLocale(this);

        activity = this;
        initViews();
        initData();
    }


    private void initViews() {
        listLayout = (LinearLayout) findViewById(R.id.ll_sl_main);

        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar_main);
        refreshProgress = (ProgressBar) actionbar.findViewById(R.id.pr_sl_refresh);
        refreshButton = (Button) actionbar.findViewById(R.id.iv_sl_refresh);

        contentProgress = (ProgressBar) findViewById(R.id.pb_sl_refresh);

        // The refresh button stays hidden, with the spinner in its place, until a pool callback
        // restores it.
        refreshButton.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);

        ImageView backImageView = (ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back);

        // 点击返回键
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    private void initData() {
        challengeManager = WordChallengeManager.getInstance(LevelSelectionActivity.this);

        // onResume, which follows onCreate, calls loadPools(false) again, so the first display
        // requests the pools twice.
        loadPools(false);
        loading = false;

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButton.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                // A refresh asks the manager with forRefresh true; the pool callback brings the
                // button back.
                loadPools(true);
                UmengEvents.logEvent(null, LevelSelectionActivity.this, UmengEvents.oralLevelRefresh);
            }
        });
    }

    private void loadPools(boolean forRefresh) {
        challengeManager.loadQuestionPool(forRefresh, new WordChallengeManager.QuestionPoolCallback() {
            @Override
            public void onQuestionPool(QuestionPool pools) {
                LayoutInflater factory = getLayoutInflater();
                // 恢复刷新按钮
                refreshButton.setVisibility(View.VISIBLE);
                refreshProgress.setVisibility(View.GONE);

                // The button is restored before this check, so a null result, which returns here
                // without any message, does not leave the spinner running.
                if (pools == null) {
                    return;
                }

                // An empty pool list reports an error through the manager and returns before
                // removeAllViews, so the rows already shown stay.
                if (pools.entries.size() == 0) {
                    challengeManager.showError("Unable to get question pools.");
                    return;
                }

                // Rows are rebuilt from scratch on every load, so resume and refresh do not stack
                // duplicate rows.
                listLayout.removeAllViews();
                for (final PoolEntry entry : pools.entries) {
                    // The type match ignores case; pools of any other type get no row.
                    if (!entry.poolType.equalsIgnoreCase("QPT_OralEnglish")) {
                        // 不显示
                        continue;
                    }

                    // 关卡布局
                    final RelativeLayout oneRLayout = (RelativeLayout) factory.inflate(R.layout.level_sl_seletion_item, null);
                    // The row click listener reads this entry back from the tag.
                    oneRLayout.setTag(entry); // 绑定pool实体

                    // 名称
                    TextView nameTv = (TextView) oneRLayout.findViewById(R.id.tv_sl_poolName);
                    // The label prefers the alias and falls back to the name only when the alias
                    // is the empty string.
                    if ("".equals(entry.alias)) {
                        nameTv.setText(entry.name);
                    } else {
                        nameTv.setText(entry.alias);
                    }

                    // 绑定关卡数据
                    bindPoolScore(oneRLayout, entry.alias);

                    listLayout.addView(oneRLayout);

                    oneRLayout.setClickable(true);
                    oneRLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loading) {
                                return;
                            }
                            loading = true;

                            // With no round left, the dialog offers sharing for more quota, and
                            // the flag is released so a later tap can retry.
                            if (!challengeManager.dataStore.canPlayRound()) {
                                showNoChallengeDialog();
                                loading = false;
                                return;
                            }

                            // The entry read back from the tag is the same object as the entry
                            // captured for this row.
                            PoolEntry pool = (PoolEntry) ((RelativeLayout) v).getTag();
                            // 为口语测试类型
                            pool.poolType = "QPT_OralEnglish";

                            // The pool's type was just set to the exact spelling QPT_OralEnglish,
                            // which the filter above matched only ignoring case; the pool is then
                            // passed to loadQuestions.
                            contentProgress.setVisibility(View.VISIBLE);
                            challengeManager.loadQuestions(new WordChallengeManager.QuestionsCallback() {
                                @Override
                                public void onQuestions(QuestionsParser questions) {
                                    // The flag and spinner are reset before any early return, so a
                                    // null or empty result leaves the list tappable again.
                                    loading = false;
                                    contentProgress.setVisibility(View.GONE);

                                    if (questions == null) {
                                        return;
                                    }
                                    // A null result returns silently; an empty question list
                                    // reports an error instead.
                                    if (questions.questions.size() == 0) {
                                        challengeManager.showError("get questions error.");
                                        return;
                                    }

                                    // If the user left this screen while the questions loaded, the
                                    // round is not started.
                                    if (!resumed) {
                                        return;
                                    }

                                    // The questions screen is resolved by this action string
                                    // rather than by class.
                                    Intent intent = new Intent("valnevia.android.action.spockenlanguage.questions");
                                    startActivity(intent);
                                    // The event id prefers the pool name and falls back to the
                                    // alias, the reverse of the row label's order.
                                    String strSid = entry.name;
                                    if (strSid.isEmpty()) {
                                        strSid = entry.alias;
                                    }
                                    UmengEvents.logEvent(strSid, LevelSelectionActivity.this, UmengEvents.oralLevelSelect);
                                    contentProgress.setVisibility(View.GONE);
                                }
                            }, pool);
                        }
                    });
                }
            }
        });
    }

    /**
     * 绑定关卡分数数据
     */
    private void bindPoolScore(RelativeLayout layout, String poolSid) {
        // 关卡描述
        TextView descTV = (TextView) layout.findViewById(R.id.tv_sl_description);
        // 关卡分数
        TextView scoreTV = (TextView) layout.findViewById(R.id.tv_sl_score);

        // 取出关卡分数
        int score = challengeManager.storage.getBestOeScore(poolSid);
        // The manager picks the motivation text from the score; the score itself shows as a
        // percentage, e.g. 85 is shown as 85%.
        descTV.setText(challengeManager.storage.getMotivation(score));
        scoreTV.setText(String.valueOf(score) + "%");
    }

    /**
     * 重写onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 重新加载关卡
        loadPools(false);
        // Pools reload on each return, so every row's best score is read from storage again.
        resumed = true;
    }

    /**
     * 重写onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 没有挑战机会对话框
     */
    private void showNoChallengeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_gray);
        builder.setTitle("获得更多挑战机会");
        builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
        // The positive button only dismisses the dialog.
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The negative button shares the app, which also raises the round quota.
        builder.setNegativeButton("现在分享", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            shareApp();
            }
        });
        builder.create().show();
    }

    /**
     * 分享功能
     */
    private void shareApp() {

        ShareHelper.shareText(this, getResources().getString(R.string.ShareAppTextSL));
        // The quota is raised right after ShareHelper.shareText returns; nothing here checks
        // whether a share was completed.
        challengeManager.dataStore.increaseRoundQuota();

    }
}
