/*
 * Shows the result screen after a spoken-English round, using the shared WordChallengeProxy for
 * score, question pool, history and quota data. On first creation it submits the exam result,
 * shows the score and ranked word list, and asks RankingData for a rank. When the rank arrives,
 * the callback fills the share description and, again only on first creation, records history and
 * total counts. The share buttons post that description and add a play quota, and onDestroy saves
 * quota data. mRestored keeps these one-time side effects from repeating when the activity is
 * recreated from saved state.
 */
package evratix.android.oralenglish.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.personalization.LanguageSetting;
import evratix.android.utility.ComponentCommunicationUtility;
import evratix.android.utility.SharingUtil;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.adapter.OERoundFinishWordListAdapter;
import evratix.android.wordchallenge.data.Rank;
import evratix.android.wordchallenge.data.RankingData;
import evratix.android.wordchallenge.data.Record;
import evratix.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.wordlist.WordListProxy;

import valnevia.android.instrumentation.LoggerWithQuasar;

import java.util.ArrayList;
import java.util.Map;

public class RoundFinishActivity extends Activity {

	private ImageButton iv_share = null;
	private Button iv_refresh = null;
	private Button btn_redo = null;
	private Button btn_challengeAgain = null;
	private Button btn_shareScore = null;
	private TextView tv_roundDescription = null;
	private TextView tv_score = null;
	private ListView mQuestionListView = null;

	/**
	 * Rank level from the ranking callback. It stays 0 until the callback arrives, then serves as
	 * the percentage in the description and is stored in the history record.
	 */
	private int mCurrentRoundRank = 0;

