/*
 * Runs one flash-card study session: each pass of refreshUI pulls the next record from the shared
 * FlashCardProxy singleton, shows its headword and phonetics, and waits for a judgement. The know,
 * not-know and never-show buttons update the record's learnedness and attempt time, hand it to the
 * proxy, then either reveal the definition with a next-word button or move straight to the next
 * word. When the proxy has no next word, a dialog offers another group or ends the session.
 * Progress is written to storage through saveStatus from the back button, the back key and the
 * dialog's exit branches, and only when the proxy is marked dirty.
 */
package evratix.android.flashcard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.flashcard.data.FlashCardRecord;
import evratix.android.flashcard.data.FlashCardRecordList;
import evratix.android.flashcard.data.FlashCardStatus;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.personalization.PersonalData;
import evratix.android.utility.ComponentCommunicationUtility;
import evratix.android.utility.MD5Utility;
import evratix.android.utility.MediaUtility;
import evratix.android.utility.NetworkUtility;
import evratix.wordlist.R;

import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.query.ApplicationContextProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for the study round; all word state lives in the FlashCardProxy singleton, and this
 * activity only holds the record currently on screen plus the view flags that drive which panels
 * are visible.
 */
@SuppressLint("ValidFragment")
public class FlashCardDoingActivity extends Activity{

    private FlashCardProxy fcProxyInstance;
    private LinearLayout layoutQuickDefinition;
    private TableLayout tl_judgeword;
    private LinearLayout ll_nextword, ll_showdefinitionIndicator, ll_clicktosearchword;
    private TextView tv_newwordsthisround, tv_wordtorecitethisround, tvQuickDefinition,
            tvHeadword, tvProUS, tvProUK, tvProgress;
    private TextView tv_clicktosearch;
    private LinearLayout backBtn;
    private Button btn_pron, btn_pronUK;
    private LinearLayout btnKnow, btnNotKnow, btnNeverShow;
    private RelativeLayout actionBar;
    private TextView tvBarTitle;

    /**
     * Record on screen; it becomes null when the proxy's getNextWord has nothing left, which is
     * what triggers the end-of-task dialog.
     */
    private FlashCardRecord currentFlashCardRecord = null;
    private FlashCardStatus fcStatus;

    private Typeface mTf;
    private ImageButton btnQuery;
    private LinearLayout ll_PronUS, ll_PronUK;
    /**
     * Toggled only by refreshIndicator and reset by refreshUI; after refreshUI it is true while
     * the definition is hidden and the tap-to-reveal indicator is visible, and false once the
     * definition has been revealed.
     */
    private boolean isDefinitionShown = false;
    private MediaUtility mMediaUtility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so this line cannot move
        // below the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fcProxyInstance = FlashCardProxy.getInstance();// get instance
        fcStatus = FlashCardStatus.getInstance(fcProxyInstance.context);
        mMediaUtility = MediaUtility.getInstance(FlashCardDoingActivity.this);

