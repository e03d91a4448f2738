/*
 * Runs one flashcard round. Each card is taken from FlashCardProxy, shown with its definition
 * hidden, and then graded as known, not known or never show. A grade updates the record's
 * learnedness and attempt time, hands the record back to the proxy and loads the next card. When
 * the proxy reports 100 percent progress, a dialog offers a new task or a return to the selection
 * page. Leaving through onKeyDown saves the recite history, but only if the proxy marked it dirty.
 * onPause stores the total number of words learnt for this notebook.
 */
package valnevia.android.flashcard.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;

import evratix.android.flashcard.data.FlashCardProxy;
import evratix.android.flashcard.data.FlashCardRecord;
import evratix.android.flashcard.data.FlashCardRecordList;
import evratix.android.flashcard.data.FlashCardStatus;
import valnevia.android.fragment.FlashCardFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lint flags fragments that lack a public no-argument constructor, and the only constructor here
 * takes a proxy.
 */
@SuppressLint("ValidFragment")
public class FlashCardDoingFragment extends Fragment{
	
	private RelativeLayout actionBar;
	private Button backBtn; 		
	private TextView tvBarTitle;
	private ImageButton btnQuery;
	
	private ProgressBar pbFlashCard;
	private TextView tvTextPopup;
	private TextView tvHeadword;
	private TextView tvProUS;
	private TextView tvProUK;
	private LinearLayout layoutQuickDefinition;
	private TextView tvQuickDefinition;
	private TextView tvProgress;
	private Button btnKnow;
	private Button btnNotKnow;
	private Button btnNeverShow;
	
	private FlashCardStatus fcStatus;
	private FlashCardProxy fcProxyInstance;
	private FlashCardRecord currentFlashCardRecord;
		
	/**
	 * False while the definition is hidden, so the know button only reveals it. True once the
	 * definition is shown, so the next tap on know grades the card as known.
	 */
	private boolean isBtnKnow;
	
