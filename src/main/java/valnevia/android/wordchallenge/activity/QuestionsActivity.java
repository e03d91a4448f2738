/*
 * Runs one round of a multiple-choice word challenge by building one ViewPager page per question
 * from the shared challenge proxy and timing the round with a one-second clock. Tapping a choice
 * toggles its UserChecked flag and clears the other choices on that page. Checking a choice also
 * turns to the next page after a short delay, and the finished count is read back from the proxy.
 * Timer threads never touch views; they post messages to a main-thread Handler that either ticks
 * the clock or turns the page. In review mode the same pages are built read-only with answers
 * outlined, the clock and submit hidden, and buttons for the word list, search and feedback shown.
 */
package valnevia.android.wordchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.dataMng.LocalDictionary;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;
import valnevia.android.wordchallenge.adapter.QuestionAdapter;
import valnevia.android.wordchallenge.data.Choice;
import valnevia.android.wordchallenge.data.Question;
import valnevia.android.wordchallenge.data.Rank;
import valnevia.android.wordchallenge.data.RankingData;
import valnevia.android.wordchallenge.data.WordChallengeProxy;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import superapp.android.SaUtility;

public class QuestionsActivity extends Activity implements View.OnTouchListener
{	
	// 数据提供人员
	private WordChallengeProxy proxy = null;
	// 定义ViewPager对象
	private ViewPager mPager = null;
	// 定义一个ArrayList来存放View
	private ArrayList<View> mPageViews = null;
    /**
     * Page index i shows questionList.get(i); the review buttons and the tap handler instead read
     * proxy.mCurrentQuestionList, indexed by mCurrentPos.
     */
    private ArrayList<Question> questionList;
    private Context mContext = null;
    private TableLayout mIndicatorLayout = null;
    /**
     * Zero-based index of the shown page, set only in onPageSelected; the delayed auto-advance and
     * the review buttons read it.
     */
    private int mCurrentPos=0;
    
    private LinearLayout ll_submit = null;
    /**
     * Seconds elapsed, incremented only on the main thread by the handler and copied to
     * proxy.mRoundElipsedTime on submit.
     */
    private int mTimeElipsed = 0;
    private TextView tv_timer = null;
    private TextView tv_youranswer = null;
    
    private TextView tv_questionfinishIndicator = null;
    private Button btn_quickJump = null;
    private int mQuestionsFinished = 0;
    private Button iv_restart = null;
    private Button btn_back = null;
    
    /**
     * Daemon timer for the 200 ms auto-advance; each tap that checks a choice schedules its own
     * one-shot task on it.
     */
    private Timer lagencyViewPagerTimer = new Timer(true);
    
    private TableLayout tl_review = null;
    private Activity mCurrentActivity = null;
    /**
     * Kept so the quick-jump button can toggle it and onTouch can dismiss it.
     */
    private QuickJumpPopupWindow popup = null;
    /**
     * Kept so onDestroy can cancel the clock.
     */
    private Timer mTimeElipsedTimer = null;
    
    private WordListProxy mWordlistProxy = null;
    
