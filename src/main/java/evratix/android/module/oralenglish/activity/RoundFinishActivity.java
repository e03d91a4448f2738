/*
 * Shows the result of a finished oral-English round: the average score, a ranking sentence fetched
 * from RankingLoader, and the round's words, where tapping a word sends it to the registered
 * search listener. On first creation the exam result is submitted and, once the ranking arrives, a
 * history record and the correct and total question counts are added to the data store; an
 * instance recreated by the system skips both through the restored flag. The store is saved in
 * onDestroy. Both share buttons share the ranking sentence and raise the round quota.
 */
package evratix.android.module.oralenglish.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordchallenge.adapter.RoundFinishAdapter;
import evratix.android.module.wordchallenge.data.ChallengeHistoryItem;
import evratix.android.module.wordchallenge.data.ChallengeResult;
import evratix.android.module.wordchallenge.data.RankingLoader;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.utility.ListenerHub;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.widget.NotebookManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 成绩界面
 *
 */
public class RoundFinishActivity extends BaseActivity {
    private ImageButton shareButton = null;
    private Button refreshButton = null;
    private Button restartButton = null;
    private Button challengeAgainButton = null;
    private Button shareScoreButton = null;
    private TextView roundDescriptionView = null;
    private TextView scoreView = null;
    private ListView wordListView = null;

    private int winPercent = 0;
    private WordChallengeManager challengeManager = null;
    private NotebookManager statsManager = null;
    private Activity activity = null;
    private Context context = null;
    /**
     * True when onCreate received saved state, meaning the system recreated the activity; result
     * submission and record saving are skipped then.
     */
    private boolean restored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oe_round_finish);
        activity = this;
        restored = savedInstanceState != null;

        LocaleHelper.applyLocale(this);
        // initManagers must run first because initViews uses challengeManager to fetch the ranking
        // and list the words.
        initManagers();
        initViews();
        initListeners();
    }

    private void initManagers() {
        context = this;
        // The exam result is submitted on the first creation only, not when the system recreates
        // this activity.
        challengeManager = WordChallengeManager.getInstance(this);
        // 提交考试结果
        if (!restored) {
            challengeManager.submitExamResult();
        }
        statsManager = NotebookManager.getInstance(this);
    }

    private void initViews() {
        shareButton = (ImageButton) findViewById(R.id.btn_sl_share);
        shareButton.setVisibility(View.GONE);
        refreshButton = (Button) findViewById(R.id.iv_sl_refresh);
        refreshButton.setVisibility(View.GONE);
        restartButton = (Button) findViewById(R.id.btn_restart);
        challengeAgainButton = (Button) findViewById(R.id.btn_challengeAgain);
        shareScoreButton = (Button) findViewById(R.id.btn_shareScore);
        scoreView = (TextView) findViewById(R.id.tv_score);
        roundDescriptionView = (TextView) findViewById(R.id.tv_roundDescription);

        // 导航栏
        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar_main);

        // 返回
        ImageView backImageView = (ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back);

        TextView title = (TextView) findViewById(R.id.tv_wordchallenge_title);
        title.setText(getString(evratix.android.utility.R.string.oralenglish));
        // 点击返回键
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // While the manager is still loading, the share section and the share button are hidden.
        if (challengeManager.loading) {
            ((RelativeLayout) findViewById(R.id.rl_shareScore)).setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        wordListView = (ListView) findViewById(R.id.lv_wordlist);
        loadRanking();
        initWordList();
    }

    private void initWordList() {
        // The adapter and the click listener use this same list, so a row position indexes the
        // matching entry.
        final ArrayList<Map.Entry<String, Integer>> words = challengeManager.getRankedWords();
        RoundFinishAdapter adapter = new RoundFinishAdapter(this, words);
        wordListView.setAdapter(adapter);
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String word = words.get(position).getKey();
                ListenerHub hub = ListenerHub.getInstance();
                // A search starts only when some listener is registered on the hub.
                if (hub.searchListener != null) {
                    hub.searchListener.search(word, UmengEvents.wordChallengeAlt);
                }
            }
        });
    }

    private void loadRanking() {
        // The rank is requested with the pool name from settings and the average score; the
        // callback fills in the description.
        challengeManager.rankingLoader.fetchRank(challengeManager.settings.name, challengeManager.averageScore(), new RankingLoader.RankingCallback() {
            @Override
            public void onRank(ChallengeResult result) {
                winPercent = result.level;
                // The text is expected as two parts joined by ###, and only the first is used:
                // "Great###x" gives info1 "Great", while text with no ### or more than one leaves
                // info1 empty.
                String[] strings = result.text.split("###");
                String info1 = "";
                String info2 = "";
                if (strings.length == 2) {
                    info1 = strings[0];
                    info2 = strings[1];
                }

                // This sentence is also what shareResult shares, so before the rank arrives the
                // shared text is whatever the view held initially.
                roundDescriptionView.setText(info1 + "我在@必应词典 #我爱说英语# 中战胜了全国" + result.level + "%的同学，分数为" + challengeManager.averageScore() + "分。(" + challengeManager.poolCache.lookupAlias(challengeManager.settings.name) + ")");
                // 保存挑战记录
                if (!restored) {
                    challengeManager.storage.addOeRecord(new ChallengeHistoryItem(challengeManager.poolCache.lookupAlias(challengeManager.settings.name), challengeManager.getTimeUsed(), winPercent));
                    saveRound();
                }
            }
        });

        // The score is set at once, without waiting for the ranking callback.
        scoreView.setText(String.valueOf(challengeManager.averageScore()) + "分");
    }

    private void initListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
                // Each tap raises the quota again, one increase per share.
                challengeManager.dataStore.increaseRoundQuota();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        challengeAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Challenge again only closes this screen.
                finish();
            }
        });
        shareScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
                challengeManager.dataStore.increaseRoundQuota();
            }
        });

    }

    @SuppressLint("NewApi")
    private void shareResult() {
        ShareHelper.shareText(this,roundDescriptionView.getText().toString());
    }

    private void saveRound() {
        // Adds this round's correct count and total question count to the data store's counters,
        // which dataStore.save writes out in onDestroy.
        challengeManager.dataStore.addCorrectQuestions(challengeManager.countCorrect());
        challengeManager.dataStore.addTotalQuestions(challengeManager.getQuestions().size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving here persists the counts added by saveRound and any quota raised by sharing.
        challengeManager.dataStore.save();
    }
}
