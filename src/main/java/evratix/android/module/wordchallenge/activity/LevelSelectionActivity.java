/*
 * Shows the list of question pools a player can start a word-challenge round from. onCreate wires
 * the views, then loadPools asks the shared WordChallengeManager for pools, and its callback
 * rebuilds one inflated row per pool of type QPT_QuestionAndOptions, each showing the pool's alias
 * or name and its best score. Tapping a row checks the round quota, loads that pool's questions,
 * and starts the questions screen once they arrive, but only while this screen is in the
 * foreground. The tap handler and the callbacks share the loadingQuestions and resumed flags.
 */
package evratix.android.module.wordchallenge.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

public class LevelSelectionActivity extends BaseActivity {

	/* View */
	private LinearLayout poolContainer = null;
	/**
	 * Shared manager instance that holds the pool and question loaders, the round quota store and
	 * the score storage used below.
	 */
	private WordChallengeManager challenge = null;
	private ProgressBar actionBarProgress = null;
	private ProgressBar refreshProgress = null;
	private Button refreshButton = null;
	private LevelSelectionActivity selfActivity = null;
	/**
	 * Set while a tapped pool's questions are loading, so further taps are ignored until the quota
	 * check or the questions callback clears it.
	 */
	private boolean loadingQuestions = false;

	/* whether the activity is in the foreground */
	private boolean resumed = true;

