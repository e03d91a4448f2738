/*
 * Runs one flash-card session. initViews pulls cards from the shared FlashCardManager into a list
 * that backs an AdapterViewFlipper. Fling gestures drive the session: left and right move between
 * cards, and up marks the shown card memorized. Marking updates the card's score and review time,
 * saves the card through the manager and drops it from the list, and once the list is empty a
 * dialog offers another round. refreshCurrentCard keeps currentCard and the hint state in step
 * with the flipper, and finishSession writes progress back when the session ends by the back
 * button, the back key or the dialog.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.FlashCardAdapter;
import evratix.android.flashcard.FlashCardItem;
import evratix.android.flashcard.FlashCardManager;
import evratix.android.flashcard.FlashCardProgress;
import evratix.android.module.personalization.PersonalizationHelper;
import evratix.android.util.EventTracker;
import evratix.android.util.ToastUtil;
import valnevia.android.instrumentation.LoggerWithQuasar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class FlashCardDoingActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private RelativeLayout topBar;
	private LinearLayout backButton;
	private TextView titleView;
	private ImageButton searchButton;
    AdapterViewFlipper viewFlipper;
    private FlashCardAdapter cardAdapter;
    private TextView newWordsView;
    private TextView reviewedView;
    LinearLayout currentFlipLayout;
    private TextView clickToSearchView;
    private LinearLayout revertIndicatorLayout;
    FlashCardManager manager;

    private GestureDetector gestureDetector;
    
    /**
     * Wall-clock millis stamped in onResume; showFinishDialog subtracts it to report the session
     * length in seconds.
     */
    private long startTime = 0;
    
	/**
	 * Card the flipper is showing, set by refreshCurrentCard. The fling handlers and
	 * updateCardStatus act on it, so it must be refreshed after every flipper move or list change.
	 */
	private FlashCardItem currentCard = null;
	
	private int unusedCount = 0;
	
	/**
	 * True while the revert indicator is visible on the current card. refreshCurrentCard leaves it
	 * true, so the first touch on a fresh card reveals its quick definition.
	 */
	private boolean quickDefinitionShown = false;
	
	/**
	 * Cards for this round in flipper order. The adapter is handed this same list, and an up-fling
	 * removes cards from it.
	 */
	List<FlashCardItem> cards = new ArrayList<FlashCardItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getIntent().getExtras();
    	PersonalizationHelper.apply(this);
    	this.setContentView(R.layout.flashcard_doing);    	
    	gestureDetector = new GestureDetector(this,this);
    	manager = FlashCardManager.getInstance();
		initViews();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While the hint is in its first state, any touch writes the quick definition into the
		// current card view, shows it, flips the hint and logs the event. The touch still goes on
		// to the gesture detector below, so swipes keep working.
		if(this.quickDefinitionShown){
			if(currentFlipLayout == null)
			{
				return false;
			}
			TextView quickDefinitionView = (TextView)currentFlipLayout.findViewById(R.id.flashcard_quickdefinition);
			quickDefinitionView.setVisibility(View.VISIBLE);
			quickDefinitionView.setText(currentCard.getQuickDefinition());
			toggleQuickDefinition();
			//记录点击次数事件
			EventTracker.trackEvent(null, this, EventTracker.FLASHCARD_QUICK_DEFINITION);
		}
		return gestureDetector.onTouchEvent(e);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Up is checked before left and right, so a diagonal swipe with more than 150 px of upward
		// travel counts as memorized. Distances are start minus end in pixels: a start Y of 800
		// and an end Y of 600 gives 200, which is over the threshold.
		boolean processed = false;
		    if(e1.getY()-e2.getY()>150) //up
		    {
		    	if(currentCard != null)
		    	{
		    		// The card is removed and the adapter refreshed first, but currentCard still
		    		// points at the removed card. The status update and save below therefore apply
		    		// to that card, which is why refreshCurrentCard must run only after them.
		    		this.cards.remove(this.currentCard);
		    		cardAdapter.setCards(cards);
		    		// The headword is read from the old card view before currentFlipLayout is
		    		// reassigned.
		    		ToastUtil.show(((TextView)this.currentFlipLayout.findViewById(R.id.flashcard_headword)).getText() + ", 我记住了！");
		        	this.updateCardStatus(true, true);
		        	this.persistCurrentCard();
		        	if(viewFlipper.getCurrentView() != null)
		        	{
		        		currentFlipLayout = (LinearLayout)viewFlipper.getCurrentView().findViewById(R.id.flashcard_innerFlip);
		        	}
		        	this.refreshCurrentCard();
		        	// The dialog check runs after 200 ms and shows a dialog only when the list has
		        	// become empty.
		        	Handler h = new Handler();
		        	h.postDelayed(new Runnable(){
		        	    @Override
		        	    public void run() {
		        	    	showFinishDialog();
		        	    }
		        	},200);
		        	processed = true;
		        }
		    }
		    else if(e1.getX()-e2.getX()>150) //left
		    {
		    	if(this.currentCard != null && cards.size()>0)
		    	{
		    		// Moving the flipper changes the displayed child, so the inner layout and
		    		// currentCard are resolved again from the new view.
		    		viewFlipper.showNext();
		            currentFlipLayout = (LinearLayout)viewFlipper.getCurrentView().findViewById(R.id.flashcard_innerFlip);
		            refreshCurrentCard();
		        	processed = true;
		    	}
		    }
		    else if(e1.getX()-e2.getX()<-150) //right
		    {
		    	if(this.currentCard != null && cards.size()>0)
		    	{
		    		viewFlipper.showPrevious();
		            currentFlipLayout = (LinearLayout)viewFlipper.getCurrentView().findViewById(R.id.flashcard_innerFlip);
		            refreshCurrentCard();
		        	processed = true;
		    	}
		    }
	    return processed;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().addClickEvent("flashcardFinish");
		LoggerWithQuasar.getInstance().onStop();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reset on every resume, so the reported duration counts from the last time the screen
		// came to the front.
		startTime = Calendar.getInstance().getTimeInMillis();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
	}
	
	final void initViews()
	{
		topBar = (RelativeLayout) findViewById(R.id.flashcard_bar);
		topBar.findViewById(R.id.flashcard_btn_more).setVisibility(View.INVISIBLE);
		backButton = (LinearLayout) topBar.findViewById(R.id.ll_btnback);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishSession();
				finish();
			}
		});
		titleView = (TextView) topBar.findViewById(R.id.wordlist_title);
		titleView.setText(this.getResources().getString(R.string.FlashCard) + " - " + manager.getNotebook().getDisplayName());

		searchButton = (ImageButton) topBar.findViewById(R.id.flashcard_search);
		// 先禁用
		searchButton.setImageResource(R.drawable.wordlist_sort);
		searchButton.setClickable(false);
		searchButton.setVisibility(View.INVISIBLE);
		
		viewFlipper = (AdapterViewFlipper) findViewById(R.id.viewFlipper);
	    
		// Collects cards until nextCard returns null or hands back one already in the list, so no
		// card is added twice.
		FlashCardItem currentCard = manager.nextCard();
		while(currentCard != null && !cards.contains(currentCard)){
			if(!cards.contains(currentCard)){
				cards.add(currentCard);
			}
			currentCard = manager.nextCard();
		}
	    
	    // The last argument is true when the notebook is not read-only.
	    cardAdapter = new FlashCardAdapter(cards, this, !manager.getNotebook().isIsReadOnly());
	    viewFlipper.setAdapter(cardAdapter);
    	// The flipper may have no current view when the list is empty. In that case
    	// currentFlipLayout stays null and toggleQuickDefinition does nothing.
    	if(viewFlipper.getCurrentView() != null)
    	{
    		currentFlipLayout = (LinearLayout)viewFlipper.getCurrentView().findViewById(R.id.flashcard_innerFlip);
    	}
    	newWordsView = (TextView)findViewById(R.id.tv_newwordsthisround);
    	reviewedView = (TextView)findViewById(R.id.tv_wordstorecitethisround);
	    this.refreshCurrentCard();
        	
	    //屏蔽收藏按钮
        ImageButton searchWord = (ImageButton)findViewById(R.id.btnWordlist);
        searchWord.setVisibility(View.GONE);
	}

	/**
	 * Callers run updateCardStatus first, so the new score and review time are what get stored.
	 */
	public void persistCurrentCard(){
    	manager.updateCard(currentCard);
    	manager.saveCard(currentCard);
	}
	
	/**
	 * With memorized true the score is set to 1. Otherwise, when moveBackwards is true, the card's
	 * step is added to its score: 0.4 plus a step of 0.2 gives 0.6. Whenever a card is present,
	 * its review time is stamped both as text and as epoch millis.
	 */
	public void updateCardStatus(boolean moveBackwards, boolean memorized){
		if(currentCard != null){
			//更改单词为已学
			currentCard.setLearnt(memorized);
			if(memorized)
			{
				currentCard.setScore((double)1);
			}
			else{
				if(moveBackwards){
					double score = currentCard.getScore();
					double step = (currentCard.getStep());
					currentCard.setScore(score+step);
				}
			}
			//更新时间（末次做题时间）
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date();
			currentCard.setLastReviewTime(df.format(curDate));
			currentCard.setLastReviewTimestamp(curDate.getTime()); //毫秒
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	final void refreshCurrentCard()
	{
		if(cards.size() > 0){
	    	// Maps the flipper's child index onto the list, which may have shrunk after a removal.
	    	// With 3 cards an index of 5 becomes 5 % 3 = 2, and a negative index falls to the last
	    	// card.
	    	int displayedIndex = viewFlipper.getDisplayedChild();
			if(displayedIndex >= cards.size()){
				displayedIndex = (displayedIndex)%(cards.size());
			}
			if(displayedIndex < 0){
				displayedIndex = cards.size()-1;
			}
			currentCard = cards.get(displayedIndex);
		}
		// 刷新顶部的单词统计
    	newWordsView.setText(manager.getNewWordsThisRound());
    	reviewedView.setText(manager.getWordsToReciteThisRound());
		// 重置单词快速释义状态
		this.quickDefinitionShown = false;
		this.toggleQuickDefinition();
	}
	
	final void showFinishDialog()
	{
		// Does nothing while cards remain. The dialog cannot be cancelled, so it closes only
		// through one of its two buttons.
		if(cards.size() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(R.drawable.icon_gray);
	    	builder.setTitle("好厉害！本次任务已经完成了，要继续来一组吗？");
	        builder.setNegativeButton("不，这次就到这儿", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishSession();
					finish();
				}
			});
	        builder.setPositiveButton("好，再来一组", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//用户点击继续后也保存过一次，再点击返回时不应再更新
					manager.needSave = false;

					//立即开启下一次背单词任务
			    	Intent intent = new Intent(FlashCardDoingActivity.this,FlashCardStartActivity.class);
			    	intent.putExtra("WordListId", manager.getNotebook().getId());
					FlashCardDoingActivity.this.startActivity(intent);
					FlashCardDoingActivity.this.finish();
				}
			});
	        builder.setCancelable(false);
	        builder.show();
	        // 记录背单词时长事件
	        long duration = (Calendar.getInstance().getTimeInMillis() - startTime)/1000;
	        EventTracker.trackDuration(this, EventTracker.FLASHCARD_DURATION, null, duration);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finishSession runs before super, which then applies the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishSession();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 背单词会话终止时，需要做的收尾工作
	 */
	final void finishSession(){
		//更新当前任务的进度
		FlashCardProgress existedPlan = this.manager.getProgress();
		// The review count is copied into the progress and the manager commits on every call. The
		// stored progress is replaced only when it is unfinished and needSave is set, and clearing
		// the flag afterwards stops a second call from saving again.
		existedPlan.setReviewCount(manager.getReviewCount());
		this.manager.commit();
		if (!existedPlan.isFinished() && manager.needSave)
		{
			//update plan if not finished yet
			this.manager.deleteProgress();
			this.manager.saveProgress(existedPlan);
			this.manager.needSave=false;
		}
	}
	
	private void toggleQuickDefinition(){
		// The views are looked up on each call because currentFlipLayout changes with every card.
		if(this.currentFlipLayout == null) return;
		revertIndicatorLayout = (LinearLayout) this.currentFlipLayout.findViewById(R.id.ll_clicktorevertIndicator);
		clickToSearchView = (TextView)this.currentFlipLayout.findViewById(R.id.tv_clicktosearch);
		if(quickDefinitionShown)
		{
			revertIndicatorLayout.setVisibility(View.GONE);
			clickToSearchView.setVisibility(View.VISIBLE);
			quickDefinitionShown = false;
		}
		else{
			revertIndicatorLayout.setVisibility(View.VISIBLE);
			clickToSearchView.setVisibility(View.GONE);
			quickDefinitionShown = true;
		}
	}
}
