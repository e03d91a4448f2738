/*
 * Shows the outcome of a finished word-challenge round: the score percentile, a shareable summary
 * text and the round's word list. onCreate submits the round through WordChallengeManager, then
 * requestResult fetches the player's rank, and its callback fills the texts, stores a history
 * entry and adds the round's counts to the data store. The restored flag, set when the system
 * recreates the screen, keeps submission, history and counts from being recorded twice. Buttons
 * reopen the questions screen for a replay or an answer review, leave, or share; sharing raises
 * the round quota, and onDestroy saves the data store.
 */
package evratix.android.module.wordchallenge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import evratix.android.module.wordchallenge.adapter.WordRoundFinishAdapter;
import evratix.android.module.wordchallenge.badge.MedalImages;
import evratix.android.module.wordchallenge.data.ChallengeHistoryItem;
import evratix.android.module.wordchallenge.data.ChallengeResult;
import evratix.android.module.wordchallenge.data.QuestionItem;
import evratix.android.module.wordchallenge.data.RankingLoader;
import evratix.android.module.wordchallenge.data.WordChallengeManager;
import evratix.android.utility.ListenerHub;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.widget.NotebookManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RoundFinishActivity extends BaseActivity{

	/* Parent */
	private ImageButton shareButton = null;
	private Button refreshButton = null;
	private Button restartButton = null;
	private Button checkAnswerButton = null;
	private Button challengeAgainButton = null;
	private Button shareScoreButton = null;
	private TextView descriptionText = null;
	private TextView scoreText = null;
	private ListView wordListView = null;
	
	/**
	 * Percentile from the rank callback; it stays 0 until that callback runs, and it selects the
	 * medal image when sharing.
	 */
	private int percent = 0;

	private WordChallengeManager challenge = null;
	private NotebookManager settings = null;
	private Activity activity = null;
	private Context context = null;
	/**
	 * True when onCreate received saved state, meaning the system recreated this screen.
	 */
	private boolean restored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_round_finish);
		activity = this;
		restored = savedInstanceState != null;
		LocaleHelper.applyLocale(this);

		initFields();// initialize fields
		initViews();// initialize view
		bindListeners();
	}

	private void initFields() {
		context = this;
		challenge = WordChallengeManager.getInstance(this);
		// A screen recreated by the system (e.g. on rotation) doesn't submit or record the round again.
		if (!restored) {
			challenge.submitExamResult();
		}
		settings = NotebookManager.getInstance(this);
	}

	/* find and set up views */
	private void initViews() {

		/* parent Content View */
		shareButton = (ImageButton) findViewById(R.id.btn_sl_share);
		shareButton.setVisibility(View.GONE);
		refreshButton = (Button) findViewById(R.id.iv_sl_refresh);
		refreshButton.setVisibility(View.GONE);
		restartButton = (Button) findViewById(R.id.btn_restart);
		checkAnswerButton = (Button) findViewById(R.id.btn_checkAnswer);
		challengeAgainButton = (Button) findViewById(R.id.btn_challengeAgain);
		shareScoreButton = (Button) findViewById(R.id.btn_shareScore);
		scoreText = (TextView) findViewById(R.id.tv_score);
		descriptionText = (TextView) findViewById(R.id.tv_roundDescription);

		 RelativeLayout actionbar = (RelativeLayout)findViewById(R.id.actionbar_main);
		ImageView iv = (ImageView) ViewUtils.findActivityView(this,
		 R.id.iv_navi_back);
		 TextView tv = (TextView) findViewById(R.id.tv_wordchallenge_title);
		 tv.setText(getString(evratix.android.utility.R.string.wordchallenge));
		 iv.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 activity.finish();
		 }
		 });

		/* word list content */
		wordListView = (ListView) findViewById(R.id.lv_wordlist);
		// The rank request starts before the word list is filled; the list reads
		// challenge.questions directly and does not wait for the rank.
		requestResult();
		initWordList();
	}

	private void initWordList() {
		final ArrayList<QuestionItem> words = challenge.questions;
		WordRoundFinishAdapter adapter = new WordRoundFinishAdapter(this, words);// set
																		// listAdapter
		wordListView.setAdapter(adapter);
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				QuestionItem question = words.get(position);
				String word = question.getWordToAdd();
				// A question whose word to add is empty falls back to its headword.
				if ("".equals(word)) {
					word = question.getHeadword();
				}

				ListenerHub listenerHub = ListenerHub.getInstance();
				// A tap does nothing unless some search listener is registered.
				if (listenerHub.searchListener != null) {
					listenerHub.searchListener.search(word, UmengEvents.wordChallengeMain);
				}
			}
		});
	}

	private void requestResult() {
		this.challenge.rankingLoader.fetchRank(challenge.settings.name,
				challenge.calculateScore(), new RankingLoader.RankingCallback() {
					@Override
					public void onRank(ChallengeResult result) {
						percent = result.level;
						// The text is expected as front###back; "A###B" yields "A" and "B", while
						// any other number of parts leaves both empty around the sentence.
						String[] parts = result.text.split("###");
						String front = "";
						String back = "";
						if (parts.length == 2) {
							front = parts[0];
							back = parts[1];
						}

						// timeUsed is split into minutes and seconds, so 125 gives 2 and 5.
						descriptionText.setText(front + "我在@必应词典 #单词挑战# 中战胜了全国"
								+ result.level + "%的同学，用时"
								+ challenge.timeUsed / 60 + "分"
								+ challenge.timeUsed % 60 + "秒，答对"
								+ challenge.countCorrect()
								+ "题。" + back + "("
								+ challenge.poolCache.lookupAlias(challenge.settings.name)
								+ ")");
						// One history entry is stored per round, under the pool's alias.
						if (!restored) {
							challenge.storage.addUserRecord(new ChallengeHistoryItem(
									challenge.poolCache.lookupAlias(
											challenge.settings.name), challenge.getTimeUsed(),percent));
						}
						
						// The score text shows the same level as the description, so 73 appears as
						// "73%".
						scoreText.setText(String.valueOf(result.level) + "%");
						
					    // The correct and total question counts are added once per round, not
					    // again when the screen is recreated.
					    if (!restored) {
						    reportResult();
					    }
					}
				});
	}

	private void bindListeners() {
		/* parent bindListeners */
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBadge();
				// The quota grows on every tap, so each repeated share counts again.
				challenge.dataStore.increaseRoundQuota();
			}

		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the questions screen for a new round, sets the manager's loading flag,
				// then closes this screen.
				Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
				startActivity(intent);
				UmengEvents.logEvent("redo",RoundFinishActivity.this,UmengEvents.continueChallenge);
				challenge.loading=true;
				finish();
			}

		});
		checkAnswerButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
				startActivity(intent);
				UmengEvents.logEvent(null,RoundFinishActivity.this,UmengEvents.checkAnswer);
				// Sets submitted on the shared manager after starting the questions screen; this
				// screen stays on the back stack.
				challenge.submitted = true;
			}

		});
		challengeAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengEvents.logEvent(null,RoundFinishActivity.this,UmengEvents.againChallenge);
				// Only closes this screen, which returns the user to the screen beneath it.
				finish();
			}

		});
		shareScoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBadge();
				challenge.dataStore.increaseRoundQuota();
			}

		});
	}

	@SuppressLint("NewApi")
	private void shareBadge() {

		String text = descriptionText.getText().toString();

			Bitmap bmp = MedalImages.getBadge(this.percent, this.context);
			// The file name is always the same in the external cache directory, so each share
			// overwrites the previous badge.
			File file = new File(this.context.getExternalCacheDir(), "badge.png");

			// Write errors are only printed; the text is shared regardless.
			try {
				FileOutputStream ostream = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 75, ostream);
				ostream.flush();
				ostream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    ShareHelper.shareText(this, text);
	}

	/**
	 * Adds this round's correct answers and its total question count to the data store's counters.
	 */
	private void reportResult() {
		challenge.dataStore.addCorrectQuestions(challenge.countCorrect());
		challenge.dataStore.addTotalQuestions(challenge.getQuestions().size());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Persists the quota and counter changes made here once the screen is destroyed.
		challenge.dataStore.save();
	}
}
