/*
 * Lists the oral-English question pools as tappable rows. Once a row is picked and the play quota
 * allows, it fetches that pool's questions and opens the question screen. The pool list is
 * requested through the shared WordChallengeProxy from onCreate and again on every onResume, and
 * the refresh button forces a server reload; each completed response rebuilds the rows. The
 * inRetrievingQuestions flag allows only one question request at a time. The isStarting flag, kept
 * by onResume and onPause, stops a late response from opening the next screen while this one is in
 * the background.
 */
package evratix.android.oralenglish.activity;

import android.app.Activity;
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

import evratix.android.personalization.LanguageSetting;
import evratix.android.utility.SharingUtil;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.data.QuestionPool;
import evratix.android.wordchallenge.data.QuestionPools;
import evratix.android.wordchallenge.data.QuestionsResponse;
import evratix.android.wordchallenge.data.WordChallengeProxy;

public class LevelSelectionActivity extends Activity{

	private LinearLayout ll_main = null;
	private WordChallengeProxy proxy = null;
	private ProgressBar pb_refresh = null;
	private ProgressBar pb_questions_loading = null;
	private Button iv_refresh = null;
	private LevelSelectionActivity mCurrentActivity = null;
	/**
	 * 是否正在从服务器获取问题列表
	 */
	private boolean inRetrievingQuestions = false;
	/**
	 * 页面是否处于前台
	 */
	private boolean isStarting = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_sl_selection);
		
		LanguageSetting.initLanguage(this);
		mCurrentActivity = this;
		InitView();
		InitMembers();
	}
	
	private void InitView(){
		ll_main = (LinearLayout)findViewById(R.id.ll_sl_main);
		RelativeLayout actionBar = (RelativeLayout)findViewById(R.id.actionbar_main);
		actionBar.findViewById(R.id.main_sl_dictTextView);
		pb_refresh = (ProgressBar)actionBar.findViewById(R.id.pr_sl_refresh);
		iv_refresh = (Button)actionBar.findViewById(R.id.iv_sl_refresh);
		pb_questions_loading = (ProgressBar)findViewById(R.id.pb_sl_refresh);
		
		// The refresh button stays hidden and the spinner shown until the first pool-list callback
		// swaps them back at the start of getQuestionPoolsCompleted.
		iv_refresh.setVisibility(View.GONE);
		pb_refresh.setVisibility(View.VISIBLE);
		
		LinearLayout btn_back = (LinearLayout)actionBar.findViewById(R.id.main_sl_topBarBackFrame);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mCurrentActivity.finish();
			}
		});
	}
	
	private void InitMembers(){
		proxy = WordChallengeProxy.getInstance(this);
		getQuestionPoolList(false);
		inRetrievingQuestions = false;
		
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv_refresh.setVisibility(View.GONE);
				pb_refresh.setVisibility(View.VISIBLE);
				getQuestionPoolList(true);
			}
		});
	}
	
	 /**
	  * Asks the proxy for the pool list, using cached data unless forceRefresh is true. On
	  * completion it restores the refresh button, then either toasts on an empty list or replaces
	  * every row in ll_main with one row per pool whose QPType matches the oral-English type,
	  * ignoring case. A null response only restores the button and leaves the existing rows as
	  * they were.
	  */
	 private void getQuestionPoolList(boolean forceRefresh){
	        proxy.getQuestionPools(forceRefresh, new WordChallengeProxy.QuestionPoolsCallback() {
				
				@Override
				public void getQuestionPoolsCompleted(QuestionPools mQuestionPool) {
					LayoutInflater inflater = getLayoutInflater();
					iv_refresh.setVisibility(View.VISIBLE);
					pb_refresh.setVisibility(View.GONE);
						
						if (mQuestionPool != null) {
							if (mQuestionPool.mPoolList.size() == 0) {
								proxy.ToastUnknownError("Unable to get question pools.");
								return;
							}else{
								ll_main.removeAllViews();
								for (QuestionPool pool : mQuestionPool.mPoolList) {
									if(!pool.QPType.equalsIgnoreCase("QPT_OralEnglish")){
										continue;
									}
							
									// Each row keeps its QuestionPool in its tag, so the click
									// listener can recover which pool was tapped from the clicked
									// view alone.
									RelativeLayout rl_selection_item = (RelativeLayout)inflater.inflate(R.layout.level_sl_seletion_item, null);
									rl_selection_item.setTag(pool);//将pool存入tag
									TextView tv = (TextView)rl_selection_item.findViewById(R.id.tv_sl_poolName);
									// Only an empty Alias falls back to Name for the label; any
									// other Alias is shown as is.
									if("".equals(pool.Alias)){
										tv.setText(pool.Name);
									}else {
										tv.setText(pool.Alias);
									}
									
									// The Alias, not the Name, is the key used to look up the best
									// rank in the play history.
									SetUserStatus(rl_selection_item,pool.Alias);
									ll_main.addView(rl_selection_item);
									
									rl_selection_item.setClickable(true);
									rl_selection_item.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Taps while a request is in flight are ignored. The
											// flag is cleared when the quota check fails, or when
											// the questions callback runs, whatever the response.
											if(!inRetrievingQuestions){
												inRetrievingQuestions = true;
												if(!proxy.mPlayQuota.checkPlayable()){
													showAlertDialog();
													inRetrievingQuestions = false;
												}else {
													QuestionPool selectedQuestionPool = (QuestionPool) ((RelativeLayout)view).getTag();
													// The filter above matched the type ignoring case,
													// so the exact spelling is written back before the
													// pool is sent with the question request.
													selectedQuestionPool.QPType = "QPT_OralEnglish";
													pb_questions_loading.setVisibility(View.VISIBLE);
													proxy.getQuestions(new WordChallengeProxy.QuestionsCallback() {
														
														@Override
														public void getQuestionsCompleted(QuestionsResponse questionsResponse){
															inRetrievingQuestions = false;
															pb_questions_loading.setVisibility(View.GONE);
															if(questionsResponse != null) {
																if (questionsResponse.QuestionList.size() == 0){
																	proxy.ToastUnknownError("get questions error.");
																	return;
																}else{
																	// isStarting is set false in onPause, so a response
																	// that arrives after the user has left this screen
																	// does not start the question activity.
																	if(isStarting){
																		Intent intent = new Intent("valnevia.android.action.spockenlanguage.questions");
																		startActivity(intent);
																		pb_questions_loading.setVisibility(View.GONE);
																	}													
																}
															}
															
														}
													},selectedQuestionPool);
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
	  * Fills a row's description and score from the highest oral-English rank stored for the pool.
	  * For example, a rank of 75 shows the rank text for 75 and the score label "75%".
	  */
	 private void SetUserStatus(RelativeLayout rl_selection_item, String poolName){
			
			TextView tv_description = (TextView)rl_selection_item.findViewById(R.id.tv_sl_description);
			
			int rank = proxy.mPlayHistory.getMaxOERank(poolName);
			String descText = proxy.mPlayHistory.getRankText(rank);
			tv_description.setText(descText);
			
			TextView tv_score = (TextView)rl_selection_item.findViewById(R.id.tv_sl_score);
			tv_score.setText(String.valueOf(rank)+"%");		
	    }
	 
	 @Override
	 protected void onResume() {
		super.onResume();
		 // Reloads the list without forcing the server each time the screen comes back, so the
		 // rank shown in each row reflects play done in the question screen.
		 getQuestionPoolList(false);
		 isStarting = true;
	}
		
		@Override
		protected void onPause() {
			super.onPause();
            isStarting = false;
		}

		/**
	     * 显示当前游戏次数用完的提示
	     */
	    private void showAlertDialog(){
	        // Shown when checkPlayable reports no plays left. The positive button only closes the
	        // dialog, and the negative one shares the app to earn another play.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(R.drawable.icon_gray);
	        builder.setTitle("获得更多挑战机会");
			builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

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
	    
	    private void doGeneralShare(){
			String shareText = getResources().getString(R.string.ShareAppTextSL);
	    	SharingUtil.doShare(this, shareText);
	    	// One extra play is added to the quota as soon as the share has been started.
	    	proxy.mPlayQuota.addOnePlayQuota();
	    }

}