	public FlashCardDoingFragment(FlashCardProxy fcProxyInstance){
		this.fcProxyInstance = fcProxyInstance;
		isBtnKnow = false;	
		fcStatus = FlashCardStatus.getInstance(this.fcProxyInstance.context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View page = initPage(inflater,container);		
		return page;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override 
	public void onResume() {
		super.onResume();
    }
    
    @Override 
   	public void onPause() {
    	// Saved under the notebook GUID, so the count is kept whenever the page is left.
    	fcStatus.setTotalLearntNumber(this.fcProxyInstance.getNotebookUnit().getGUID(), this.fcProxyInstance.getTotalLeanrtNumber());
   		super.onPause();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}	
    
	private View initPage(LayoutInflater inflater, ViewGroup container) {
		View page = inflater.inflate(R.layout.flashcard_doing, container, false);
		
		/* Init top title bar */
		actionBar = (RelativeLayout) page.findViewById(R.id.flashcard_bar);
		backBtn = (Button) actionBar.findViewById(R.id.flashcard_homePageBtn);
		backBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.logo_back_level_icon));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the round and goes to the start page, as the back key does.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		tvBarTitle =  (TextView) actionBar.findViewById(R.id.flashcard_title);
		tvBarTitle.setText("背单词 - " + fcProxyInstance.getNotebookUnit().getDisplayName());
		
		btnQuery =  (ImageButton) actionBar.findViewById(R.id.flashcard_search);
		btnQuery.setImageResource(R.drawable.wordlist_sort);
		// The search button is hidden and made unclickable, because this page offers no search.
		btnQuery.setClickable(false);
		btnQuery.setVisibility(View.INVISIBLE);
		
		/* Init others */
		pbFlashCard = (ProgressBar) page.findViewById(R.id.flashcard_pb);
		tvTextPopup = (TextView) page.findViewById(R.id.text_popup);		
		tvHeadword = (TextView) page.findViewById(R.id.flashcard_headword);
		tvProUS = (TextView) page.findViewById(R.id.flashcard_pro_us);
		tvProUK = (TextView) page.findViewById(R.id.flashcard_pro_uk);
		layoutQuickDefinition = (LinearLayout)page.findViewById(R.id.layout_quickdefinition);
		tvQuickDefinition = (TextView) page.findViewById(R.id.flashcard_quickdefinition);
		tvProgress = (TextView) page.findViewById(R.id.flashcard_progress);
		
		btnKnow = (Button) page.findViewById(R.id.btn_know);
		btnNotKnow = (Button) page.findViewById(R.id.btn_not_know);
		btnNeverShow = (Button) page.findViewById(R.id.btn_not_show);
		
		refreshUI();
	
		btnKnow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// First tap: show the definition and the two other buttons. Second tap: grade the
				// card as known and move to the next one.
				if (!isBtnKnow){
					btnKnow.setText("认识");
					btnNotKnow.setClickable(true);
					btnNotKnow.setVisibility(View.VISIBLE);
					btnNeverShow.setClickable(true);
					btnNeverShow.setVisibility(View.VISIBLE);
					layoutQuickDefinition.setVisibility(View.VISIBLE);
					tvQuickDefinition.setVisibility(View.VISIBLE);	
					tvQuickDefinition.setText(currentFlashCardRecord.getQuickDefinition());
					isBtnKnow = true;
				}
				else{
					updateCurrentRecord(true, false);					
					onClickEvent();
				}
			}
	    });
		
		btnNotKnow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Grading a card as not known leaves learnedness unchanged and only updates the
				// attempt time.
				updateCurrentRecord(false, false);	
				onClickEvent();
			}
	    });
				
		btnNeverShow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Never show marks the record deleted and sets learnedness to 1.
				updateCurrentRecord(true, true);				
				onClickEvent();
			}
	    });
		
		return page;
	}
	
	/**
	 * Hands the graded record to the proxy before refreshAfterClickBtnKnowOrNot and refreshUI, so
	 * the next card is chosen with the grade already counted. isBtnKnow is reset, so the next card
	 * starts with its definition hidden.
	 */
	public void onClickEvent(){
		isBtnKnow = false;
		fcProxyInstance.updateRecordList(currentFlashCardRecord);   			
		isBtnKnow = false;
		fcProxyInstance.refreshAfterClickBtnKnowOrNot();
		refreshUI();
	}
	
	/**
	 * Known adds the rate of increase to learnedness: 0.3 with a rate of 0.2 gives 0.5. The text
	 * timestamp and the millisecond time come from the same Date, so they always agree. A null
	 * current record changes nothing.
	 */
	public void updateCurrentRecord(boolean know, boolean isDeleted){
		if (currentFlashCardRecord != null){
			currentFlashCardRecord.setDeletedFlag(isDeleted);
			if (isDeleted){
				currentFlashCardRecord.setLearnedness(1);
			}else if (know){
				double learnednessOld = currentFlashCardRecord.getLearnedness();		    	
				currentFlashCardRecord.setLearnedness(learnednessOld + currentFlashCardRecord.getRateOfIncrease());
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
		    String strDate = sdf.format(now);
			currentFlashCardRecord.setLastAttempt(strDate);	
	    	currentFlashCardRecord.setLastAttemptTime(now.getTime());
		}
	}
	
	private void refreshUI(){
		// The next card is fetched before progress is read, so progress reflects the card that was
		// just graded.
		currentFlashCardRecord = fcProxyInstance.getNextWord();
		int progress = fcProxyInstance.getProgress();
		if (progress == 100) {
			tvTextPopup.setVisibility(View.VISIBLE);
			tvTextPopup.setText("恭喜！当前任务已经完成了，加油！");
			// The dialog cannot be cancelled, so the user must either start another group or
			// leave.
			AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon);
			builder.setTitle("好厉害！当前任务已经完成了，要继续来一组吗？");                                          
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					fcProxyInstance.prepareNewTask(0);
					dialog.cancel();	
					onKeyDown(KeyEvent.KEYCODE_UNKNOWN, null);
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The new task gets as many words as are still available. With 0 words the
					// user is told there is nothing new and is sent to the selection page.
					int addedNewOrRevNumber = fcProxyInstance.getAvailableNewWordsNumber();
					fcProxyInstance.prepareNewTask(addedNewOrRevNumber);
					if (addedNewOrRevNumber > 0){
						refreshUI();
					}else{
						dialog.cancel();
						Toast.makeText(FlashCardDoingFragment.this.getActivity(), "没有新单词可以学习", Toast.LENGTH_SHORT).show();
						onKeyDown(KeyEvent.KEYCODE_UNKNOWN, null);
					}
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
		else {
			tvTextPopup.setVisibility(View.GONE);
			pbFlashCard.setProgress(progress);
			tvProgress.setText(fcProxyInstance.getProgressStr());
			tvHeadword.setText(currentFlashCardRecord.getHeadWord());
			tvProUS.setText(currentFlashCardRecord.getPhoneticUS());
			tvProUK.setText(currentFlashCardRecord.getPhoneticUK());		
			// Redraws the button state from isBtnKnow, so the buttons match whether the definition
			// is currently shown.
			if (isBtnKnow){
				btnKnow.setText("认识");
				btnNotKnow.setClickable(true);
				btnNotKnow.setVisibility(View.VISIBLE);
				btnNeverShow.setClickable(true);
				btnNeverShow.setVisibility(View.VISIBLE);
				layoutQuickDefinition.setVisibility(View.VISIBLE);
				tvQuickDefinition.setVisibility(View.VISIBLE);
				tvQuickDefinition.setText(currentFlashCardRecord.getQuickDefinition());
			}
			else{
				btnKnow.setText("显示释义");
				btnNotKnow.setClickable(false);
				btnNotKnow.setVisibility(View.INVISIBLE);
				btnNeverShow.setVisibility(View.INVISIBLE);
				tvQuickDefinition.setVisibility(View.INVISIBLE);
				layoutQuickDefinition.setVisibility(View.INVISIBLE);
			}
		}
	}
	
    /**
     * Only KEYCODE_BACK, which returns to the start page, and KEYCODE_UNKNOWN, which returns to
     * the selection page, are passed from this class. The review count is always updated. The list
     * is sorted and saved only when it is non-empty and dirty, and the dirty flag is then cleared
     * so the same list is not saved again.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
 	    /* Save FCWL only when needed. */
  		FlashCardRecordList fcWordList = fcProxyInstance.getWordReciteHistory();
  		fcWordList.setReviewNum(fcProxyInstance.getLeftReviewNum());
  		if (!fcWordList.isNullOrEmpty() && fcProxyInstance.isDirty) {
  			fcProxyInstance.sort();
  			fcProxyInstance.saveFlashCardWordList(fcWordList);
  			fcProxyInstance.isDirty = false;
  		}
  		
		Fragment frag = null;
		String param = null;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			frag = new FlashCardStartFragment(fcProxyInstance);
			param = "flashcard_start";
		} else if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			frag = FlashCardFragment.getInstance();
			param = "flashcard_select";
		}
		
		FragmentTransaction ts = getFragmentManager().beginTransaction();
		// method to set custom animations for the transaction
		ts.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		// Replace the contents of the container with the new fragment
		ts.replace(R.id.activity_blank, frag, param);
		// call commit() to make the change take effect
		ts.commit();
    }

}
