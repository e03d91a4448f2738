/*
 * Runs one oral-English round. Each question from WordChallengeProxy gets a swipeable page where
 * the user holds a button to record the sentence, plays the take back, re-records it, or submits
 * it for scoring. A submitted take is read from the app's external files directory, Base64-encoded
 * and sent through proxy.getSentenceEvaluation. The returned per-word scores colour the sentence
 * on that question's page, and the record is stored in the proxy's result map. A one-second clock,
 * a five-number page indicator and an "n/total" counter track the round, and the submit button
 * hands the elapsed time to RoundFinishActivity. The proxy is the state shared with the rest of
 * the round, so onCreate must run InitMembers before InitView.
 */
package evratix.android.oralenglish.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.oralenglish.record.AudioFileFunc;
import evratix.android.oralenglish.record.AudioRecordFunc;
import evratix.android.personalization.LanguageSetting;
import evratix.android.utility.AlertDialogUtility;
import evratix.android.utility.MediaUtility;
import evratix.android.utility.NotificationUtility;
import evratix.android.utility.TimeUtility;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.activity.QuickJumpPopupWindow;
import evratix.android.wordchallenge.adapter.QuestionAdapter;
import evratix.android.wordchallenge.data.Choice;
import evratix.android.wordchallenge.data.OralEnglish.ServiceRecord;
import evratix.android.wordchallenge.data.OralEnglish.WordEO;
import evratix.android.wordchallenge.data.OralEnglish.WordEOType;
import evratix.android.wordchallenge.data.Question;
import evratix.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.wordlist.WordListProxy;

import valnevia.android.instrumentation.LoggerWithQuasar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the touch listener for every record button, the click listener for the play, redo and
 * submit rows of every page, and the pager's page-change listener. Each callback tells pages apart
 * only through the clicked view and its tag.
 */
public class QuestionsActivity extends Activity implements OnTouchListener,OnClickListener,OnPageChangeListener{
	/**
	 * Codes returned by getNetWorkState; NONET also covers an active connection that is neither
	 * Wi-Fi nor mobile.
	 */
	private final int WIFI=1;
	private final int MOBILE=2;
	private final int NONET=3;
	private int[] color_2={-256, -16777216, -16776961, -65536};
	private WordChallengeProxy proxy=null;	
	private ViewPager mPager=null;
	private ArrayList<View> mPageViews=null;
	private QuestionAdapter adapter=null;
	private Context mContext=null;
	private TableLayout mIndicatorLayout=null;
	private ArrayList<Question> questionList;
	private int mCurrentPos=0;	
	/**
	 * Count of successful evaluations, shown as "n/total" in the top bar. Each successful
	 * evaluation raises it and a redo lowers it, never below zero.
	 */
	private int mCompleteCount=0;
	
	private LinearLayout ll_submit=null;
	
	/**
	 * Seconds elapsed in the round. Only the handler changes it, on the main thread, and
	 * submitting copies it to proxy.mRoundElipsedTime.
	 */
	private int mTimeElipsed=0;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there.
	 * Message 1 is the timer tick that updates the clock text, which must not be touched from the
	 * Timer's own thread.
	 */
	private Handler handler=new Handler() {
		@Override
	    public void handleMessage(Message msg)  
	    {		  
	         switch (msg.what)  
	         {  
	         case 1:
	        	mTimeElipsed+=1;
	        	SetTimeText();
	        	break;
	        	
	         case 2:	            	 
            	 mPager.setCurrentItem(mCurrentPos+1); 
            	 break;
	         }  
	         super.handleMessage(msg);  
	     }  	
	};
	/**
	 * Runs on the Timer's background thread and only posts a message, leaving all view work to the
	 * handler. A TimerTask can be scheduled only once, and InitMembers does that once per activity
	 * instance.
	 */
	private TimerTask TimeElipsedTimerTask=new TimerTask() {
		
		@Override
		public void run() {
		      Message message = new Message();
		      message.what = 1;
		      QuestionsActivity.this.handler.sendMessage(message); 	
			}
	}; 
	private int mCurrentPager=0;
	
