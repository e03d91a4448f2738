/*
 * Shows the question pools a player can choose from and starts a challenge round for the chosen
 * pool. onCreate wires the action bar, then asks the shared WordChallengeProxy for pools. Its
 * callback rebuilds ll_main with one row for each pool of type QPT_QuestionAndOptions, and each
 * row is tagged with its QuestionPool. Tapping a row checks the play quota, fetches that pool's
 * questions through the proxy and opens the questions screen by intent action. The flags
 * inRetrievingQuestions and isStarting stop double taps and stop a launch after onPause.
 */
package evratix.android.wordchallenge.activity;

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

public class LevelSelectionActivity extends Activity {
	private LinearLayout ll_main = null;
	private WordChallengeProxy proxy = null;
	private ProgressBar pb_refresh = null;
	private ProgressBar pb_questions_loading = null;
	private Button iv_refresh = null;
	private LevelSelectionActivity mCurrentActivity = null;
	/**
	 * Set while a question fetch is running so that further row taps are ignored; it is cleared
	 * when the fetch callback runs or when the quota check fails.
	 */
	private boolean inRetrievingQuestions = false;
	
	/**
	 * True from onResume until onPause; the questions callback opens the next screen only while it
	 * is true, so a fetch that finishes after the user has left opens nothing.
	 */
	private boolean isStarting = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_selection);
        LanguageSetting.initLanguage(this);
        mCurrentActivity = this;
        InitView();
        InitMembers();
    }

    /**
	 * 初始化各个控件
	 */
    private void InitView() {
    	
    	ll_main = (LinearLayout)findViewById(R.id.ll_main);
    	
    	RelativeLayout actionBar = (RelativeLayout)findViewById(R.id.actionbar_main);
    	TextView view = ((TextView) actionBar.findViewById(R.id.main_dictTextView));
    	pb_refresh = (ProgressBar)actionBar.findViewById(R.id.pr_refresh);
    	iv_refresh = (Button) actionBar.findViewById(R.id.iv_refresh);
    	pb_questions_loading = (ProgressBar)findViewById(R.id.pb_refresh);
    	
    	// The refresh button stays hidden and the action bar spinner shows until the first pool
    	// callback swaps them back.
    	iv_refresh.setVisibility(View.GONE);
		pb_refresh.setVisibility(View.VISIBLE);
		
		LinearLayout btn_back = (LinearLayout)actionBar.findViewById(R.id.main_topBarBackFrame);
        btn_back.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0){
        		mCurrentActivity.finish();
        	}
        });
    }
    
    /**
     * 初始化类内成员
     */
    private void InitMembers(){
    	proxy = WordChallengeProxy.getInstance(this);
    	// Asks for pools without forcing a refresh; onResume makes the same call again right after
    	// onCreate.
    	getQuestionPoolList(false);
    	inRetrievingQuestions = false;
    	iv_refresh.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0){
        		iv_refresh.setVisibility(View.GONE);
        		pb_refresh.setVisibility(View.VISIBLE);
        		// Passes true so that the proxy is asked for a forced refresh rather than whatever
        		// it would reuse.
        		getQuestionPoolList(true);
        	}
        });
    }
    
    private void getQuestionPoolList(boolean forceRefresh){
    	proxy.getQuestionPools(forceRefresh,new WordChallengeProxy.QuestionPoolsCallback() {
			public void getQuestionPoolsCompleted(final QuestionPools obj) {
				LayoutInflater inflater = getLayoutInflater();
				// The spinner and button are swapped back on every completion, a null result
				// included, so the refresh control always becomes usable again.
				iv_refresh.setVisibility(View.VISIBLE);
        		pb_refresh.setVisibility(View.GONE);

				if (obj != null) {
					// An empty list only shows an error toast and leaves the rows already shown in
					// place.
					if (obj.mPoolList.size() == 0) {
						proxy.ToastUnknownError("Unable to get question pools.");
					} else {

						// Old rows are removed before rebuilding, so repeated loads from onResume
						// or refresh do not duplicate entries.
						ll_main.removeAllViews();
						for(QuestionPool pool: obj.mPoolList){
							// Pools of any other type get no row.
							if(pool.QPType.equalsIgnoreCase("QPT_QuestionAndOptions")){
								RelativeLayout rl_selection_item = (RelativeLayout)inflater.inflate(
									R.layout.level_seletion_item, null);
								
								// The pool is stored as the row's tag, and the click handler reads
								// it back through v.getTag().
								rl_selection_item.setTag(pool);
								TextView tv = (TextView)rl_selection_item.findViewById(R.id.tv_poolName);
								// The alias is shown unless it is exactly the empty string, in
								// which case the pool's Name is shown.
								if("".equals(pool.Alias)){
									tv.setText(pool.Name);
								}else{
									tv.setText(pool.Alias);
								}
								SetUserStatus(rl_selection_item, pool.Name);
								ll_main.addView(rl_selection_item);
								
								rl_selection_item.setClickable(true);
								rl_selection_item.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(inRetrievingQuestions) return;
										
										inRetrievingQuestions = true;
										
										// When the quota allows no more plays, a dialog offers
										// sharing to earn one, and the flag is cleared so the row
										// can be tapped again.
										if(!proxy.mPlayQuota.checkPlayable()) {
											showAlertDialog();
											inRetrievingQuestions = false;
											return;
										}
										QuestionPool selectedQuestionPool = (QuestionPool)v.getTag();
										pb_questions_loading.setVisibility(View.VISIBLE);
										proxy.getQuestions(new WordChallengeProxy.QuestionsCallback() {
											@Override
											public void getQuestionsCompleted(
													QuestionsResponse obj) {
												inRetrievingQuestions = false;
												pb_questions_loading.setVisibility(View.GONE);
												if (obj != null) {
													// A non-null but empty question list shows an error
													// toast and does not navigate.
													if (obj.QuestionList.size() == 0) {
														proxy.ToastUnknownError("get questions error.");
													} else {
														if(isStarting){
															// The questions screen is found by action string,
															// and no extras are attached to the intent.
															Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
															startActivity(intent);					
															pb_questions_loading.setVisibility(View.GONE);
														}
																			
													}
												}
											}
										}, selectedQuestionPool);
									}
								});
							}
						}					
					}
				}
			} 
		});
    }
    
    /**
     * Fills a row from the player's best rank for the pool, looked up by Name rather than Alias;
     * the description comes from getRankText, and a rank of 85 shows as "85%".
     */
    private void SetUserStatus(RelativeLayout rl_selection_item, String poolName){
    	TextView tv_description = (TextView)rl_selection_item.findViewById(R.id.tv_description);
    	int rank = proxy.mPlayHistory.getMaxRank(poolName);
    	String descText = proxy.mPlayHistory.getRankText(rank);
    	tv_description.setText(descText);
    	TextView tv_score = (TextView)rl_selection_item.findViewById(R.id.tv_score);
    	tv_score.setText(String.valueOf(rank) + "%");
    }

	@Override
	protected void onResume() {
		super.onResume();
		getQuestionPoolList(false);
		isStarting = true;
	}

	@Override
	public void onPause(){
		super.onPause();
		isStarting = false;
	}
	
	/**
	 * Shown when the quota is used up; the positive button only closes the dialog, and the
	 * negative button shares the app.
	 */
	private void showAlertDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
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

		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void doGeneralShare() {
		String shareText = getResources().getString(R.string.ShareAppTextWC);
		SharingUtil.doShare(this, shareText);
		// One play is added as soon as the share is launched; nothing here checks whether the
		// share was completed.
		proxy.mPlayQuota.addOnePlayQuota();
	}
}
