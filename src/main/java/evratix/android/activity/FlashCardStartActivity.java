/*
 * Shows the study-plan screen for the notebook held by the shared FlashCardManager before a
 * session starts. Each onResume rereads the manager's notebook and progress, rebuilds the views,
 * and fills in days studied, learnt count and the review, new and total counts, capping review and
 * total at 100 with a "+". The four plan buttons change the daily new-word plan through the
 * manager and refresh the counts and the start button, which opens FlashCardDoingActivity. Text
 * colors mark whether each count is zero, and unsaved progress is written back when a key press
 * reaches onKeyDown.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.flashcard.FlashCardManager;
import evratix.android.flashcard.FlashCardProgress;
import evratix.android.flashcard.FlashCardStore;
import evratix.android.module.personalization.PersonalizationHelper;
import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.Date;

@SuppressLint("ValidFragment")
public class FlashCardStartActivity extends BaseActivity {
	private RelativeLayout topBar;
	private LinearLayout backButton;
	private TextView wordListName;
	private TextView daysView;
	private TextView learntView;
	private TextView allView;
	private TextView reviewView;
	private TextView newWordView;
	private TextView totalView;
	private Button startButton;
	
	Button plan10Button;
	Button plan20Button;
	Button plan30Button;
	Button plan0Button;
	
	FlashCardManager manager;
	
	private FlashCardStore store;
	
	private LinearLayout rootLayout;
	
    private FlashCardProgress progress = null;
    private NotebookUnit wordList = null;
    
    Resources resources = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	PersonalizationHelper.apply(this);
		setContentView(R.layout.flashcard_start);
	}
	
	@Override
	public void onResume(){

		// State is reread on every resume, so the screen reflects the manager's current data. As a
		// result, initViews also reattaches every listener each time.
		manager = FlashCardManager.getInstance();
		wordList = manager.getNotebook();
        progress = manager.getProgress();
        store = FlashCardStore.getInstance(manager.context);
		rootLayout = (LinearLayout)this.findViewById(R.id.ll_root);
        this.initViews();
		super.onResume();
	}

	private void updateCountColors(){
		// Counts are read back from the text views. A trailing "+" marks the capped value and
		// counts as positive; otherwise the number is parsed, and zero or less gets the
		// attribution color.
		String totalCountText = this.totalView.getText().toString();
		if(totalCountText.endsWith("+")){
			this.totalView.setTextColor(resources.getColor(R.color.navigation));
		}
		else
		{
			int totalCount = Integer.parseInt(totalCountText);
			if(totalCount <= 0){
				this.totalView.setTextColor(resources.getColor(R.color.attribution));
			}
			else{
				this.totalView.setTextColor(resources.getColor(R.color.navigation));
			}
		}
		
		// The new-word view never carries a suffix, so its text is parsed directly.
		int newCount = Integer.parseInt(this.newWordView.getText().toString());
		if(newCount <= 0){
			this.newWordView.setTextColor(resources.getColor(R.color.attribution));
		}
		else{
			this.newWordView.setTextColor(resources.getColor(R.color.navigation));
		}
		
		String reviewCountText = this.reviewView.getText().toString();
		if(reviewCountText.endsWith("+")){
			this.reviewView.setTextColor(resources.getColor(R.color.navigation));
		}
		else
		{
			int reviewCount = Integer.parseInt(reviewCountText);
			if(reviewCount <= 0){
				this.reviewView.setTextColor(resources.getColor(R.color.attribution));
			}
			else{
				this.reviewView.setTextColor(resources.getColor(R.color.navigation));
			}
		}
	}
	
	final void initViews()
	{
		resources = this.getResources();
		
		topBar = (RelativeLayout) findViewById(R.id.flashcard_bar);
		topBar.findViewById(R.id.flashcard_btn_more).setVisibility(View.INVISIBLE);
		backButton = (LinearLayout) topBar.findViewById(R.id.ll_btnback);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		this.plan10Button = (Button)this.findViewById(R.id.plan_newnum10);
		this.plan20Button = (Button)this.findViewById(R.id.plan_newnum20);
		this.plan30Button = (Button)this.findViewById(R.id.plan_newnum30);
		this.plan0Button = (Button)this.findViewById(R.id.plan_newnum0);
		
		// Plan buttons are tagged "everyday_" plus the plan value, such as "everyday_20". The
		// current plan's button is found by its tag, highlighted and made unclickable.
		Button planButton = (Button)this.rootLayout.findViewWithTag("everyday_" + manager.getPlan());
		planButton.setClickable(false);
		planButton.setBackgroundColor(resources.getColor(R.color.navigation));
		
		wordListName = (TextView) findViewById(R.id.wordlist_name);	
		wordListName.setText(this.wordList.getDisplayName());
		
		daysView = (TextView)findViewById(R.id.flashcard_days);
		learntView = (TextView)findViewById(R.id.flashcard_learnt);
		allView = (TextView)findViewById(R.id.flashcard_all);
		reviewView = (TextView)findViewById(R.id.flashcard_review);
		newWordView = (TextView)findViewById(R.id.flashcard_newword);
		totalView = (TextView)findViewById(R.id.flashcard_totalwordcount);
		
		// 显示本组单词
		allView.setText("" + this.wordList.getWordCount());
		
		// 显示已学天数和已学单词
		if(this.progress == null || this.progress.isFinished()){
			// With no progress or a finished one, days, learnt and review show 0, and the total is
			// only the new-word count.
			daysView.setText("0");
			learntView.setText("0");
			reviewView.setText("0");
			int newWordCount = manager.getNewWordCount();
			totalView.setText(newWordCount >= 100 ? "100+" : "" + newWordCount);
		}
		else
		{
			daysView.setText("" + this.progress.getDays(new Date()));
			learntView.setText("" + manager.getLearntCount());
			// refreshCounts runs before the review count is read, so the review and total figures
			// use updated counts.
			manager.refreshCounts();
			// 复习单词
			int reviewCount = manager.getReviewCount();
			String reviewCountSuffix = "";
			// Review is capped only above 100, while total is capped at 100 and up. A review count
			// of 100 shows "100", but a total of 100 shows "100+".
			if(reviewCount > 100){
				reviewCountSuffix = "+";
				reviewCount =100;
			}
			reviewView.setText(reviewCount + reviewCountSuffix);
			int totalCount = manager.getReviewCount() + manager.getNewWordCount();
			String suffix = "";
			if(totalCount >= 100){
				suffix = "+";
				totalCount = 100;
			}
			totalView.setText(totalCount + suffix);
		}
		// 显示新内容
		newWordView.setText("" + manager.getNewWordCount());
		
		this.plan10Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyPlan(10);
			}
		});
		this.plan20Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyPlan(20);
			}
		});
		this.plan30Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyPlan(30);
			}
		});
		this.plan0Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyPlan(0);
			}
		});

		// start button
		this.startButton = (Button) findViewById(R.id.btn_start);
		this.updateStartButton();
		this.startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FlashCardStartActivity.this,FlashCardDoingActivity.class);
		    	intent.putExtra("WordListId", wordList.getId());
				FlashCardStartActivity.this.startActivity(intent);
				FlashCardStartActivity.this.finish();
			}
		});
		
		//屏蔽收藏按钮
        ImageButton searchWord = (ImageButton)findViewById(R.id.btnWordlist);
        searchWord.setVisibility(View.GONE);
        
        this.updateCountColors();
	}

	private void applyPlan(int plan){
		manager.setPlan(plan);
		// New words are reloaded after the plan changes, so the count read below reflects the new
		// plan.
		manager.reloadNewWords();
		this.updateStartButton();
		int newCount = manager.getNewWordCount();
		this.updateNewWordColor(newCount);
		newWordView.setText("" + newCount);
		
		int totalCount = manager.getReviewCount() + manager.getNewWordCount();
		String suffix = "";
		if(totalCount >= 100){
			suffix = "+";
			totalCount = 100;
		}
		totalView.setText(totalCount+suffix);
	}

	private void updateNewWordColor(int newWordCount){
		if(newWordCount > 0){
			this.newWordView.setTextColor(resources.getColor(R.color.navigation));
		}
		else{
			this.newWordView.setTextColor(resources.getColor(R.color.attribution));
		}
	}

	private void updateStartButton(){
		boolean enabled = true;
		// The start button is disabled only when the new-word and review counts are both zero or
		// less; either one being positive enables it.
		if(manager.getNewWordCount() <= 0){
			if(manager.getReviewCount() <= 0)
			{
				enabled = false;
			}
		}
		if(enabled){
			this.startButton.setEnabled(true);
			this.startButton.setBackgroundColor(resources.getColor(R.color.navigation));
		}
		else{
			this.startButton.setEnabled(false);
			this.startButton.setBackgroundColor(resources.getColor(R.color.Disabled));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, including back, saves an unfinished progress while the manager flags
		// unsaved changes, then clears the flag so the progress is saved only once.
		if(this.progress != null && !this.progress.isFinished()){
				if(manager.needSave)
		        {
					manager.deleteProgress();
					manager.saveProgress(progress);
					manager.needSave=false;
		        }
		}
		return super.onKeyDown(keyCode, event);
	}
}