	/**
	 * InitMembers must run first, because InitView reads proxy, mPageViews and mContext, which it
	 * sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		InitMembers();
		InitView();
	}

	@Override
	protected void onDestroy() {
		// Stops the clock thread so it no longer posts tick messages to the handler after the
		// activity is destroyed.
		if (mTimeElipsedTimer != null) {
			mTimeElipsedTimer.cancel();
			mTimeElipsedTimer = null;
		}
		super.onDestroy();
	}
	
	private void InitView()
	{
		RelativeLayout actionBar = (RelativeLayout)findViewById(R.id.actionbar_main);	
		TextView tv_header = (TextView)actionBar.findViewById(R.id.main_dictTextView);
		tv_header.setText(proxy.mQuestionPools.getQuestionPoolAlias(proxy.mCurrentQuestionPool));		
		
		tv_timer = (TextView)actionBar.findViewById(R.id.tv_timer);
		tv_timer.setVisibility(View.VISIBLE);      	
		
		btn_quickJump = (Button)actionBar.findViewById(R.id.btn_quickJump);	
		// Quick jump is offered only while reviewing.
		if (proxy.ReviewMode)
		btn_quickJump.setVisibility(View.VISIBLE);
		else
		btn_quickJump.setVisibility(View.GONE);
		
		// Acts as a toggle: if no popup exists or it is hidden, a fresh one is built from the
		// current answers; if it is showing, the tap dismisses it.
		btn_quickJump.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popup == null)
						{
							popup = new QuickJumpPopupWindow(mContext, questionList, proxy.ReviewMode);
							popup.numberSelectedCallback = new QuickJumpPopupWindow.NumberSelectedCallback() {
								
								@Override
								public void numberSelected(int number) {
									popup.dismiss();
									// Popup numbers are 1-based and pager items 0-based, so
									// picking 3 selects page index 2.
									mPager.setCurrentItem(number-1);
								}
							};
							
							popup.show(v);
						}
						else if (popup.isShowing())
						{
							popup.dismiss();
						}
						else
						{
							popup = new QuickJumpPopupWindow(mContext, questionList, proxy.ReviewMode);
							popup.numberSelectedCallback = new QuickJumpPopupWindow.NumberSelectedCallback() {	
								@Override
								public void numberSelected(int number) {
									popup.dismiss();
									mPager.setCurrentItem(number-1);
								}
							};
							
							popup.show(v);
						}
					}
				});
		
		btn_back = (Button)actionBar.findViewById(R.id.main_homePageBtn);
		btn_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_back_level_icon));		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// During play, leaving needs confirmation; in review, ReviewMode is reset so the
				// next launch starts in play mode.
				if (!proxy.ReviewMode)
					showAlertDialog();
				else {
					proxy.ReviewMode = false;
					mCurrentActivity.finish();
				}				
			}
		});
		
		iv_restart = (Button)actionBar.findViewById(R.id.iv_refresh);
		iv_restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		tv_questionfinishIndicator = (TextView)actionBar.findViewById(R.id.tv_questionfinished_indicator);	
		tv_questionfinishIndicator.setVisibility(View.VISIBLE);
		
		questionList = proxy.getQuestionList();
		
		LayoutInflater Inflater = getLayoutInflater();
		
		// Pages are inflated in list order, so page index equals question index.
		for (Question question  : questionList)
		{
            LinearLayout ll_question = (LinearLayout)Inflater.inflate(R.layout.question_item, null);

            TextView tv_headWord = (TextView)ll_question.findViewById(R.id.dict_wordText);
            tv_headWord.setText(question.getHeadword());
            
            TextView tv_descText = (TextView)ll_question.findViewById(R.id.tv_questionText);
            tv_descText.setText(question.getText());
            
            final TextView dict_pronText = (TextView)ll_question.findViewById(R.id.dict_pronText);
            dict_pronText.setTypeface(MainActivity.value.tf);
            // A null or empty phonetic hides the field; otherwise it is wrapped in brackets, e.g.
            // "ab" becomes "[ab]".
            if (question.Phonetic == null ||question.Phonetic.equals(""))
            	dict_pronText.setVisibility(View.GONE);
            else
            	dict_pronText.setText("[" + question.Phonetic + "]");
            
            final Button dict_proButton = (Button)ll_question.findViewById(R.id.dict_proButton);
            // The pronunciation button is hidden when MP3Sig is null or empty, so the audio path
            // below is only played when a signature exists.
            if (question.MP3Sig == null || question.MP3Sig.equals(""))
            	dict_proButton.setVisibility(View.GONE);
            
            // The audio address is the signature plus ".mp3" under a fixed base; playAudio also
            // receives this page's title loading frame.
            final String audioPath = "http://media.engkoo.com:8129/en-us/" + question.MP3Sig + ".mp3";
            
            final LinearLayout dict_title_loading_frame = (LinearLayout)ll_question.findViewById(R.id.dict_title_loading_frame);
            dict_proButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DictUtil.playAudio(mContext, audioPath, dict_title_loading_frame);
				}
			});
            // Choice rows are added before the page is stored, so every page is complete when
            // handed to the adapter.
            InitChoices(ll_question, question);
           
            mPageViews.add(ll_question);
		}
		
		mPager = (ViewPager) findViewById(R.id.vp_questions);
		// The indicator, submit and review setup all depend on the pager being present in the
		// layout.
		if(mPager != null)
		{
			mPager.setOnPageChangeListener(new MyPageChangeListener());
			QuestionAdapter mPagerAdapter = new QuestionAdapter(mPageViews, this);
			mPager.setAdapter(mPagerAdapter);
			
			TableLayout tl_indicator = (TableLayout)findViewById(R.id.tl_qIdIndicator);
			mIndicatorLayout = tl_indicator;
			// Draws the first group (1 to 5) before any page-change event has fired.
			SetIndicatorStyle(0);
			
			ll_submit = (LinearLayout)actionBar.findViewById(R.id.ll_submit);
			ll_submit.setVisibility(View.VISIBLE);
			ll_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Stores the elapsed seconds on the proxy before starting the round-finish
					// activity by its action string; finish removes this screen from the back
					// stack.
					proxy.mRoundElipsedTime = mTimeElipsed;
					Intent intent = new Intent("valnevia.android.action.WordChallenge.roundfinish");
					startActivity(intent);
					
					proxy.ReviewMode = false;
					
					finish();
				}
			});
			tl_review = (TableLayout)findViewById(R.id.tl_review);
			tv_youranswer = (TextView)findViewById(R.id.tv_youranswer);			
			
			if (proxy.ReviewMode)
			{
				tl_review.setVisibility(View.VISIBLE);
				tv_timer.setVisibility(View.GONE);
				tv_questionfinishIndicator.setVisibility(View.GONE);
				
				// The first page is shown without a page-change callback, so its answer is filled
				// in here.
				ShowUsersChoice(0);
				ll_submit.setVisibility(View.GONE);
				
				setReviewModeFeatures();
				
			}
		}		
	}

	
	/**
	 * Wires the three review buttons; each acts on proxy.mCurrentQuestionList.get(mCurrentPos),
	 * the question on screen.
	 */
	private void setReviewModeFeatures()
	{
        LinearLayout btn_AddtoWordlist = (LinearLayout)findViewById(R.id.ll_addtowordlist);
        LinearLayout btn_like = (LinearLayout)findViewById(R.id.ll_like);
        LinearLayout btn_unlike = (LinearLayout)findViewById(R.id.ll_unlike);
        
        btn_AddtoWordlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Question currentQuestion = proxy.mCurrentQuestionList.get(mCurrentPos);
				String wordToAdd = currentQuestion.getWordToAdd();
				// An empty word-to-add falls back to the headword; a quick definition is looked up
				// locally before the word goes into the default notebook.
				if ("".equals(wordToAdd))
					wordToAdd = currentQuestion.getHeadword();
				
		    	WordUnit wordunit = new WordUnit();
		    	wordunit.setHeadWord(wordToAdd);
		    	wordunit.setQuickDefinition(LocalDictionary.getQuickDefinition(QuestionsActivity.this, wordToAdd));
		    	mWordlistProxy.AddWordToDefaultNotebook(wordunit);
		    	
		    	Toast.makeText(mContext, wordToAdd + "已加入生词本", Toast.LENGTH_SHORT).show();
			}
		});
        
        btn_like.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// With no network, a localized error text is chosen by the language setting index;
				// otherwise the word-to-search, or the headword when it is empty, is searched.
				if (DictUtil.getNetworkType(mContext) == Const.Web_State.NO_NET){
					int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
					String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
					Toast.makeText(mContext,temp, Toast.LENGTH_LONG).show();
				}else{
					Question currentQuestion = proxy.mCurrentQuestionList.get(mCurrentPos);
					String WordToSearch = currentQuestion.getWordToSearch();
					if("".equals(WordToSearch))
						WordToSearch = currentQuestion.getHeadword();					
					SaUtility.DoSearch(WordToSearch, mContext);
				}
			}
		});
        
        btn_unlike.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Feedback carries only the current question's Id.
				proxy.sendUserFeedback(proxy.mCurrentQuestionList.get(mCurrentPos).Id);
				Toast.makeText(mContext, "您的反馈已发送，谢谢。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds one row per choice labelled from 'A' upward: (char)65 is 'A', so the third choice
	 * reads "C. text". Each row is tagged with its Choice, so the click handler and
	 * SetChoicesStyleAndValue can get the model back from the view.
	 */
	private void InitChoices(LinearLayout ll_question, Question question)
	{
		LinearLayout ll_choices = (LinearLayout)ll_question.findViewById(R.id.ll_choices);
		LayoutInflater Inflater = getLayoutInflater();
		int letterChar = 65;
		
		for (Choice choice : question.Choices)
		{
            LinearLayout ll_choice = (LinearLayout)Inflater.inflate(R.layout.choice_item, null);
            TextView tv_choice = (TextView)ll_choice.findViewById(R.id.tv_choice);
            tv_choice.setText((char)letterChar + ". " + choice.Text);
            letterChar++;
            
            ll_choice.setTag(choice);
            // In review mode no listener is attached, so answers cannot change.
            if (!proxy.ReviewMode)           
            ll_choice.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {
					Choice clickedChoice = (Choice)((LinearLayout)view).getTag();
					// Tapping a checked choice unchecks it; SetChoicesStyleAndValue then clears
					// the siblings, so at most one choice per question stays checked.
					clickedChoice.UserChecked = !clickedChoice.UserChecked;					
					SetChoicesStyleAndValue((LinearLayout)view, clickedChoice);
					
					if (clickedChoice.UserChecked)
					{
						// 选中后稍作延迟，自动翻到下一题
						if (mCurrentPos < mPageViews.size() - 1)
						{
							TimerTask LagencyViewPagerTimerTask = new TimerTask()
							{
								@Override
								public void run()
								{
				                    Message message = new Message();
				                    message.what = 2;
				                    handler.sendMessage(message);
								}
							};
							lagencyViewPagerTimer.schedule(LagencyViewPagerTimerTask, 200);
							
						}					
					}

					// The count comes from the proxy and is shown over 20, e.g. "7/20 题". The
					// completion toast appears when the count equals the size of the proxy's
					// question list.
					mQuestionsFinished = proxy.getQuestionsFinishedCount();
					tv_questionfinishIndicator.setText(String.valueOf(String.valueOf(mQuestionsFinished)+ "/20 题"));
					if (mQuestionsFinished == proxy.mCurrentQuestionList.size())
					{
						Toast.makeText(mContext, "恭喜，答题已完成。点击提交按钮查看挑战结果", Toast.LENGTH_SHORT).show();
					}
				}
			});
            
            //进入回顾模式时，添加边框
            if(proxy.ReviewMode)
            {
            	// The right answer is always outlined as correct, even when it was not chosen; a
            	// chosen wrong answer is outlined as incorrect; other rows keep the default look.
            	if(choice.RightAnswer)
            		ll_choice.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_correct));
				else if (choice.UserChecked)
					ll_choice.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_incorrect));
            }
    	    
            ll_choices.addView(ll_choice);
		}
	}
	
	/**
	 * Walks every sibling row under the same parent and unchecks each choice whose Id differs from
	 * the selected one. It then gives checked rows the selected border and all others the plain
	 * border. The selected choice keeps its just-toggled state, so unchecking it leaves no choice
	 * on the page checked.
	 */
	private void SetChoicesStyleAndValue(LinearLayout ll_choice, Choice SelectedChoice)
	{
		LinearLayout ll_choices = (LinearLayout)ll_choice.getParent();
		for (int i = 0; i < ll_choices.getChildCount(); i++)
		{
			LinearLayout ll_choice_tmp = (LinearLayout)ll_choices.getChildAt(i);
			Choice choice = (Choice)ll_choice_tmp.getTag();
			
			if (choice.Id != SelectedChoice.Id)
				choice.UserChecked = false;
			
			if (choice.UserChecked)
				ll_choice_tmp.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_selected));
			else
				ll_choice_tmp.getChildAt(0).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// Mirrors the action-bar back button; returning true consumes the key, so during play the
		// activity closes only through the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!proxy.ReviewMode)
			{
				showAlertDialog();
			}
			else
			{
				//返回到回顾页面
				mCurrentActivity.finish();
				
				//恢复回顾模式开关的初始值
				proxy.ReviewMode = false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			// Keeps the indicator, mCurrentPos and the review answer in step with the visible
			// page.
			SetIndicatorStyle(position);	
			mCurrentPos = position;
			
			ShowUsersChoice(position);
		}
	}
	
	/**
	 * Review mode only. The answer starts as "-", then each checked choice writes its letter,
	 * green if right and accent-coloured if wrong; e.g. a checked second choice shows "B".
	 */
	private void ShowUsersChoice(int position)
	{
		if (proxy.ReviewMode)
		{
			Question question = questionList.get(position);
			int ch = 65;
			tv_youranswer.setText("-");
			for (Choice c : question.Choices)
			{
				if (c.UserChecked)
				{
					tv_youranswer.setText(String.valueOf((char)ch));
					
					if (c.RightAnswer)
						tv_youranswer.setTextColor(getResources().getColor(R.color.DictGreenAccentColor));
					else
						tv_youranswer.setTextColor(getResources().getColor(R.color.DictAccentColor));
					
				}
				ch++;
			}
		}
	}
	
	/**
	 * Five tabs show the group of five 1-based numbers containing the page. Start = position / 5 *
	 * 5 + 1 uses integer division: position 7 gives 7 / 5 = 1, so Start = 6 and the tabs read 6 to
	 * 10. Question 8 equals Start + 2, so tab 3 is highlighted.
	 */
	public void SetIndicatorStyle(int position)
	{
		TextView tv_indicator1 = (TextView)mIndicatorLayout.findViewById(R.id.tv_indicator1);
		TextView tv_indicator2 = (TextView)mIndicatorLayout.findViewById(R.id.tv_indicator2);
		TextView tv_indicator3 = (TextView)mIndicatorLayout.findViewById(R.id.tv_indicator3);
		TextView tv_indicator4 = (TextView)mIndicatorLayout.findViewById(R.id.tv_indicator4);
		TextView tv_indicator5 = (TextView)mIndicatorLayout.findViewById(R.id.tv_indicator5);
		
		ImageView iv_indicator1 = (ImageView)mIndicatorLayout.findViewById(R.id.iv_indicator1);
		ImageView iv_indicator2 = (ImageView)mIndicatorLayout.findViewById(R.id.iv_indicator2);
		ImageView iv_indicator3 = (ImageView)mIndicatorLayout.findViewById(R.id.iv_indicator3);
		ImageView iv_indicator4 = (ImageView)mIndicatorLayout.findViewById(R.id.iv_indicator4);
		ImageView iv_indicator5 = (ImageView)mIndicatorLayout.findViewById(R.id.iv_indicator5);
		
		final int Start = position / 5 * 5 + 1;
		ColorStateList csl = mContext.getResources().getColorStateList(R.color.navigation);
		ColorStateList cslnormal = mContext.getResources().getColorStateList(R.color.DictSubtleColor);
		
		// Every tab is reset to normal first, so the previous highlight is cleared before the
		// current one is set.
		tv_indicator1.setTextColor(cslnormal);
		tv_indicator2.setTextColor(cslnormal);
		tv_indicator3.setTextColor(cslnormal);
		tv_indicator4.setTextColor(cslnormal);
		tv_indicator5.setTextColor(cslnormal);
		
		iv_indicator1.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator2.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator3.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator4.setImageResource(R.drawable.level_selection_item_line);
		iv_indicator5.setImageResource(R.drawable.level_selection_item_line);
		
		tv_indicator1.setText(String.valueOf(Start));
		if (position + 1 == Start)
		{
			tv_indicator1.setTextColor(csl);
			iv_indicator1.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}
		// Listeners are rebuilt on every call because each one captures this call's Start; tab k
		// jumps to page Start + k - 2, the page labelled Start + k - 1.
		tv_indicator1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(Start - 1, true);
				
			}
		});
		
		tv_indicator2.setText(String.valueOf(Start + 1));
		if (position + 1 == Start + 1)
		{
			tv_indicator2.setTextColor(csl);
			iv_indicator2.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}
		tv_indicator2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(Start, true);
				
			}
		});
		
		tv_indicator3.setText(String.valueOf(Start + 2));
		if (position + 1 == Start + 2)
		{
			tv_indicator3.setTextColor(csl);
			iv_indicator3.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}			
		tv_indicator3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(Start + 1, true);
				
			}
		});
		
		tv_indicator4.setText(String.valueOf(Start + 3));
		if (position + 1 == Start + 3)
		{
			tv_indicator4.setTextColor(csl);
			iv_indicator4.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}
		tv_indicator4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(Start + 2, true);
				
			}
		});
		
		tv_indicator5.setText(String.valueOf(Start + 4));	
		if (position + 1 == Start + 4)
		{
			tv_indicator5.setTextColor(csl);	
			iv_indicator5.setImageResource(R.drawable.level_selection_item_line_nevigated);
		}				
		tv_indicator5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPager.setCurrentItem(Start + 3, true);
				
			}
		});
	}
	
	/**
	 * Gets the shared proxies, resets and starts the clock, then prepares the question set for a
	 * redo or a normal round. Finally it requests ranking data for the current pool and score.
	 */
	private void InitMembers()
	{
		proxy = WordChallengeProxy.getInstance(this);
		mWordlistProxy = WordListProxy.getInstance(this);
		mPageViews = new ArrayList<View>();
		mContext = this;
		
		mTimeElipsed = 0;
       
		Timer timer = new Timer(true);
		mTimeElipsedTimer = timer;
		// Fixed-rate scheduling ticks every 1000 ms, with the first tick one second after start.
		timer.scheduleAtFixedRate(TimeElipsedTimerTask, 1000, 1000);
		
		mCurrentActivity = this;
	
		// A redo clears every UserChecked flag and reshuffles, so the replay starts blank; only a
		// normal round calls addOneAlreadyPlayRound on the play quota.
		if (proxy.RedoMode)
        {
        	for (Question question : proxy.mCurrentQuestionList)
    		{
    			for (Choice choice : question.Choices)
    			{
    				choice.UserChecked = false;
    			}
    		}
        	
        	proxy.SuffleQuestionsList();
        }
        else
        	proxy.mPlayQuota.addOneAlreadyPlayRound();
		
		//开始挑战时，同时获取排行榜数据
		proxy.mRankingData.getRankingData(proxy.mCurrentQuestionPool, proxy.getScore(), new RankingData.RankingDataCallback() {
			
			@Override
			public void getRankingDataCompleted(Rank rank) {
			}
		});
	}
	
	/**
	 * Runs on the Timer thread, so it posts message 1 rather than updating the TextView itself.
	 */
	private TimerTask TimeElipsedTimerTask = new TimerTask()
	{
		@Override
		public void run()
		{
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so its messages are handled there: 1
	 * ticks the clock, 2 turns to the next page.
	 */
	private Handler handler = new Handler()
    {
		@Override
        public void handleMessage(Message msg)  // handle message
        {
            switch (msg.what)
            {
	            case 1:
	            	mTimeElipsed = mTimeElipsed + 1;
	    			SetTimeText();
	
	            	break;
	            case 2:
	            	// Uses mCurrentPos at delivery time, so if the user swiped during the delay
	            	// the advance starts from the page now shown.
	            	mPager.setCurrentItem(mCurrentPos + 1);	            	
	            	break;
	            default:
	            	break;
            }

            super.handleMessage(msg);
        }
	};
	
	private void SetTimeText()
	{
		// Formats as m:ss; 75 s gives "1:15", and 65 s gives secs 5, which is padded to "1:05".
		int min = mTimeElipsed / 60;
		int secs = mTimeElipsed % 60;
		if (secs < 10)
			tv_timer.setText(String.valueOf(min) + ":0" + String.valueOf(secs));
		else
			tv_timer.setText(String.valueOf(min) + ":" + String.valueOf(secs));
	}
	/**
	 * Asks whether to abandon the round; confirming finishes without the submit path, so no
	 * elapsed time is stored, and cancelling does nothing.
	 */
	private void showAlertDialog()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setIcon(R.drawable.icon);
		 builder.setTitle("您确认放弃本回合？");
	     builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
		     public void onClick(DialogInterface dialog, int which) {
		     finish();
		    }
	     });
	     builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	     	public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	     	AlertDialog dialog = builder.create();
	     	dialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dismisses the quick-jump popup on any touch it receives and returns false, so the event
		// still reaches other handlers.
		if (popup != null && popup.isShowing())
			popup.dismiss();
		return false;
	}
}