        // Applied before setContentView so the layout is inflated with the chosen locale's
        // resources.
        LocaleHelper.applyLocale(this);
        setContentView(R.layout.flashcard_doing);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerWithQuasar.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The finish event is logged before the logger's onStop so it is still recorded in this
        // session.
        LoggerWithQuasar.getInstance().addClickEvent("flashcardFinish");
        LoggerWithQuasar.getInstance().onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {

        actionBar = (RelativeLayout) findViewById(R.id.flashcard_bar);
        actionBar.findViewById(R.id.flashcard_btn_more).setVisibility(View.INVISIBLE);
        // Custom font used only for the US and UK phonetic text views below.
        mTf = Typeface.createFromAsset(getAssets(), "fonts/bing_font.ttf");

        // save the status and close this screen
        backBtn = (LinearLayout) actionBar.findViewById(R.id.ll_btnback);
        // Saves before finishing so judgements made in this round are not lost; saveStatus writes
        // only if the proxy is dirty.
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                saveStatus();

                FlashCardDoingActivity.this.finish();
            }
        });

        // set the bar name
        tvBarTitle = (TextView) actionBar.findViewById(R.id.wordlist_title);
        // Title reads as the localized flash-card label, a dash, then the notebook unit's display
        // name.
        tvBarTitle.setText(getResources().getString(R.string.FlashCard) + " - "
                + fcProxyInstance.getNotebookUnit().getDisplayName());

        // disable the search operation
        btnQuery = (ImageButton) actionBar.findViewById(R.id.flashcard_search);
        btnQuery.setImageResource(R.drawable.wordlist_sort);
        btnQuery.setClickable(false);
        btnQuery.setVisibility(View.INVISIBLE);

        tl_judgeword = (TableLayout) findViewById(R.id.tl_judgeword);
        tvHeadword = (TextView) findViewById(R.id.flashcard_headword);

        tvProUS = (TextView) findViewById(R.id.flashcard_pro_us);

        tvProUK = (TextView) findViewById(R.id.flashcard_pro_uk);
        tvProUS.setTypeface(mTf);
        tvProUK.setTypeface(mTf);
        ll_PronUS = (LinearLayout) findViewById(R.id.ll_USPron);
        ll_PronUK = (LinearLayout) findViewById(R.id.ll_UKPron);
        ll_nextword = (LinearLayout) findViewById(R.id.ll_nextword);
        ll_showdefinitionIndicator = (LinearLayout) findViewById(R.id.ll_clicktorevertIndicator);
        ll_clicktosearchword = (LinearLayout) findViewById(R.id.ll_clicktosearch);

        layoutQuickDefinition = (LinearLayout) findViewById(R.id.layout_quickdefinition);
        tvQuickDefinition = (TextView) findViewById(R.id.flashcard_quickdefinition);
        tvProgress = (TextView) findViewById(R.id.flashcard_progress);
        tv_newwordsthisround = (TextView) findViewById(R.id.tv_newwordsthisround);
        tv_wordtorecitethisround = (TextView) findViewById(R.id.tv_wordstorecitethisround);
        // Judgement button
        btnKnow = (LinearLayout) findViewById(R.id.ll_know);
        btnNotKnow = (LinearLayout) findViewById(R.id.ll_not_know);
        btnNeverShow = (LinearLayout) findViewById(R.id.ll_not_show);

        btn_pron = (Button) findViewById(R.id.btn_pron);
        btn_pronUK = (Button) findViewById(R.id.btn_pron_UK);

        // Must run after every findViewById above, because refreshUI writes to these views and
        // loads the first record.
        refreshUI();

        LinearLayout ll_wordclickable = (LinearLayout) findViewById(R.id.ll_wordclickable);
        ll_wordclickable.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // True here means the definition is still hidden; tapping reveals it and
                // refreshIndicator then flips the flag to false, so a second tap does nothing
                // until the next word.
                if (isDefinitionShown) {

                    tvQuickDefinition.setVisibility(View.VISIBLE);
                    layoutQuickDefinition.setVisibility(View.VISIBLE);
                    tvQuickDefinition
                            .setText(currentFlashCardRecord.getQuickDefinition());
                    refreshIndicator();
                }
            }

        });



        // Define the action of know button
        btnKnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The record is updated first so that onClickEvent hands the proxy the record with
                // its new learnedness and attempt time.
                updateCurrentRecord(true ,false);
                onClickEvent();
                
            	    // Flips the flag before the test: if the definition was hidden, the flag
            	    // becomes false and the definition plus next-word button are shown; if it was
            	    // already revealed by a tap, the flag becomes true and the next word loads at
            	    // once.
            	    refreshIndicator();
                if(! isDefinitionShown)
            	    ShowNextWordButtonAndDefinition();
                else
                    refreshUI();                
            }
        });

    
        // Define the action of not know button
        btnNotKnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Not knowing leaves learnedness unchanged; only the delete flag and attempt time
                // are written.
                updateCurrentRecord(false,false);
                onClickEvent();
               
            	    refreshIndicator();
                if(! isDefinitionShown)
            	    ShowNextWordButtonAndDefinition();
                else
                    refreshUI();
            }

        });

        // Define the action of delete from plan button
        btnNeverShow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Never-show marks the record deleted and sets learnedness to the maximum of 1.0,
                // regardless of the know argument.
                updateCurrentRecord(true,true);  
                onClickEvent();
            	
            	    refreshIndicator();
                if(! isDefinitionShown)
            	    ShowNextWordButtonAndDefinition();
                else
                    refreshUI();
                
            }
        });

        // Define the operation on the what does the word means
        tv_clicktosearch = (TextView) findViewById(R.id.tv_clicktosearch);
        tv_clicktosearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Null or empty headwords are ignored, and nothing happens unless some component
                // has registered an onActivityLaunch listener.
                if (currentFlashCardRecord.getHeadWord() != null
                        && currentFlashCardRecord.getHeadWord().length() > 0) {
                    ComponentCommunicationUtility componentCommunicationUtility = ComponentCommunicationUtility.getInstance();

                    // Hand the headword to the registered launch listener
                    if (null != componentCommunicationUtility.onActivityLaunch) {
                        componentCommunicationUtility.onActivityLaunch.ActivityLaunchEvent(currentFlashCardRecord.getHeadWord());
                    }
                }
            }
        });
        
        mMediaUtility.mOnAudioPreparedCallback = new MediaUtility.OnAudioPreparedCallback()
		{

			@Override
			public void OnAudioPrepared()
			{
			}
			
		};

        // Pronunciation button
        // Define US voice playing
        btn_pron.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is keyed by the headword's MD5 signature; the boolean selects the US
                // recording here and the UK one in the next listener.
                mMediaUtility.playAudio(
						MD5Utility.getSignature(currentFlashCardRecord
	                            .getHeadWord()), true);

            }
        });
        // Define UK voice playing
        btn_pronUK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaUtility.playAudio(
						MD5Utility.getSignature(currentFlashCardRecord
	                            .getHeadWord()), false);
            }
        });

        // Hide the wordlist button
        ImageButton btnWordlist = (ImageButton) findViewById(R.id.btnWordlist);
        btnWordlist.setVisibility(View.GONE);

        
        // Define the operation on the next word
        ll_nextword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// Loads the next record and restores the judgement panel, hiding the definition
            	// and next-word button again.
            	refreshUI();
            }
                 	
        });
    }

    /**
     * Pushes the judged record into the proxy's list and lets it recompute its round state;
     * callers run this before refreshUI asks for the next word.
     */
    public void onClickEvent()
    {
         fcProxyInstance.updateRecordList(currentFlashCardRecord);

        fcProxyInstance.refreshAfterClickBtnKnowOrNot();

       
    }
    
    /**
     * A null current record leaves everything untouched. Learnedness rises by the record's rate
     * only on know, for example 0.4 with a rate of 0.2 becomes 0.6; a delete forces 1.0 and a
     * not-know keeps the old value.
     */
    public void updateCurrentRecord(boolean know, boolean isDeleted) {
        if (currentFlashCardRecord != null) {
        	
        	// update delete flag
        	currentFlashCardRecord.setDeletedFlag(isDeleted);
        	
        	// update learnedness
        	if (isDeleted) {
        		currentFlashCardRecord.setLearnedness(1.0);
        	}
        	else if (know) {
        		double learnedness = currentFlashCardRecord.getLearnedness();
             	currentFlashCardRecord.setLearnedness(learnedness + currentFlashCardRecord.getRateOfIncrease());
        	}
        	
        	// update last attempt time
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            currentFlashCardRecord.setLastAttempt(df.format(date));
            
            currentFlashCardRecord.setLastAttemptTime(date.getTime());
        }
    }

    private void refreshUI() {
        // Logs the round event on every call, including the first load and each move to a new
        // word.
        LoggerWithQuasar.getInstance().addClickEvent("flashcardRoundFinish");
        
        currentFlashCardRecord = fcProxyInstance.getNextWord();
       
       
        // Progress counters are refreshed before the null check so the completion dialog is shown
        // over the final counts.
        tv_newwordsthisround.setText(fcProxyInstance.getNewWordLearningProgress());
        
        tv_wordtorecitethisround.setText(fcProxyInstance.getWordsToReviewProgress());
        if (currentFlashCardRecord == null) {
            // Dialog is non-cancelable, so the user must pick one of the two buttons to leave this
            // state.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon_gray);
            builder.setTitle("好厉害！本次任务已经完成了，要继续来一组吗？");
            
            builder.setNegativeButton("先不了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Declining prepares a task with zero new words, then saves and closes the
                	// screen.
                	fcProxyInstance.prepareNewTask(0);
                	dialog.cancel();
                	
            		saveStatus();
                	FlashCardDoingActivity.this.finish();
                }
            });
            builder.setPositiveButton("再来一组", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                        
                    	// Another group is sized by the proxy's count of available new words; if
                    	// that count is positive refreshUI recurses to show the first word,
                    	// otherwise the user is told and the session is saved and closed.
                    	int num = fcProxyInstance.getAvailableNewWordsNumber();
                    	fcProxyInstance.prepareNewTask(num);
                    	
                    	// okay to go : there is new word to learn
                	    if (num > 0) {
                            refreshUI();
                        }
                        else {
                            // tell user there is no new word
                            dialog.cancel();
                            Toast.makeText(FlashCardDoingActivity.this, "没有新单词可以学习", Toast.LENGTH_SHORT).show();
                            saveStatus();
                        	FlashCardDoingActivity.this.finish();
                        }
                   }
		  });
            
		  builder.setCancelable(false);
	      builder.show();
        } else {
            tvProgress.setText(fcProxyInstance.getProgressStr());
           
            tvHeadword.setText(currentFlashCardRecord.getHeadWord());
           
            String USPron = currentFlashCardRecord.getPhoneticUS();
            String UKPron = currentFlashCardRecord.getPhoneticUK();

            // Each phonetic row is shown only for a non-null, non-empty string; otherwise its
            // whole row is removed from layout.
            if (USPron != null && USPron.length() > 0) {
                tvProUS.setText(USPron);
                ll_PronUS.setVisibility(View.VISIBLE);
            } else {
                ll_PronUS.setVisibility(View.GONE);
            }

            if (UKPron != null && UKPron.length() > 0) {
                tvProUK.setText(UKPron);
                ll_PronUK.setVisibility(View.VISIBLE);
            } else {
                ll_PronUK.setVisibility(View.GONE);
            }
            
            ll_nextword.setVisibility(View.INVISIBLE);
            tl_judgeword.setVisibility(View.VISIBLE);            
            tvQuickDefinition.setVisibility(View.INVISIBLE);
            layoutQuickDefinition.setVisibility(View.INVISIBLE);
            // Reset to false so the refreshIndicator call at the end flips it to true, showing the
            // reveal indicator for the new word.
            isDefinitionShown = false;
            
            int networkState = NetworkUtility.getNetworkType(ApplicationContextProvider.getContext());
            
    		// Auto-play happens only when a US phonetic is present and the personal settings allow
    		// recite voice on the current network type.
    		if ((ll_PronUS.getVisibility() == View.VISIBLE) && PersonalData.allowWordReciteVoice(networkState))
    		{
    			// play the US pronunciation automatically when the settings allow it on this network
    				mMediaUtility.playAudio(MD5Utility.getSignature(currentFlashCardRecord.getHeadWord()),
                               true);
            }
            refreshIndicator();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves first and then falls through to the default handling, which closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	saveStatus();
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The remaining review count is stored on the history list every time, but the list is sorted
     * and written only when it is non-empty and the proxy is dirty; clearing the dirty flag
     * afterwards makes a repeated call skip the write.
     */
    private void saveStatus() {
    	
		// get flash card ready to study list
		FlashCardRecordList flashCardReadyToStudyRecordList = fcProxyInstance.getWordReciteHistory();
		
		// Save the number of remaining review words to a record. 
		flashCardReadyToStudyRecordList.setReviewNum(fcProxyInstance.getLeftReviewNum());

		// Check if it is necessary to save. Save only when it is not null and
		// data have been changed. 
		if (flashCardReadyToStudyRecordList
				.isNullOrEmpty() ==false && fcProxyInstance.isDirty) {
			fcProxyInstance.sort();
			fcProxyInstance
					.saveFlashCardWordList(flashCardReadyToStudyRecordList);
			fcProxyInstance.isDirty = false;
		}
    }
  
    /**
     * Replaces the judgement buttons with the next-word button, so the same word cannot be judged
     * twice before moving on.
     */
    private void ShowNextWordButtonAndDefinition() {
		layoutQuickDefinition.setVisibility(View.VISIBLE);
        tvQuickDefinition.setVisibility(View.VISIBLE);
        tvQuickDefinition.setText(currentFlashCardRecord.getQuickDefinition());

		ll_nextword.setVisibility(View.VISIBLE);
		tl_judgeword.setVisibility(View.GONE);
	}
    
    /**
     * Swaps between the reveal indicator and the search prompt and inverts isDefinitionShown;
     * callers depend on the flag's value after this flip to decide what to show next.
     */
    private void refreshIndicator()
    {
	    	if(isDefinitionShown)
	    	{
	    		ll_showdefinitionIndicator.setVisibility(View.GONE);
	    		ll_clicktosearchword.setVisibility(View.VISIBLE);
	    		isDefinitionShown = false;
	    		
	    	}
	    	else
	    	{
	    		ll_showdefinitionIndicator.setVisibility(View.VISIBLE);
	    		ll_clicktosearchword.setVisibility(View.GONE);
	    		isDefinitionShown = true;
	    	}
    }
    
 
}