	private WordChallengeProxy mProxy = null;
	private WordListProxy mWordlistProxy = null;
	private Activity mCurrentActivity = null;
	private Context mContext = null;
	/**
	 * True when recreated from saved state; it gates sending the result and recording history and
	 * totals so each happens once per round.
	 */
	private boolean mRestored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oe_round_finish);

		mCurrentActivity = this;
		mRestored = savedInstanceState != null;
		LanguageSetting.initLanguage(this);

		// The order matters: initMembers sets mProxy, which initView reads for RedoMode, ranking
		// and the word list, and initEvents needs the views found by initView.
		initMembers();
		initView();
		initEvents();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
		LoggerWithQuasar.getInstance().addClickEvent("oralTestRoundFinish");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
	}

	private void initMembers() {
		mContext = this;

		mProxy = WordChallengeProxy.getInstance(this);
		// The result is sent on the first onCreate only (not on a recreation), before any view
		// reads the score or ranking.
		if (!mRestored) {
			mProxy.sendExamResult();
		}

		mWordlistProxy = WordListProxy.getInstance(this);
	}

	private void initView() {
		iv_share = (ImageButton) findViewById(R.id.btn_share);
		iv_share.setVisibility(View.GONE);

		iv_refresh = (Button) findViewById(R.id.iv_refresh);
		iv_refresh.setVisibility(View.GONE);

		btn_redo = (Button) findViewById(R.id.btn_restart);
		btn_challengeAgain = (Button) findViewById(R.id.btn_challengeAgain);
		btn_shareScore = (Button) findViewById(R.id.btn_shareScore);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_roundDescription = (TextView) findViewById(R.id.tv_roundDescription);

		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.actionbar_main);
		LinearLayout btn_back = (LinearLayout) actionBar.findViewById(R.id.main_topBarBackFrame);
		TextView tv_actionBarText = (TextView) findViewById(R.id.main_dictTextView);
		tv_actionBarText.setText("我爱说英语");
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentActivity.finish();
			}

		});

		// In redo mode the share-score row is hidden, so sharing and its quota reward are not
		// offered from it.
		if (mProxy.RedoMode == true) {
			RelativeLayout rl_shareScore = (RelativeLayout) findViewById(R.id.rl_shareScore);
			rl_shareScore.setVisibility(View.GONE);

			iv_share.setVisibility(View.GONE);
		}

		mQuestionListView = (ListView) findViewById(R.id.lv_wordlist);

		setRankingData();

		setRoundWordlist();
	}

	private void setRoundWordlist() {
		// Held final so the click listener maps a tapped position back to the same entry the
		// adapter shows.
		final ArrayList<Map.Entry<String, Integer>> questionsList = mProxy.getRankedOralEnglishWord();
		OERoundFinishWordListAdapter adapter = new OERoundFinishWordListAdapter(this, questionsList);
		mQuestionListView.setAdapter(adapter);

		mQuestionListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String headword = questionsList.get(position).getKey();

				ComponentCommunicationUtility componentCommunicationUtility = ComponentCommunicationUtility.getInstance();
				// Opening the word is left to whatever listener is registered; with none
				// registered, a tap does nothing.
				if (componentCommunicationUtility.onActivityLaunch != null)
					componentCommunicationUtility.onActivityLaunch.ActivityLaunchEvent(headword);
			}
		});
	}

	private void setRankingData() {
		// The rank arrives through a callback, possibly after this method returns, while the score
		// text below is set immediately.
		mProxy.mRankingData.getRankingData(mProxy.mCurrentQuestionPool.Name, mProxy.getOralEnglishScore(), new RankingData.RankingDataCallback() {
			@Override
			public void getRankingDataCompleted(Rank rank) {
				mCurrentRoundRank = rank.Level;
				// Rank text is expected as prefix###title. Only with exactly two parts is the
				// first used, so "A###B" gives the prefix "A", while plain "A" gives an empty
				// prefix.
				String[] strs = rank.Text.split("###");
				String headWords = "";

				if (strs.length == 2) {
					headWords = strs[0];
					String titleWords = strs[1];
				}

				// This description also becomes the share text. It is built from the prefix, the
				// rank level as a percentage, the score and the pool alias in parentheses.
				tv_roundDescription.setText(headWords + "我在@必应词典 #我爱说英语# 中战胜了全国" + rank.Level + "%的同学，分数为" + mProxy.getOralEnglishScore() + "分。("
						+ mProxy.mQuestionPools.getQuestionPoolAlias(mProxy.mCurrentQuestionPool.Name) + ")");

				// record the result
				if (!mRestored) {
					mProxy.mPlayHistory.addOERecord(new Record(mProxy.mQuestionPools.getQuestionPoolAlias(mProxy.mCurrentQuestionPool.Name), mProxy.getElipsedTime(),
							mCurrentRoundRank));

					// Totals are added only here, so they depend on the ranking callback firing.
					checkTotalStatus();
				}
			}
		});

		tv_score.setText(String.valueOf(mProxy.getOralEnglishScore()) + "分");
	}

	private void initEvents() {
		iv_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap shares and then adds one play quota, so repeated taps add repeatedly.
				doShare();

				// add play quota
				mProxy.mPlayQuota.addOnePlayQuota();
			}

		});

		iv_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}

		});

		btn_challengeAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		btn_shareScore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doShare();

				// add play quota
				mProxy.mPlayQuota.addOnePlayQuota();
			}

		});
	}

	@SuppressLint("NewApi")
	private void doShare() {
		// Shares whatever the description holds; before the ranking callback completes, that is
		// the layout's initial text.
		String shareText = (String) tv_roundDescription.getText().toString();
		SharingUtil.doShare(mCurrentActivity, shareText);
	}

	private void checkTotalStatus() {
		// Adds this round's correct count and question count to the running totals kept in
		// mPlayQuota.
		mProxy.mPlayQuota.addToTotalCorrectQuestions(mProxy.getCorrectQuestions());
		mProxy.mPlayQuota.addToTotalQuestions(mProxy.getQuestionList().size());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving here makes quota changes from sharing and from the totals persist once the screen
		// closes.
		mProxy.mPlayQuota.saveData();
	}

}