	/* onCreate() */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_level_selection);
		LocaleHelper.applyLocale(this);
		selfActivity = this;
		initViews();
		initData();
	}

	private void initViews() {
		poolContainer = (LinearLayout) findViewById(R.id.ll_main);
		/* actionBar */
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.actionbar_main);
		TextView title = (TextView) actionBar
				.findViewById(R.id.tv_wordchallenge_title);
		actionBarProgress = (ProgressBar) actionBar
				.findViewById(R.id.pr_sl_refresh);
		refreshButton = (Button) actionBar.findViewById(R.id.iv_sl_refresh);

		refreshProgress = (ProgressBar) findViewById(R.id.pb_refresh);

		// The refresh button stays hidden and the spinner stays visible until the first pool
		// callback swaps them back.
		refreshButton.setVisibility(View.GONE);
		actionBarProgress.setVisibility(View.VISIBLE);

		RelativeLayout backFrame = (RelativeLayout) actionBar
				.findViewById(R.id.main_topBarBackFrame);
		backFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfActivity.finish();
			}
		});
	}

	private void initData() {
		/* loadQuestionPool and setOnClickListener */
		challenge = WordChallengeManager.getInstance(this);
		// This first load does not force a refresh; only the refresh button passes true.
		loadPools(false);
		loadingQuestions = false;
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshButton.setVisibility(View.GONE);
				actionBarProgress.setVisibility(View.VISIBLE);
				loadPools(true);
			}
		});
	}

	/**
	 * Every result that carries pools replaces the whole list, so repeated calls from initData,
	 * onResume and the refresh button just redraw it.
	 */
	private void loadPools(boolean refresh) {
		challenge
				.loadQuestionPool(refresh, new WordChallengeManager.QuestionPoolCallback() {
					
					@Override
					public void onQuestionPool(QuestionPool questionPool) {
						LayoutInflater mInflater = getLayoutInflater();
						// Whatever the outcome, the spinner is swapped back for the refresh
						// button, so another refresh stays possible.
						refreshButton.setVisibility(View.VISIBLE);
						actionBarProgress.setVisibility(View.GONE);

						// A null pool leaves the current rows untouched; only an empty one reports
						// an error.
						if (questionPool == null) { // no pool data received
						} else if (questionPool.entries.size() == 0) { // received but empty
							challenge
									.showError("Unable to get question pools.");
						} else {
							RelativeLayout poolItem;

							// Old rows are removed only after a non-empty pool has arrived, so a
							// failed refresh keeps the previous list on screen.
							poolContainer.removeAllViews();// clear list item
							for (final PoolEntry pool : questionPool.entries) {
								// Only pools of this type get a row; pools of any other type are
								// skipped without notice.
								if (pool.poolType
										.equalsIgnoreCase("QPT_QuestionAndOptions")) {
									poolItem = (RelativeLayout) mInflater.inflate(
											R.layout.level_seletion_item, null);
									// The tag carries the pool to the click handler, which reads
									// it back from the clicked view instead of from the loop
									// variable.
									poolItem.setTag(pool); // set a "Tag" to
															// relativeLayout
															// item
									TextView tv_level = (TextView) poolItem
											.findViewById(R.id.tv_poolName);
									// An empty alias falls back to the pool name; any non-empty
									// alias is shown as is.
									if ("".equals(pool.alias)) {
										tv_level.setText(pool.name);
									} else {
										tv_level.setText(pool.alias);
									}
									bindPoolItem(poolItem, pool.alias);// show points
																// and description

									poolContainer.addView(poolItem);
									poolItem.setClickable(true);
									poolItem.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(
												View v) {
											// Guards against a second tap starting a second load
											// while one is already running.
											if (loadingQuestions)
												return;
											loadingQuestions = true;

											// When no round is left, the share dialog is shown and
											// the guard is released so a later tap can try again.
											if (!challenge.dataStore.canPlayRound()) {
												showNoChallengeDialog();
												loadingQuestions = false;
												return;
											}
											
											PoolEntry pool = (PoolEntry) v
													.getTag();
											refreshProgress
													.setVisibility(View.VISIBLE);
											
											challenge
													.loadQuestions(
															new WordChallengeManager.QuestionsCallback() {
																@Override
																public void onQuestions(
																		QuestionsParser questions) {
																	// The guard is released as soon as any result
																	// arrives, including a null or empty one.
																	loadingQuestions = false;
																	
																	refreshProgress.setVisibility(View.GONE);
																	if (questions == null) {
																		// nothing received
																	} else if (questions.questions
																			.size() == 0) {
																		// received
																		// but
																		// empty
																		challenge
																				.showError("get questions error.");
																	} else {
																		// If the user left this screen while the questions
																		// were loading, the next screen is not opened.
																		if (!resumed)return;
																		Intent intent = new Intent(
																				"valnevia.android.action.WordChallenge.questions");
																		startActivity(intent);
																		UmengEvents
																				.logEvent(
																						"start",
																						LevelSelectionActivity.this,
																						UmengEvents.doWordChallengeFragment);
																		refreshProgress
																				.setVisibility(View.GONE);
																	}
																}
															},pool);
										
								}
							});
								}

							}
						}
					}
				});

	}

	/**
	 * Scores are looked up by the pool's alias, the key that a round's record is stored under, and
	 * shown as a percentage.
	 */
	private void bindPoolItem(RelativeLayout poolItem, String key) {
		TextView tv_description = (TextView) poolItem
				.findViewById(R.id.tv_description);
		int score = challenge.storage.getBestScore(key);
		tv_description.setText(challenge.storage.getMotivation(score));

		TextView tv_score = (TextView) poolItem.findViewById(R.id.tv_score);
		// A best score of 85 is shown as "85%"; the same number selects the motivation text set
		// above.
		tv_score.setText(String.valueOf(score) + "%");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the best scores shown include rounds finished in
		// the meantime.
		loadPools(false);// Refreshing view
		resumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	private void showNoChallengeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("获得更多挑战机会");
		builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
		// The positive button only dismisses the dialog.
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setNegativeButton("现在分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				shareApp();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Each share grants more round quota through the data store, whether or not the user completes
	 * the share.
	 */
	private void shareApp() {
		ShareHelper.shareText(this, this.getResources().getString(R.string.ShareAppTextWC));
		challenge.dataStore.increaseRoundQuota();
	}
	
}