	private TextView tv_timer=null;
	private TextView tv_youranswer=null;
	private TextView tv_questionfinishIndicator=null;
	private Button btn_quickJump=null;
	private int mQuestionsFinished=0;
	private SoundPool soundPool;
	private Button iv_restart=null;
	private LinearLayout btn_back=null;
	private Timer lagencyViewPagerTimer=new Timer(true);
	private Timer mElapsedTimer=null;
	private TableLayout tl_review=null;
	
	private Activity mCurrentActivity=null;
	private QuickJumpPopupWindow popup =null;
	private WordListProxy mWordlistProxy=null;
	private MediaPlayer mMediaPlayer=null;
	private ProgressDialog mRefreshBar=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sl_questions);
		LanguageSetting.initLanguage(this);
		InitMembers();
		InitView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The finish event is logged on every stop, including when the screen is only hidden.
		LoggerWithQuasar.getInstance().addClickEvent("oralTestFinish");
		LoggerWithQuasar.getInstance().onStop();
	}
	
	@SuppressWarnings("deprecation")
	private void InitView()
	{
		RelativeLayout actionBar=(RelativeLayout) findViewById(R.id.actionbar_main);
		// Spinner shown while a recording is being evaluated. parseAudio shows it before the
		// request, and both callbacks and the exception path dismiss it.
		mRefreshBar = new ProgressDialog(this);
		mRefreshBar.setMessage("");
		mRefreshBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		mRefreshBar.setTitle("正在提交，请稍候...");  
		mRefreshBar.setIndeterminate(true); 
		mRefreshBar.setCancelable(true);
		TextView tv_header=(TextView) actionBar.findViewById(R.id.main_sl_dictTextView);
		tv_header.setText(proxy.mQuestionPools.getQuestionPoolAlias(proxy.mCurrentQuestionPool.Name));
		tv_timer=(TextView) actionBar.findViewById(R.id.tv_sl_timer);
		tv_timer.setVisibility(View.VISIBLE);
		
		// The button starts hidden, but its listener toggles a popup of question numbers. A click
		// while the popup is showing dismisses it; otherwise a fresh popup is built from the
		// current question list and review flag. A picked number n is 1-based, so it moves the
		// pager to page n-1.
		btn_quickJump=(Button) actionBar.findViewById(R.id.btn_sl_quickJump);
		btn_quickJump.setVisibility(View.GONE);
		btn_quickJump.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if(popup==null)
				{
					popup = new QuickJumpPopupWindow(mContext, questionList,proxy.ReviewMode);
					popup.numberSelectedCallback=new QuickJumpPopupWindow.NumberSelectedCallback() {						
						@Override
						public void numberSelected(int num) {
							popup.dismiss();
							mPager.setCurrentItem(num-1);
						}
					};
					popup.show(v);
				}else
				{
					if (popup.isShowing()) {
						popup.dismiss();
					}else
					{
						popup = new QuickJumpPopupWindow(mContext, questionList,proxy.ReviewMode);
						popup.numberSelectedCallback=new QuickJumpPopupWindow.NumberSelectedCallback() {						
							@Override
							public void numberSelected(int num) {
								popup.dismiss();
								mPager.setCurrentItem(num-1);
							}
						};
						popup.show(v);
					}
				}
			}
		});
		
		btn_back=(LinearLayout) actionBar.findViewById(R.id.main_sl_topBarBackFrame);
		// In review mode, leaving is immediate and clears proxy.ReviewMode; during a live round
		// the user must first confirm giving up.
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!proxy.ReviewMode) {
					showAlertDialog();
				}else
				{
					proxy.ReviewMode=false;
					QuestionsActivity.this.finish();
				}
				
			}
		});
		
		tv_questionfinishIndicator=(TextView) actionBar.findViewById(R.id.tv_sl_questionfinished_indicator);
		tv_questionfinishIndicator.setVisibility(View.VISIBLE);

		// Builds one page per question and adds it to mPageViews in list order, so
		// mPageViews.get(questionList.indexOf(q)) later finds the page of question q.
		questionList=proxy.getQuestionList();		
		for (final Question question : questionList) {
			View questionView=View.inflate(this, R.layout.question_sl_item, null);
			TextView statement = (TextView) questionView.findViewById(R.id.sl_statement);
			TextView dictWordText=(TextView) questionView.findViewById(R.id.dict_wordText);
			//record part
			Button  record=(Button)questionView.findViewById(R.id.rl_recordButton);
			LinearLayout recordOption=(LinearLayout)questionView.findViewById(R.id.tl_sp_record_option);
			final RelativeLayout ll_playrecord=(RelativeLayout)questionView.findViewById(R.id.ll_playrecord);
			final RelativeLayout ll_redorecord=(RelativeLayout)questionView.findViewById(R.id.ll_redorecord);
			final RelativeLayout ll_submitrecord=(RelativeLayout)questionView.findViewById(R.id.ll_submitrecord);
			final ImageButton ib_PlayAudio=(ImageButton)questionView.findViewById(R.id.ib_playsampleaudio);
			// Tags carry what each shared listener needs: the record button gets its options row,
			// submit gets its question, redo gets its whole page, and the play-sample button gets
			// its question.
			record.setTag(recordOption);
			ll_submitrecord.setTag(question);
			ll_redorecord.setTag(questionView);
			ib_PlayAudio.setTag(question);
			
			ib_PlayAudio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Question question=(Question) ib_PlayAudio.getTag();					
					// Plays the model sentence for this question by its id, independent of the
					// user's own take.
					MediaUtility.getInstance(QuestionsActivity.this).playOESentenceAudio(question.Id);
				}
			});
			ll_playrecord.setOnClickListener(this);
			ll_redorecord.setOnClickListener(this);
			ll_submitrecord.setOnClickListener(this);
			record.setVisibility(View.VISIBLE);
			record.setOnTouchListener(this);
			dictWordText.setText(question.getHeadword());
			statement.setText(question.getText());
			mPageViews.add(questionView); 	
		}	 
		adapter=new QuestionAdapter(mPageViews,this);		
		
        mPager= (ViewPager) findViewById(R.id.vp_sl_questions);
        // setOnPageChangeListener keeps a single listener, so the later call with this replaces
        // MyPageChangeListener, and onPageSelected here receives the page changes.
        mPager.setOnPageChangeListener(new MyPageChangeListener());
        mPager.setAdapter(adapter); 
		mPager.setOnPageChangeListener(this);
		TableLayout tl_indicator=(TableLayout) findViewById(R.id.tl_sl_qIdIndicator);
		this.mIndicatorLayout=tl_indicator;	
		// Draws the indicator for the first page before any swipe has happened.
		SetIndicatorStyle(0);
		
		ll_submit=(LinearLayout) actionBar.findViewById(R.id.ll_sl_submit);
		ll_submit.setVisibility(View.VISIBLE);
		// Compares the proxy's finished count with the number of questions. When some are
		// unfinished, the dialog's FirstClicked callback does nothing and its SecondClicked
		// callback submits anyway, using the same steps as the else branch: store the elapsed
		// seconds in the proxy, open RoundFinishActivity, leave review mode and finish.
		ll_submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				int unFinishedCount=proxy.mCurrentQuestionList.size();
				int finishedCount = proxy.getOralEnglishQuestionFinishCount();
        		if (finishedCount<unFinishedCount) {
        			AlertDialogUtility alertDialogUtility=new AlertDialogUtility();
        			alertDialogUtility.onFirstClicked=new AlertDialogUtility.FirstClickedCallback() {							
        				@Override
        				public void FirstClicked() {

        				}
        			};
        			alertDialogUtility.onSecondClicked=new AlertDialogUtility.SecondClickedCallback() {							
    					@Override
    					public void SecondClicked() {
							    proxy.mRoundElipsedTime=mTimeElipsed;
				        		Intent intent=new Intent(QuestionsActivity.this,RoundFinishActivity.class);
				        		startActivity(intent);	
				        		proxy.ReviewMode=false;
				        		finish();
    					}
    				};
        			alertDialogUtility.showStartAlertDialog("您尚有未完成的题目，确认提交吗？","提交", "继续完成题目", QuestionsActivity.this);					
				}else
				{
					proxy.mRoundElipsedTime=mTimeElipsed;
            		Intent intent=new Intent(QuestionsActivity.this,RoundFinishActivity.class);
            		startActivity(intent);	
            		proxy.ReviewMode=false;
            		finish();
				}
			}
			});
		tl_review=(TableLayout) findViewById(R.id.tl_review);
		tv_youranswer=(TextView) findViewById(R.id.tv_youranswer);
	}

	/**
	 * Shared by the play, redo and submit rows of every page; the page is known only from the tag
	 * of the clicked view.
	 */
	public void onClick(View v) {
		if (v.getId()==R.id.ll_playrecord) {
			play();
		}
		
		if (v.getId()==R.id.ll_redorecord) {
			// The counter is clamped at zero. The options row then hides and the record button
			// returns so a new take can be held, while the proxy keeps any earlier result for this
			// question.
			mCompleteCount--;
			if (mCompleteCount<0) {
				mCompleteCount=0;
			}
			
			tv_questionfinishIndicator.setText(mCompleteCount+"/"+proxy.mCurrentQuestionList.size()+"题");
    		View questionView=(View) v.getTag();
    		LinearLayout recordOption=(LinearLayout)questionView.findViewById(R.id.tl_sp_record_option);
			Button record=(Button)questionView.findViewById(R.id.rl_recordButton);
			recordOption.setVisibility(View.GONE);
			record.setVisibility(View.VISIBLE);
		}
		
		if (v.getId()==R.id.ll_submitrecord) {
			// Mobile data asks for confirmation first, Wi-Fi submits at once, and no usable
			// connection only shows a toast. Both submitting paths reach parseAudio with the same
			// tagged view.
			int state=getNetWorkState();
	        if(state==MOBILE)
	        {
	        	showSubmitDialog(v);	                
	        }         
	        else if(state==WIFI)
	        {
	        		parseAudio(v);		    		
	        }
	        else if(state==NONET)
	        {
	        	 Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
	        }			
		}
	}
	/**
	 * Uses up to ten streams on the system stream. onTouch plays id 1 on press and id 2 on
	 * release; the two loads here come in that same order, recording_start then recording_end.
	 */
	private void initSoundPool(){
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		soundPool.load(this, R.raw.recording_start,1);
		soundPool.load(this, R.raw.recording_end,1);
	}
	
	private void playSoundEffect(int sound){
		soundPool.play(sound, 1, 1, 0, 0, 1);
	}
	/**
	 * Set on press and compared on release to enforce the allowed recording length.
	 */
	private long mStartRecordTimestamp=0;
	/**
	 * Holding the record button records: a press starts AudioRecordFunc, and a release stops it
	 * and checks the length. A hold of 2000 ms or less, or 15000 ms or more, is discarded by
	 * cleanAudio with a toast. A 5000 ms hold passes, so the button hides and the options row from
	 * its tag appears. Returning false leaves the event to the button's own handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			playSoundEffect(1);
			mStartRecordTimestamp=TimeUtility.getCurrentTimeStamp();
			AudioRecordFunc audioRecord=AudioRecordFunc.getInstance(getApplicationContext());
			audioRecord.startRecordAndFile();
		}
		
		if (event.getAction()==MotionEvent.ACTION_UP) {
			long nowTimestamp=TimeUtility.getCurrentTimeStamp();
			playSoundEffect(2);
			if (nowTimestamp-mStartRecordTimestamp<=2000) {
				cleanAudio();
				NotificationUtility.showShortToastNotification("录音时间过短(<2s)，请按住重新录音");
			}else if (nowTimestamp-mStartRecordTimestamp>=15000) {
				cleanAudio();
				NotificationUtility.showShortToastNotification("录音时间过长(>15s)，请按住重新录音");
			}else {
				stopRecord();
				v.setVisibility(View.GONE);
				((LinearLayout)v.getTag()).setVisibility(View.VISIBLE);
			}
		}
		return false;
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
        // Records the shown page and redraws the indicator on every page change, including
        // quick-jump and indicator taps.
        mCurrentPager=position;
		SetIndicatorStyle(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		mMediaPlayer.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer discards the tick task so no more messages are posted after the
		// activity is destroyed.
		if (mElapsedTimer!=null) {
			mElapsedTimer.cancel();
		}
		mMediaPlayer.stop();
	}
	
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    }
	
	
	private void stopRecord()
	{
		AudioRecordFunc audioRecord=AudioRecordFunc.getInstance(getApplicationContext());
		audioRecord.stopRecordAndFile();
	}
	
	/**
	 * Stops the recorder and deletes the raw recording at AudioFileFunc.getRawFilePath, so a
	 * rejected take leaves no raw file behind.
	 */
	private void cleanAudio()
	{
		stopRecord();
		String path=AudioFileFunc.getRawFilePath(this);
		File file=new File(path);
		file.delete();
	}
	
	/**
	 * Plays the last kept take from WavAudio.wav in the external files directory. reset returns
	 * the shared MediaPlayer to its idle state so setDataSource can be called again after an
	 * earlier playback. A missing file only prints a stack trace.
	 */
	private void play()
	{
		String fileBasePath = getExternalFilesDir(null).getAbsolutePath();		 
		String mAudioWavPath = fileBasePath + "/WavAudio.wav";
		File audioFile=new File(mAudioWavPath);		
		try 
		{
			FileInputStream fis = new FileInputStream(audioFile);			
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
            mMediaPlayer.start();
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole WavAudio.wav into one byte array sized by the file length, Base64-encodes
	 * it, and sends it with the question id for evaluation. The callbacks run later and update the
	 * page of that question. Any exception before the request, such as no external storage or no
	 * file, shows a storage toast and dismisses the spinner.
	 */
	private void parseAudio(final View v)
	{
		try {
			final Question question=(Question) v.getTag();
			String fileBasePath = getExternalFilesDir(null).getAbsolutePath();	     
	        String mAudioWavPath = fileBasePath + "/WavAudio.wav";        
	        File file=new File(mAudioWavPath);
	        FileInputStream fs = new FileInputStream(mAudioWavPath);
	        BufferedInputStream bs = new BufferedInputStream(fs);
	        byte[] buffer=new byte[(int) file.length()];
	        bs.read(buffer);
	        bs.close();
	        String newBuffer=Base64.encodeToString(buffer, Base64.DEFAULT);
	        mRefreshBar.show();
	        proxy.getSentenceEvaluation(question.Id, newBuffer, new WordChallengeProxy.GetSentenceEvaluationCompleteListener() {						
				@Override
				public void OnGetSentenceEvaluationComplete(ServiceRecord serviceRecord) {
					mRefreshBar.dismiss();
					// All three levels must be present before any word is scored. Otherwise an
					// error toast asks for a new recording or submission, and nothing is counted
					// or stored.
					if (serviceRecord!=null&&serviceRecord.EvaluationOutcome!=null&&serviceRecord.EvaluationOutcome.Words!=null) {
						Resources res=getResources();
						int letter=0;
						String spoken=question.getText(); 
						SpannableString spannableString = new SpannableString(spoken);
						String[] strings=spoken.split("\\s+");
						int i=0;
						for (i = 0; i < strings.length&&i<serviceRecord.EvaluationOutcome.Words.length; i++) {
							WordEO wordEO=serviceRecord.EvaluationOutcome.Words[i];
							int score=(int) wordEO.Score;
							WordEOType eoType=WordChallengeProxy.getPronuciationLevel(score);
							// Words of at most two letters always show as Perfect, whatever their
							// score; the level from getPronuciationLevel applies only to longer
							// words. A level outside the three cases leaves the word uncoloured.
							if (wordEO.Text.length()<=2) {
								eoType=WordEOType.Perfect;
							}
							switch (eoType) {
							case Perfect:
								spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.oeperfect)), letter, strings[i].length()+letter, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
								break;
							case Good:
								spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.oegood)), letter, strings[i].length()+letter, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;
							case Bad:
								spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.oebad)), letter, strings[i].length()+letter, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;							

							default:
								break;
							}
							letter+=strings[i].length()+1;
              				// Every paired word is passed on, including short ones forced to
              				// Perfect, with its own truncated score rather than the displayed
              				// level.
              				proxy.addOralEnglishWord(wordEO.Text.toLowerCase(),(int) wordEO.Score);								
						}			
						// The result is drawn on the page of the evaluated question.
						View view=mPageViews.get(questionList.indexOf(question));
						TextView statement = (TextView) view.findViewById(R.id.sl_statement);
						TextView sentenceScore=(TextView) view.findViewById(R.id.tv_sentencescore);
						LinearLayout ll_colordescription=(LinearLayout)view.findViewById(R.id.ll_colordescription);
						ll_colordescription.setVisibility(View.VISIBLE);
						// The whole-sentence pronunciation score is shown truncated to an integer,
						// so 87.6 becomes 87.
						sentenceScore.setText(String.valueOf((int)serviceRecord.EvaluationOutcome.PronunciationScore));						
						statement.setText(spannableString);
						adapter.notifyDataSetChanged();
				        // The counter rises on every successful evaluation. With the total from
				        // proxy.mCurrentQuestionList it forms the "n/total" text, and the
				        // completion toast fires when the two are equal.
				        mCompleteCount++;						
						tv_questionfinishIndicator.setText(mCompleteCount+"/"+proxy.mCurrentQuestionList.size()+"题");
						// The proxy's result map keeps only the latest evaluation for each
						// question id.
						if(proxy.CurrentOralEnglishQuestionListResult.containsKey(question.Id))
				    	{
				    		proxy.CurrentOralEnglishQuestionListResult.remove(question.Id);
				    	}	
				    	proxy.CurrentOralEnglishQuestionListResult.put(question.Id,serviceRecord);
				    	if(mCompleteCount==proxy.mCurrentQuestionList.size()) {
				    		Toast.makeText(QuestionsActivity.this, "恭喜，答题已完成。点击提交按钮查看挑战结果",Toast.LENGTH_SHORT).show();
				    	}
					}else
					{
						Toast.makeText(QuestionsActivity.this, "出错了-_-，请尝试重新录音或提交",Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void OnGetSentenceEvaluationError(String errorMsg) {
					mRefreshBar.dismiss();
					Toast.makeText(QuestionsActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, "未检测到有效外部存储器",Toast.LENGTH_SHORT).show();		
			mRefreshBar.dismiss();
			e.printStackTrace();
		}        
	}
	
	private int getNetWorkState()
	{
		// Starts as NONET, and only an active Wi-Fi or mobile network changes it. So both no
		// active network and any other connection type report NONET.
		int stateCode=NONET;
		ConnectivityManager connectMgr=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=connectMgr.getActiveNetworkInfo();
		if(info!=null)
		{
			if(info.getType()==ConnectivityManager.TYPE_WIFI)
			{
				stateCode=WIFI;
			}
			else if(info.getType()==ConnectivityManager.TYPE_MOBILE)
			{
				stateCode=MOBILE;
			}			 
		}
		return stateCode;
	}

	/**
	 * Confirms the use of mobile data before submitting. The positive button calls parseAudio with
	 * the original tagged view, and the negative button only closes the dialog.
	 */
	private void showSubmitDialog(final View v)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("您当前正在使用手机连接网络,提交录音会消耗一些流量,是否确认提交");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				parseAudio(v);
				
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	
	private void setReviewModeFeatures()
	{
		LinearLayout ll_addToWordList=(LinearLayout) findViewById(R.id.ll_sl_addtowordlist);
	}

	private void InitChoices(LinearLayout ll_question,Question question)
	{
		
	}

	private void SetChoicesStyleAndValue(LinearLayout ll_choice,Choice SelectedChoice)
	{
		
	}
	
	/**
	 * Must run before InitView, which reads proxy and fills mPageViews. The clock's first tick
	 * comes one second after creation, then every second at a fixed rate.
	 */
	private void InitMembers()
	{
		proxy=WordChallengeProxy.getInstance(this);		
		mPageViews = new ArrayList<View>();		
		mMediaPlayer=new MediaPlayer();
		mElapsedTimer=new Timer(true);
		mElapsedTimer.scheduleAtFixedRate(TimeElipsedTimerTask, 1000, 1000);
		initSoundPool();
	}
	
	private void ShowUsersChoice(int position)
	{
		
	}
	
    /**
     * Shows the five question numbers of the group that holds position and highlights the current
     * one. Start is the group's first 1-based number: for position 7, 7/5*5+1 gives 6, so the
     * labels read 6 to 10. The third label is highlighted because 7+1 equals 6+2.
     */
    private void SetIndicatorStyle(final int position)
    {
    	TextView tv_indicator1=(TextView) mIndicatorLayout.findViewById(R.id.tv_sl_indicator1);
    	TextView tv_indicator2=(TextView) mIndicatorLayout.findViewById(R.id.tv_sl_indicator2);
    	TextView tv_indicator3=(TextView) mIndicatorLayout.findViewById(R.id.tv_sl_indicator3);
    	TextView tv_indicator4=(TextView) mIndicatorLayout.findViewById(R.id.tv_sl_indicator4);
    	TextView tv_indicator5=(TextView) mIndicatorLayout.findViewById(R.id.tv_sl_indicator5);
    	    	
    	ImageView iv_indicator1=(ImageView) mIndicatorLayout.findViewById(R.id.iv_sl_indicator1);
    	ImageView iv_indicator2=(ImageView) mIndicatorLayout.findViewById(R.id.iv_sl_indicator2);
    	ImageView iv_indicator3=(ImageView) mIndicatorLayout.findViewById(R.id.iv_sl_indicator3);
    	ImageView iv_indicator4=(ImageView) mIndicatorLayout.findViewById(R.id.iv_sl_indicator4);
    	ImageView iv_indicator5=(ImageView) mIndicatorLayout.findViewById(R.id.iv_sl_indicator5);
    	
    	// first question number (1-based) of the group of five containing position
    	final int Start=position/5*5+1;
    	 
    	// All five labels and lines are first reset to the normal look, so only the current one
    	// stays highlighted after a move.
    	ColorStateList csl=getResources().getColorStateList(R.color.navigation);
    	ColorStateList cslnormal=getResources().getColorStateList(R.color.DictSubtleColor);
    	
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
    	if(position+1==Start)
    	{
    		tv_indicator1.setTextColor(csl);
    		iv_indicator1.setImageResource(R.drawable.level_selection_item_line_nevigated);
    	}  
		// Label k of the group moves to page Start+k-2, the 0-based index of number Start+k-1. The
		// listeners are rebuilt on every call because Start changes.
		tv_indicator1.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start-1, true);					
			}
		});
    	tv_indicator2.setText(String.valueOf(Start+1));
    	if(position+1==Start+1)
    	{
    		tv_indicator2.setTextColor(csl);
    		iv_indicator2.setImageResource(R.drawable.level_selection_item_line_nevigated);
    	}
		tv_indicator2.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start, true);					
			}
		});
    	tv_indicator3.setText(String.valueOf(Start+2));
    	if(position+1==Start+2)
    	{
    		tv_indicator3.setTextColor(csl);
    		iv_indicator3.setImageResource(R.drawable.level_selection_item_line_nevigated);
    	}
		tv_indicator3.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start+1, true);					
			}
		});
    	tv_indicator4.setText(String.valueOf(Start+3));
    	if(position+1==Start+3)
    	{
    		tv_indicator4.setTextColor(csl);
    		iv_indicator4.setImageResource(R.drawable.level_selection_item_line_nevigated);
    	}
		tv_indicator4.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start+2, true);					
			}
		});
    	tv_indicator5.setText(String.valueOf(Start+4));
    	if(position+1==Start+4)
    	{
    		tv_indicator5.setTextColor(csl);
    		iv_indicator5.setImageResource(R.drawable.level_selection_item_line_nevigated);
    	}
		tv_indicator5.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(Start+3, true);					
			}
		});
   }	
	
	/**
	 * Formats the elapsed seconds as minutes and two-digit seconds: 75 gives 1:15 and 65 gives
	 * 1:05. Minutes are neither padded nor capped, so 3600 gives 60:00.
	 */
	private void SetTimeText()
	{
		 int min=mTimeElipsed/60;
		 int secs=mTimeElipsed%60;
		 if (secs<10) {
			 tv_timer.setText(min+":0"+secs);
		}else
		{
			tv_timer.setText(min+":"+secs);
		}
	}	
	
	/**
	 * Asks whether to give up the round. Confirming finishes without opening RoundFinishActivity
	 * and without touching the proxy; cancelling keeps the round running.
	 */
	private void showAlertDialog()
	{
		   AlertDialog.Builder builder=new AlertDialog.Builder(QuestionsActivity.this);
		   builder.setIcon(R.drawable.icon_gray);
           builder.setTitle("您确认放弃本回合？");
           builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {                                     
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
            	   QuestionsActivity.this.finish();
               }
           });
           
           builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {                  
               @Override
               public void onClick(DialogInterface dialog, int which) {
               }
           });
           
           AlertDialog dialog=builder.create();
           dialog.show();
	}
	
	/**
	 * The back key always opens the give-up dialog, even in review mode, and is not passed to
	 * super, so the activity does not close on its own. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
		}else {
			isBack=super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
	
}
