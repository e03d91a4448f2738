/*
 * Lists the question pools fetched through the shared WordChallengeProxy, one inflated row per
 * pool, each showing the user's best rank as a percentage with its rank text. Tapping a row first
 * checks the daily play quota. If none is left, a dialog offers sharing, which adds one play.
 * Otherwise the pool's questions are requested, and a non-empty reply starts the questions screen
 * by its action string. inRetrievingQuestions blocks overlapping requests, and isStarting (set in
 * onResume, cleared in onPause) stops a launch when the reply arrives after the activity has gone
 * to the background.
 */
package valnevia.android.wordchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import valnevia.android.wordchallenge.data.QuestionPool;
import valnevia.android.wordchallenge.data.QuestionPools;
import valnevia.android.wordchallenge.data.QuestionsResponse;
import valnevia.android.wordchallenge.data.WordChallengeProxy;
import valnevia.android.wordchallenge.data.WordChallengeProxy.QuestionPoolsCallback;
import valnevia.android.wordchallenge.data.WordChallengeProxy.QuestionsCallback;
import valnevia.android.wordchallenge.util.SharingUtil;
import valnevia.android.wordchallenge.util.TextResources;

public class LevelSelectionActivity extends Activity {
	
	private LinearLayout ll_main = null;
	private WordChallengeProxy proxy = null;
	
	private ProgressBar pb_refresh = null;
	private ProgressBar pb_questions_loading = null;
	private Button iv_refresh = null;
	
