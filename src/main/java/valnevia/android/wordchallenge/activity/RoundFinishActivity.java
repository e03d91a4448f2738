/*
 * Shows the end-of-round screen, reading the round's questions, score, time and quota counters
 * from the shared WordChallengeProxy instance. onCreate runs initMembers, initView and initEvents
 * in that order, because the views read the proxy's RedoMode and request ranking, and listeners
 * need the views already found. The ranking callback fills the description and score, and on a
 * first creation also records play history and adds to the running totals. A recreation from saved
 * state skips these steps so one round is not counted twice. The word list toggles each word in
 * the default notebook, and the buttons redo, review, leave or share the round.
 */
package valnevia.android.wordchallenge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;

import valnevia.android.dataMng.LocalDictionary;
import valnevia.android.wordchallenge.adapter.RoundFinishWordListAdapter;
import valnevia.android.wordchallenge.data.Question;
import valnevia.android.wordchallenge.data.Rank;
import valnevia.android.wordchallenge.data.RankingData;
import valnevia.android.wordchallenge.data.Record;
import valnevia.android.wordchallenge.data.WordChallengeProxy;
import valnevia.android.wordchallenge.util.ShareImageChooser;
import valnevia.android.wordchallenge.util.SharingUtil;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RoundFinishActivity extends Activity {
	private ImageView iv_share=null;
	private Button iv_refresh=null;
	private Button btn_redo=null;
	private Button btn_checkAnswers=null;
	private Button btn_challengeAgain=null;
	private Button btn_shareScore=null;
	private TextView tv_roundDescription=null;
	private TextView tv_score=null;
	private ListView mQuestionListView=null;
	/**
	 * Rank level from the ranking callback; it stays 0 until that callback runs, and the share
	 * badge is chosen by it.
	 */
	private int mCurrentRoundRank=0;
	
	private WordChallengeProxy mProxy=null;
	private WordListProxy mWordlistProxy=null;
	
	private Activity mCurrentActivity=null;
	private Context mContext=null;
	private boolean mRestored=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_finish);

		mCurrentActivity = this;
		// A non-null saved state means the system recreated the activity; this flag gates every
		// one-time side effect of the round.
		mRestored = savedInstanceState != null;
		
		initMembers();
		initView();
		initEvents();
	}
	
	private void initMembers() {
		mContext = this;
		
		mProxy = WordChallengeProxy.getInstance(this);
		// The exam result is sent only on the first creation, not when the system recreates
		// this activity.
		if (!mRestored)
		{
			mProxy.sendExamResult();
		}
		
		mWordlistProxy=WordListProxy.getInstance(this);
	}

	private void initView()
	{
		iv_share=(ImageView)findViewById(R.id.iv_share);
		iv_share.setVisibility(View.VISIBLE);
		iv_refresh=(Button)findViewById(R.id.iv_refresh);
		// The refresh button is kept hidden, and its listener has an empty body.
		iv_refresh.setVisibility(View.GONE);
		btn_redo=(Button)findViewById(R.id.btn_restart);
		btn_checkAnswers=(Button)findViewById(R.id.btn_checkAnswer);
		btn_challengeAgain=(Button)findViewById(R.id.btn_challengeAgain);
		btn_shareScore=(Button)findViewById(R.id.btn_shareScore);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_roundDescription=(TextView)findViewById(R.id.tv_roundDescription);
		//返回按钮
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.actionbar_main);
	    Button btn = (Button)layout.findViewById(R.id.main_homePageBtn);
	    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_back_level_icon));
	    btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mCurrentActivity.finish();
				
			}
	    	
	    });

	    // In redo mode both the share-score area and the action-bar share icon are hidden.
	    if (mProxy.RedoMode)
	    {
	    	RelativeLayout rl_shareScore=(RelativeLayout)findViewById(R.id.rl_shareScore);
	    	rl_shareScore.setVisibility(View.GONE);
	    	iv_share.setVisibility(View.GONE);
	    }
	    
	    mQuestionListView=(ListView)findViewById(R.id.lv_wordlist);

	    // The description, score and badge level are filled only when the ranking callback runs.
	    setRankingData();
	    setRoundWordlist();
	}
	
	private void setRoundWordlist()
	{
		// The adapter and the click handler use the same proxy list, so a clicked row's index
		// picks its question directly.
		final ArrayList<Question> questionsList=mProxy.mCurrentQuestionList;
		RoundFinishWordListAdapter adapter=new RoundFinishWordListAdapter(this,questionsList);
		mQuestionListView.setAdapter(adapter);
		mQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3)
			{
				Question clickedQuestion=questionsList.get(index);
				String headword=clickedQuestion.getWordToAdd();
				// Only an empty string falls back to the headword; a null from getWordToAdd fails
				// this test and stays null.
				if ("".equals(headword))
				{
					headword=clickedQuestion.getHeadword();
				}
				WordUnit wordUnit=new WordUnit();
				wordUnit.setHeadWord(headword);
				wordUnit.setQuickDefinition(
						LocalDictionary.getQuickDefinition(RoundFinishActivity.this, headword));
				// Toggles membership: a word already in the default notebook is removed and the
				// row icon goes back to the add drawable, otherwise it is added and the icon shows
				// it as listed; the icon is changed on the clicked row view itself.
				if(mWordlistProxy.IsInDefaultNotebook(wordUnit))
				{
					mWordlistProxy.RemoveWordFromDefaultNotebook(wordUnit);
					Toast.makeText(mContext, "已从生词本中移除", Toast.LENGTH_SHORT).show();
					ImageView iv_imageView=(ImageView)view.findViewById(R.id.iv_wordlistbutton);
					iv_imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.add_to_wordlist));
				}
				else
				{
					mWordlistProxy.AddWordToDefaultNotebook(wordUnit);
					Toast.makeText(mContext, "已加入生词本", Toast.LENGTH_SHORT).show();
					ImageView iv_imageView=(ImageView)view.findViewById(R.id.iv_wordlistbutton);
					iv_imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.in_wordlist));
				}
			}
		});
	}
	
	private void setRankingData()
    {
    	// The pool and score are passed in, and the returned Rank's Level is shown as the
    	// percentage of players beaten.
    	mProxy.mRankingData.getRankingData(
    			mProxy.mCurrentQuestionPool, mProxy.getScore(), new RankingData.RankingDataCallback()
    	{
			@Override
			public void getRankingDataCompleted(Rank rank)
			{
				mCurrentRoundRank=rank.Level;
				// Expects text shaped like prefix###suffix: "A###B" gives prefix "A" and suffix
				// "B", while text with no separator, or with two (three parts), leaves both empty.
				String []strs=rank.Text.split("###");
				String rankPrefix="";
				String rankSuffix="";
				if (strs.length==2)
				{
					rankPrefix=strs[0];
					rankSuffix=strs[1];
				}
				// Elapsed seconds are split by integer division and remainder, so 125 seconds
				// reads as 2 minutes 5 seconds.
				tv_roundDescription.setText(rankPrefix+"我在@必应词典 #单词挑战# 中战胜了全国"
						+rank.Level+"%的同学，用时"
						+mProxy.mRoundElipsedTime/60+"分"
						+mProxy.mRoundElipsedTime%60+"秒，答对"
						+mProxy.getCorrectQuestions()+"题。"+rankSuffix
						+"("+mProxy.mQuestionPools.getQuestionPoolAlias(mProxy.mCurrentQuestionPool)
						+")");

				// The history record is added only on first creation, using the rank level just
				// received.
				if (!mRestored)
				{
					mProxy.mPlayHistory.addRecord(new Record(
							mProxy.mCurrentQuestionPool, mProxy.getElipsedTime(), mCurrentRoundRank));
				}
				tv_score.setText(String.valueOf(rank.Level)+"%");
				
				// Totals are updated here rather than in initMembers because they must follow the
				// ranking result, and only once per round.
				if (!mRestored)
				{
					checkTotalStatus();
				}
			}
		});
	}
	
	private void initEvents()
	{
		iv_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				doShare();
				mProxy.mPlayQuota.addOnePlayQuota();
			}
		});
		iv_refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			}
		});
		// startActivity only queues the launch, so the questions screen starts after this handler
		// returns and sees RedoMode already set; finishing takes this screen off the back stack.
		btn_redo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//restart this level
				Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
				startActivity(intent);

				mProxy.RedoMode=true;
				finish();
			}
		});
		// Unlike redo, this screen stays open, so leaving the review comes back here.
		btn_checkAnswers.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//return this level to check the answer
				Intent intent = new Intent("valnevia.android.action.WordChallenge.questions");
				startActivity(intent);
				
				mProxy.ReviewMode=true;
			}
		});
		btn_challengeAgain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//return to level list
				finish();
			}
		});
		//分享BUTTON EVENT
		btn_shareScore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				doShare();
				mProxy.mPlayQuota.addOnePlayQuota();
			}
		});
	}

	private void doShare()
	{
		// Shares exactly the text on screen, which is still the layout's text if the ranking
		// callback has not run yet.
		String shareText=tv_roundDescription.getText().toString();
		Bitmap shareImage=ShareImageChooser.getImage(mCurrentRoundRank, mContext);
		// The badge is written to one fixed file in the external cache and overwritten on every
		// share; a write failure is only printed, and sharing still goes ahead with that file.
		File file=new File(mContext.getExternalCacheDir(),"badge.png");
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			shareImage.compress(Bitmap.CompressFormat.PNG, 75, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharingUtil.doShare(mCurrentActivity,file, shareText);
        
		mProxy.mPlayQuota.addOnePlayQuota();
	}
	
	private void checkTotalStatus() {
		// Adds this round's correct count and its question count to the running totals kept in the
		// quota object.
		mProxy.mPlayQuota.addToTotalCorrectQuestions(mProxy.getCorrectQuestions());
		mProxy.mPlayQuota.addToTotalQuestions(mProxy.getQuestionList().size());
	}

	@Override
	public void onDestroy() {
		// Quota data is saved on every destroy, including system recreation, which persists the
		// share quota and totals changed above.
		super.onDestroy();
		//save play quota data when destroying the activity
		mProxy.mPlayQuota.saveData();
	}
}
