/*
 * Review screen with two swipeable list pages. Words from the selected notebook are split by
 * whether their headword is in the flash card list. Words found there go to the "forgotten" page;
 * words not found and not flagged deleted go to the "remembered" page. The indicator bar and the
 * ViewPager drive each other. The time spent on the screen is logged when it finishes.
 */
package evratix.android.module.wordRecite.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.adapter.ListPagerAdapter;
import evratix.android.data.FlashCardManager;
import evratix.android.data.WordBook;
import evratix.android.module.wordRecite.adapter.ReviewAdapter;
import evratix.android.module.wordRecite.indicator.IndicatorController;
import evratix.android.utility.DateUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.widget.NotebookManager;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 复习
 *
 */
public class WRCardReviewActivity extends WRBaseActivity{
	
	//view 
	private IndicatorController resultIndicator;
	
	private ViewPager reviewPager;
	private LinearLayout rememberedPageLayout;
	private LinearLayout forgottenPageLayout;
	
	private ListView rememberedList;
	private ListView forgottenList;
	
	private TextView titleText;
	
	//data
	private List<View> pageViews;
	private ReviewAdapter rememberedAdapter;
	private ReviewAdapter forgottenAdapter;
	
	//统计
	private long startTime = 0L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void inflateLayout() {
		contentView = getLayoutInflater().inflate(R.layout.activity_wrcard_review, null);
		super.setContentView(contentView);
	}

	@Override
	protected void initData() {

		// Start time is kept so that finish can log how many seconds the review lasted.
		startTime = DateUtil.getCalendarTimeMillis();
		
		if (headerText!=null) {
			headerText.setText(getText(evratix.android.utility.R.string.wr_title_review));
		}
		if (headerRightIcon!=null) {
			headerRightIcon.setVisibility(View.GONE);
		}
		
		LinearLayout resultFrame = (LinearLayout) contentView.findViewById(R.id.frame_result_indicator);
		resultIndicator = new IndicatorController(resultFrame,WRCardReviewActivity.this);
		
		reviewPager = (ViewPager) contentView.findViewById(R.id.avp_review);
		// The same layout is inflated twice. Each page gets its own ListView, looked up inside its
		// own page by findView with a parent.
		rememberedPageLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.wr_review_list, null);
		forgottenPageLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.wr_review_list, null);

		pageViews = new ArrayList<View>();
		// Page 0 is remembered and page 1 forgotten; indicator positions map straight onto these
		// indexes.
		pageViews.add(rememberedPageLayout);
		pageViews.add(forgottenPageLayout);

		reviewPager.setAdapter(new ListPagerAdapter(pageViews));

		rememberedList = findView(R.id.lv_review_list,rememberedPageLayout);
		forgottenList = findView(R.id.lv_review_list,forgottenPageLayout);
		
		List<WordUnit> remembered;
		List<WordUnit> forgotten;

		//load flash card units under edit
		NotebookUnit unit = NotebookManager.getInstance(WRCardReviewActivity.this).loadEditableNotebook(bookList.selectedName);
		
		// With no notebook loaded, no adapters are set and both lists stay empty.
		if (unit!=null) {
			FlashCardManager cardManager = FlashCardManager.open(unit,WRCardReviewActivity.this);
			WordBook flashCards = cardManager.getFlashCardList();
			
			List<WordUnit> units = unit.getWords();
			remembered = new ArrayList<WordUnit>();
			forgotten = new ArrayList<WordUnit>();

			if (units != null) {
				for (WordUnit word : units) {
					// Flash-card membership is checked first, so a deleted word still in the flash
					// card list appears under forgotten. Only deleted words outside that list are
					// dropped.
					if (flashCards.containsWordWithText(word.getHeadWord(),bookList.selectedName)) {
						forgotten.add(word);
					} else if(!word.isDeletedFlag()){
						remembered.add(word);
					}
				}
			}

			//remembered adapter
			rememberedAdapter = new ReviewAdapter(remembered, bookList, WRCardReviewActivity.this);
			//forgotten adapter
			forgottenAdapter = new ReviewAdapter(forgotten, bookList, WRCardReviewActivity.this);
			rememberedList.setAdapter(rememberedAdapter);
			forgottenList.setAdapter(forgottenAdapter);
		}
	}

	/**
	 * Lists are built once in initData, so nothing is reloaded here.
	 */
	@Override
	protected void refreshData() {
		
	}

	@Override
	protected void bindListeners() {
		
		if (headerBackIcon!=null) {
			headerBackIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Indicator taps move the pager, and pager swipes at 709 update the indicator, keeping
		// both on the same page.
		resultIndicator.listener = new IndicatorController.IndicatorListener(){

			@Override
			public void onIndicatorSelected(int position) {
				reviewPager.setCurrentItem(position);
			}

		};
		
		reviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				resultIndicator.select(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}

	@Override
	public void finish() {
		// Overriding finish logs the duration on every exit path that calls finish, including the
		// back icon, after the normal finish runs.
		super.finish();
		//统计
		UmengEvents.logEventValue(WRCardReviewActivity.this, UmengEvents.wordReciteReviewApplyTime, null, DateUtil.getSecondsSince(startTime));
		

	}
}
