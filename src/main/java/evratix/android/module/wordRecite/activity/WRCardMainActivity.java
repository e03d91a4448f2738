/*
 * Shows the word-recite home card for the selected notebook. refreshData loads that notebook
 * through NotebookManager, opens a FlashCardManager on it and copies its counts into settings. If
 * the notebook is flagged deleted, it moves to the first remaining book or goes to the splash
 * screen. It then draws the subtitle, the number of words still due today and a progress circle.
 * The header icon, study, review and card-name views each launch another screen. bindListeners
 * relies on the views that initData looks up.
 */
package evratix.android.module.wordRecite.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.HomepageActivity;
import evratix.android.activity.R;
import evratix.android.data.FlashCardManager;
import evratix.android.utility.UmengEvents;
import evratix.android.view.CirclePercentView;
import evratix.android.widget.NotebookManager;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.HashMap;

/**
 * 背单词主界面
 *
 */
public class WRCardMainActivity extends WRBaseActivity
{
	//data
	private FlashCardManager unitData;
	
	//views
	private ImageView headerRightIcon;

	private TextView studyEnterText,reviewText,cardNameText;
	
	private CirclePercentView percentView;
	
	private RelativeLayout cardNameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void inflateLayout() {
		contentView = getLayoutInflater().inflate(R.layout.activity_wrcard_main, null);
		super.setContentView(contentView);
	}

	@Override
	protected void initData() {

		// The header's right icon is hidden by default, so it is shown here; bindListeners makes
		// it open the settings screen.
		headerRightIcon = findView(R.id.iv_header_right);
		headerRightIcon.setVisibility(View.VISIBLE);
		
		studyEnterText = findView(R.id.tv_wr_study_enter);
		reviewText = findView(R.id.tv_wr_review);
		cardNameText = findView(R.id.tv_wr_card_name);

		percentView = findView(R.id.cpv_card_status);
		cardNameLayout = findView(R.id.rl_wr_card_name);
	}

	@Override
	protected void refreshData() {
		
		// The card is refreshed from storage only when a current notebook id is set. An empty id
		// is first replaced through ensureSelection.
		if (bookList.selectedName!=null) {
			if (bookList.selectedName.isEmpty()) {
				bookList.ensureSelection();
			}
			// A null notebook ends this screen, because every step below reads from unit.
			NotebookUnit unit = NotebookManager.getInstance(WRCardMainActivity.this).loadEditableNotebook(bookList.selectedName);
			if (unit==null) {
				finish();
				return;
			}
			// Deleted book: if the list is already empty, go to the splash screen. Otherwise
			// remove the book, and if none remain, also go to the splash screen. Else select and
			// reload the first remaining book, e.g. books [A deleted, B] becomes [B] with B shown.
			if (unit.isDeletedFlag()) {
				if (bookList.books!=null&&bookList.books.size()==0) {
					launch(WRSplashActivity.class, null);
					finish();
					return;
				}
				bookList.removeBook(bookList.selectedName);
				if (bookList.books.size()==0) {
					launch(WRSplashActivity.class, null);
					finish();
					return;
				}
				bookList.selectBook(bookList.books.get(0).getName());
				unit = NotebookManager.getInstance(WRCardMainActivity.this).loadEditableNotebook(bookList.selectedName);
				if (unit==null) {
					finish();
					return;
				}
				// settings is pointed at the newly selected book, so the counts written below land
				// on it and not on the removed one.
				settings = bookList.getSelectedBook();
			}
			unitData = FlashCardManager.open(unit,WRCardMainActivity.this);
			if (unit != null) {
				// Today's limit is what is left of the batch, e.g. batch 20 with progress 5 gives
				// 15.
				unitData.setDailyLimit(settings.getBatchSize()-settings.getCurrentProgress());
				unitData.updateNewWordLimit();
			}
			// Total comes from the notebook and reviewed count from the flash card manager; the
			// display below reads both back from settings.
			settings.setWordCount(unit.getWordCount());
			settings.setReviewedCount(unitData.getWordCount());
		}
		
		if (settings!=null) {
			cardNameText.setText(settings.getSubtitle());
	
			int newCardCount = settings.getBatchSize()-settings.getCurrentProgress();
			if (settings.getReviewedCount()-settings.getWordCount()>=0) {
				newCardCount = 0;
			}
			String formatedTitle = String.format("今日需背%1$s词", newCardCount<=0?0:newCardCount);
			percentView.setTitle(settings.getReviewedCount()+"/"+settings.getWordCount(), formatedTitle);
			// The check skips the division for an empty notebook. Integer math truncates, e.g. 37
			// of 120 gives 3700/120 = 30, and the result is capped at 100.
			if (settings.getWordCount()>0) {
				int percent = settings.getReviewedCount()*100/settings.getWordCount();
				percent = percent>100?100:percent;
				percentView.setPercent(percent);
			}
		}
	}

	@Override
	protected void bindListeners() {
		
		if(headerBackIcon!=null){
			headerBackIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
		}

		headerRightIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launch(WRSettingActivity.class, null);
			}
		});

		studyEnterText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launch(WRCardStudyActivity.class, null);

				UmengEvents.logEvent(null, WRCardMainActivity.this, UmengEvents.wordReciteStudy);
			}
		});

		reviewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launch(WRCardReviewActivity.class, null);

				UmengEvents.logEvent(null, WRCardMainActivity.this, UmengEvents.wordReciteReview);
			}
		});

		cardNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchAndFinish(WRCardListActivity.class, null, true);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on ACTION_UP launches the homepage once per press, with index "2". The event
		// still goes to super, so default back handling runs too. Any exception from the launch is
		// printed and swallowed.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if (event.getAction()==KeyEvent.ACTION_UP) {
				try {
					HashMap<String, String> infoMap = new HashMap<String, String>();
					infoMap.put("index", "2");
					launchAndFinish(HomepageActivity.class, infoMap);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
