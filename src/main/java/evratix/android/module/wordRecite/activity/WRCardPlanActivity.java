/*
 * Plan screen that splits the notebook's unreviewed words (word count minus reviewed count) into
 * days. refreshData derives the day count from the batch size and shows the end date. Two
 * NumberPickers are then kept in step: picking days recomputes words per day, and picking words
 * per day recomputes days. Each change writes the batch size back to settings and refreshes the
 * end date. When showFooter is set, the header's right text becomes a "next" button leading to the
 * reminder screen.
 */
package evratix.android.module.wordRecite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.utility.DateUtil;

/**
 * 计划设置
 *
 */
public class WRCardPlanActivity extends WRBaseActivity{
	
	//param
	private boolean hasNext;
	
	//view
	private TextView endYearText,endMonthText,endDayText;
	private NumberPicker wordCountPicker,dayCountPicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void inflateLayout() {
		contentView = getLayoutInflater().inflate(R.layout.activity_wrcard_plan, null);
		super.setContentView(contentView);
	}

	@Override
	protected void initData() {
		// hasNext mirrors showFooter, which decides whether the "next" text is set.
		hasNext = showFooter;
		if (headerText!=null) {
			headerText.setText(getText(evratix.android.utility.R.string.wr_title_myplan));
		}
		headerRightIcon.setVisibility(View.GONE);
		if (hasNext) {
			headerRightText.setText(getText(evratix.android.utility.R.string.wr_btn_next));
		}
		
		endYearText = findView(R.id.tv_endYear);
		endMonthText = findView(R.id.tv_endM);
		endDayText = findView(R.id.tv_endDay);
		dayCountPicker = findView(R.id.np_dayCount);
		wordCountPicker = findView(R.id.np_wordCount);
	}

	@Override
	protected void refreshData() {
		
		if (settings!=null) {
			
			int eachNumVale = settings.getBatchSize();

			// Day count is a ceiling division: 95 words at 20 a day gives 95/20 + 1 = 5 with
			// remainder 15, while 100 words gives 5 + 1 with remainder 0, so one is taken back to
			// 5.
			int remainWordCount = (settings.getWordCount()-settings.getReviewedCount());
			int remainder = remainWordCount%eachNumVale;
			int dayCountValue = remainWordCount/eachNumVale + 1;
			if (remainder == 0) {
				dayCountValue = dayCountValue - 1;
			}
			showEndDate(dayCountValue);

			// Both pickers range from 1 to the remaining word count; only the word picker has
			// wrapping turned off.
			wordCountPicker.setMaxValue(remainWordCount);
			wordCountPicker.setMinValue(1);
			wordCountPicker.setValue(eachNumVale);
			wordCountPicker.setWrapSelectorWheel(false);

			dayCountPicker.setMaxValue(remainWordCount);
			dayCountPicker.setMinValue(1);
			dayCountPicker.setValue(dayCountValue);
		}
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
		
		if (headerRightText!=null) {
			headerRightText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The footer flag is passed as true, so the reminder screen shows its "finish"
					// button and returns to the main card.
					launchWithFooter(WRCardReminderActivity.class, null,true);
				}
			});
		}
		
		dayCountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				// Floor division: 95 remaining words over 4 days gives 23 per day, which becomes
				// the new batch size.
				int min = (settings.getWordCount()-settings.getReviewedCount())/newVal;
				
				wordCountPicker.setValue(min);
				
				showEndDate(newVal);
				
				settings.setBatchSize(min);
			}
		});
		
		wordCountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				// Days from the chosen batch also use floor division, e.g. 95 words at 30 a day
				// gives 3; that value sets the day picker and the end date.
				int min = (settings.getWordCount()-settings.getReviewedCount())/newVal;

				dayCountPicker.setValue(min);

				showEndDate(min);
				
				settings.setBatchSize(newVal);
			}
		});
	}
	
	/**
	 * 显示结束日期
	 * @param offsetDay offset from today
	 */
	private void showEndDate(int offsetDay){
		
		// A positive offset is reduced by one so the first study day counts as today: a 1-day plan
		// ends today and a 5-day plan ends four days ahead. The result is expected as three
		// "-"-separated parts; any other shape leaves the texts unchanged.
		String endDate = DateUtil.getDateAfterDays(offsetDay>0?offsetDay-1:offsetDay);
		
		String[] segment = endDate.split("-");
		if (segment.length==3) {
			endYearText.setText(segment[0]);
			endMonthText.setText(segment[1]);
			endDayText.setText(segment[2]);
		}
	}

}