	/**
	 * Points to this activity so the back button's listener can finish it.
	 */
	private LevelSelectionActivity mCurrentActivity = null;
	/**
	 * True from a row tap until the questions callback runs, so further taps are ignored while a
	 * request is pending.
	 */
	private boolean inRetrievingQuestions = false;
	/**
	 * True only between onResume and onPause; the questions callback checks it before starting the
	 * next screen.
	 */
	private boolean isStarting = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_selection);
		
		mCurrentActivity = this;

		InitView();
        InitMembers();
	}
	
	private void InitView()
    {
        ll_main = (LinearLayout)findViewById(R.id.ll_main);
        RelativeLayout actionBar = (RelativeLayout)findViewById(R.id.actionbar_main);
        TextView view = (TextView)actionBar.findViewById(R.id.main_dictTextView);
        pb_refresh = (ProgressBar)actionBar.findViewById(R.id.pr_refresh);
        iv_refresh = (Button)actionBar.findViewById(R.id.iv_refresh);
        pb_questions_loading = (ProgressBar)findViewById(R.id.pb_refresh);
        // The refresh button stays hidden behind the spinner until the first pool load reports
        // back.
        iv_refresh.setVisibility(View.GONE);
        pb_refresh.setVisibility(View.VISIBLE);
        Button btn_back = (Button)actionBar.findViewById(R.id.main_homePageBtn);
        btn_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_back_level_icon));
        btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 mCurrentActivity.finish();
			}
		});        
    }
	
	private void InitMembers()
	{
		this.proxy = WordChallengeProxy.getInstance(this);
		
		// onResume runs right after onCreate and requests the list again with the same non-forced
		// flag.
		getQuestionPoolList(false);
		
		this.inRetrievingQuestions = false;
		
		iv_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

					// Swap the button for the spinner so a second refresh can't be tapped until
					// the callback restores it.
					iv_refresh.setVisibility(View.GONE);
					pb_refresh.setVisibility(View.VISIBLE);
					
                    getQuestionPoolList(true);
			}
		});
	}
	
	/**
	 * The callback rebuilds ll_main from scratch, so this is safe to call from onCreate, onResume
	 * and the refresh button alike.
	 */
	private void getQuestionPoolList(boolean forceRefresh)
	{
		proxy.getQuestionPools(forceRefresh, new QuestionPoolsCallback() {
			
			@Override
			public void getQuestionPoolsCompleted(QuestionPools pools) {
				LayoutInflater inflater = getLayoutInflater();
				
				// Restore the refresh button on every outcome, including a null or empty result,
				// or the user could not retry.
				iv_refresh.setVisibility(View.VISIBLE);
                pb_refresh.setVisibility(View.GONE);
                
				// A null result leaves the current rows in place, and an empty list only shows a
				// toast.
				if (pools != null)
				{
					if (pools.mPoolList.size() == 0)
					{
						proxy.ToastUnknownError("Unable to get question pools.");
					}
					else
					{
						// Clear the old rows first so repeated loads don't stack duplicate rows.
						ll_main.removeAllViews();
						for (QuestionPool pool : pools.mPoolList)
						{
							RelativeLayout rl_selection_item = (RelativeLayout)inflater.inflate(R.layout.level_seletion_item, null);
							// The tag carries the pool, so the click listener can recover it from
							// the clicked view alone.
							rl_selection_item.setTag(pool);
							// Set pool name text
							TextView tv = (TextView)rl_selection_item.findViewById(R.id.tv_poolName);
							// An empty Alias falls back to Name; any other Alias is shown as is.
							if ("".equals(pool.Alias))
								tv.setText(pool.Name);
							else
							    tv.setText(pool.Alias);
							// Set user grade and description
							SetUserStatus(rl_selection_item, pool.Name);
							
							ll_main.addView(rl_selection_item);
							
							// Set pool item click listener
							rl_selection_item.setClickable(true);
							rl_selection_item.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (inRetrievingQuestions == false)
									{
										inRetrievingQuestions = true;
										
										// When the quota is used up, the flag is cleared at once
										// so a later tap can try again.
										if (!proxy.mPlayQuota.checkPlayable())
										{
											showAlertDialog();
											inRetrievingQuestions = false;
										}
										else
										{
											RelativeLayout rlv = (RelativeLayout)v;
											QuestionPool pool = (QuestionPool)rlv.getTag();
											// The pool's Name, not its Alias, identifies it to the
											// proxy.
											String selectedQuestionPool = pool.Name;

											//open word challenge page
											pb_questions_loading.setVisibility(View.VISIBLE);
											proxy.getQuestions(new QuestionsCallback() {
												
												@Override
												public void getQuestionsCompleted(
														QuestionsResponse response) {
													// Cleared before checking the response, so a null or
													// empty reply doesn't lock out further taps.
													inRetrievingQuestions = false;
													pb_questions_loading.setVisibility(View.GONE);
													if (response != null)
													{
														if (response.QuestionList.size() == 0)
														{
															proxy.ToastUnknownError("get questions error.");
														}
														else
														{
															// If the activity was paused before the reply
															// arrived, nothing is launched and the row must be
															// tapped again.
															if (isStarting)
															{
																Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
																startActivity(intent);
																pb_questions_loading.setVisibility(View.GONE);
															}
														}
													}
												}
											}, selectedQuestionPool);
									     }
									}
								}
							});
						}

					}
				}
			}
		});
	}
	
	/**
	 * Fills a row from play history: a max rank of 80, for example, shows "80%" beside the text
	 * getRankText gives for 80.
	 */
	private void SetUserStatus(RelativeLayout rl_selection_item, String poolName)
	{
		TextView tv_description = (TextView)rl_selection_item.findViewById(R.id.tv_description);
		int rank = this.proxy.mPlayHistory.getMaxRank(poolName);
		String descText = this.proxy.mPlayHistory.getRankText(rank);
		tv_description.setText(descText);
		TextView tv_score = (TextView)rl_selection_item.findViewById(R.id.tv_score);
		tv_score.setText(String.valueOf(rank) + "%");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
        getQuestionPoolList(false);
        // Re-enable launching after the list request is made.
        isStarting = true;
	}
	
	@Override
	public void onPause()
	{
	   super.onPause();
	   // Any questions reply that arrives while paused is dropped by the isStarting check.
	   isStarting = false;
	}
	
	private void showAlertDialog()
	{
		Builder builder = new Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("获得更多挑战机会");
		builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
		builder.setPositiveButton(
				"我知道了", 
				new DialogInterface.OnClickListener() {
					// The positive button only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
		});
		builder.setNegativeButton(
				"现在分享", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doGeneralShare();
					}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void doGeneralShare()
	{
		String shareText = TextResources.ShareAppText;
		SharingUtil.doShare(this, shareText);
		
		// One play is added as soon as doShare returns; nothing here checks whether a share
		// actually happened.
		proxy.mPlayQuota.addOnePlayQuota();
	}

}
