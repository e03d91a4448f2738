/*
 * Shows the result screen after a challenge round: the ranking percentage, a summary sentence that
 * can be shared, and the words from the round. onCreate first records whether the activity is
 * being recreated. initMembers then sends the exam result through the shared WordChallengeProxy,
 * initView asks the proxy's ranking data for the rank and fills in the summary, and initEvents
 * wires the buttons. Work that must happen once per round is skipped when mRestored is true:
 * sending the result, adding a history record and updating the totals. The buttons reopen the
 * questions screen in redo or review mode through proxy flags, share the score or go back, and
 * onDestroy saves the quota data.
 */
package evratix.android.wordchallenge.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.personalization.LanguageSetting;
import evratix.android.utility.ComponentCommunicationUtility;
import evratix.android.utility.SharingUtil;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.adapter.RoundFinishWordListAdapter;
import evratix.android.wordchallenge.data.Question;
import evratix.android.wordchallenge.data.Rank;
import evratix.android.wordchallenge.data.RankingData;
import evratix.android.wordchallenge.data.Record;
import evratix.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.wordchallenge.utility.ShareImageChooser;
import evratix.android.wordlist.WordListProxy;

import valnevia.android.instrumentation.LoggerWithQuasar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RoundFinishActivity extends Activity {
	
	private ImageButton iv_share = null;
	private Button iv_refresh = null;
	private Button btn_redo = null;
	private Button btn_checkAnswers = null;
	private Button btn_challengeAgain = null;
	private Button btn_shareScore = null;
	private TextView tv_roundDescription = null;
	private TextView tv_score = null;
	private ListView mQuestionListView = null;
	
	/**
	 * The rank level from the ranking callback; it is 0 until the callback arrives, and doShare
	 * uses it to choose the badge image.
	 */
	private int mCurrentRoundRank = 0;
	
	private WordChallengeProxy mProxy = null;
	private WordListProxy mWordlistProxy = null;
	private Activity mCurrentActivity = null;
	private Context mContext = null;
	/**
	 * True when onCreate receives saved state, meaning the system has recreated this screen; it
	 * keeps once-per-round work from being repeated.
	 */
	private boolean mRestored = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_finish);
		
		mCurrentActivity = this;
		mRestored = savedInstanceState != null;
		LanguageSetting.initLanguage(this);
		// initMembers must run before initView, because initView reads mProxy.
		initMembers();
		initView();
		initEvents();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
		LoggerWithQuasar.getInstance().addClickEvent("wcTestRoundFinish");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
	}
	
	private void initMembers(){
		mContext = this;
		mProxy = WordChallengeProxy.getInstance(this);
		//在这里面把用户答题发送给服务器 (not again when the system recreates this screen)
		if (!mRestored) {
			mProxy.sendExamResult();
		}
		mWordlistProxy = WordListProxy.getInstance(this);
	}
	
	private void initView(){
		iv_share = (ImageButton)findViewById(R.id.btn_share);
		iv_share.setVisibility(View.GONE);
		iv_refresh = (Button)findViewById(R.id.iv_refresh);
		iv_refresh.setVisibility(View.GONE);
		btn_redo = (Button)findViewById(R.id.btn_restart);
		btn_checkAnswers = (Button)findViewById(R.id.btn_checkAnswer);
		btn_challengeAgain = (Button)findViewById(R.id.btn_challengeAgain);
		btn_shareScore = (Button)findViewById(R.id.btn_shareScore);
		tv_score = (TextView)findViewById(R.id.tv_score);
		tv_roundDescription = (TextView)findViewById(R.id.tv_roundDescription);
		
		RelativeLayout actionBar = (RelativeLayout)findViewById(R.id.actionbar_main);
        LinearLayout btn_back = (LinearLayout)actionBar.findViewById(R.id.main_topBarBackFrame);
        btn_back.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0){
        		mCurrentActivity.finish();
        	}
        });
        
        // In a redo round, score sharing is hidden.
        if(mProxy.RedoMode){
        	RelativeLayout rl_shareScore= (RelativeLayout)findViewById(R.id.rl_shareScore);
        	rl_shareScore.setVisibility(View.GONE);
        	iv_share.setVisibility(View.GONE);
        }
		
		mQuestionListView = (ListView)findViewById(R.id.lv_wordlist);
		setRankingData();
		setRoundWordlist();
	}
	
	private void setRoundWordlist(){
		// The adapter and the click handler share the proxy's current list, so a list position
		// maps directly to a question.
		final ArrayList<Question> questionsList = mProxy.mCurrentQuestionList;
		RoundFinishWordListAdapter adapter = new RoundFinishWordListAdapter(this, questionsList);
		mQuestionListView.setAdapter(adapter);
		
		mQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Question clickedQuestion = questionsList.get(position);
				String headword = clickedQuestion.getWordToAdd();
				// Falls back to the headword when the word to add is empty.
				if("".equals(headword)){
					headword = clickedQuestion.getHeadword();
				}
				
				ComponentCommunicationUtility componentCommunicationUtility = 
						ComponentCommunicationUtility.getInstance();
				
				// Nothing happens when no launch listener is registered on the shared utility.
				if (componentCommunicationUtility.onActivityLaunch != null) {
					componentCommunicationUtility.onActivityLaunch
							.ActivityLaunchEvent(headword);
				}
				}
		});
    }
	
	private void setRankingData(){
		mProxy.mRankingData.getRankingData(mProxy.mCurrentQuestionPool.Name, 
				mProxy.getScore(), new RankingData.RankingDataCallback(){
			@Override
			public void getRankingDataCompleted(final Rank rank) {
				mCurrentRoundRank = rank.Level;
				
				// rank.Text is split on "###": "A###B" gives prefix A and suffix B, and any other
				// number of parts leaves both empty.
				String[] strs = rank.Text.split("###");
				String prefix = "";
				String suffix = "";
				if(strs.length==2){
					prefix = strs[0];
					suffix = strs[1];
				}
				
				// The elapsed time is shown as its value divided by 60 and the remainder modulo
				// 60; with integer arithmetic, 135 shows as 2 minutes and 15 seconds.
				tv_roundDescription.setText(prefix + "我在@必应词典 #单词挑战# 中战胜了全国"
				        + rank.Level + "%的同学，用时" + mProxy.mRoundElipsedTime / 60 + "分"
				        + mProxy.mRoundElipsedTime % 60 + "秒，答对"
				        + mProxy.getCorrectQuestions() + "题。" + suffix+"("+
						mProxy.mQuestionPools.getQuestionPoolAlias(mProxy.mCurrentQuestionPool.Name)+")");
				
				if (!mRestored) {
					// The history record stores the pool's alias, the elapsed time and this
					// round's rank level.
					mProxy.mPlayHistory.addRecord(new Record(
							mProxy.mQuestionPools.getQuestionPoolAlias(mProxy.mCurrentQuestionPool.Name),
							mProxy.getElipsedTime(),
							mCurrentRoundRank));
				}
				
				// The rank level is shown as a percentage, so a level of 72 shows as "72%".
				tv_score.setText(String.valueOf(rank.Level)+"%");
				
				if (!mRestored) {
					checkTotalStatus();
				}
			}
		});
	}
	
	private void initEvents(){
		iv_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				doShare();
				mProxy.mPlayQuota.addOnePlayQuota();
			}
		});
		
		iv_refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		btn_redo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
				startActivity(intent); //把intent作为参数传递给startActivity
				// RedoMode is set right after startActivity and before this screen finishes.
				mProxy.RedoMode = true;
				finish();
			}
		});
		
		btn_checkAnswers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
				startActivity(intent); //把intent作为参数传递给startActivity
				// ReviewMode is set without finishing this screen, so going back from the review
				// returns here.
				mProxy.ReviewMode=true;
			}
		});
		
		btn_challengeAgain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Challenge again only closes this screen and returns to the one that started it.
				finish();
			}
		});
		
		btn_shareScore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				doShare();
				mProxy.mPlayQuota.addOnePlayQuota();
			}
		});
	}
	
	/**
	 * Writes the rank badge as badge.png in the external cache directory, replacing any earlier
	 * file, then shares it with the summary text. Write errors are only printed, and the share
	 * still goes ahead. The quality value 75 has no effect, because PNG is lossless.
	 */
	@SuppressLint("NewApi")
	private void doShare(){
		
		String shareText = tv_roundDescription.getText().toString();
		Bitmap shareImage = ShareImageChooser.getImage(mCurrentRoundRank, mContext);
		File file = new File(mContext.getExternalCacheDir(),"badge.png");
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			shareImage.compress(Bitmap.CompressFormat.PNG, 75, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		SharingUtil.doShare(mCurrentActivity, file, shareText);
	}
	
	/**
	 * Adds this round's correct and total question counts to the quota's running totals; it is
	 * called from the ranking callback only when the screen is not restored.
	 */
	private void checkTotalStatus(){
		mProxy.mPlayQuota.addToTotalCorrectQuestions(mProxy.
				getCorrectQuestions());
		mProxy.mPlayQuota.addToTotalQuestions(mProxy.
				getQuestionList().size());
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The quota changes made on this screen, the share bonus and the totals, are saved when
		// the screen is destroyed.
		mProxy.mPlayQuota.saveData();
	}

}
