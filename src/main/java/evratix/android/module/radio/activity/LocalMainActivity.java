/*
 * Shows the offline radio menu, where each row opens LocalSecondActivity for one kind of content.
 * Each row's listener builds the same intent and differs only in the integer "sourcetype" extra
 * and the analytics event it logs. LocalSecondActivity reads that extra to choose its title and
 * fragment. initViews must run after setContentView because it looks up every row in the inflated
 * layout; a missing id would fail with a NullPointerException when its listener is set.
 */
package evratix.android.module.radio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

public class LocalMainActivity extends BaseActivity {

	private LinearLayout     allRecordLayout;
	private LinearLayout     meiyinRecordLayout;
	private LinearLayout     famousSpeechLayout;
	private LinearLayout     economistLayout;
	private LinearLayout     famousPeopleLayout;
	private LinearLayout     bussEnglishLayout;
	private LinearLayout     playHistoryLayout;
	private LinearLayout     downloadingLayout;
	private ImageButton      searchButton;
	/**
	 * Application context set in onCreate; every listener launches and logs through it rather than
	 * through the activity itself.
	 */
	private Context          context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_main);
		context = getApplicationContext();
		initViews();
	}

	private void initViews() {
		allRecordLayout = (LinearLayout) findViewById(R.id.local_main_all_record);
		allRecordLayout.setOnClickListener(allRecordClickListener);

		meiyinRecordLayout = (LinearLayout) findViewById(R.id.local_main_meiyin_record);
		meiyinRecordLayout.setOnClickListener(meiyinClickListener);

		famousSpeechLayout = (LinearLayout) findViewById(R.id.local_main_famousSpeech_record);
		famousSpeechLayout.setOnClickListener(famousSpeechClickListener);

		economistLayout = (LinearLayout) findViewById(R.id.local_main_Economist_record);
		economistLayout.setOnClickListener(economistClickListener);

		famousPeopleLayout = (LinearLayout) findViewById(R.id.local_main_famousPeople_record);
		famousPeopleLayout.setOnClickListener(famousPeopleClickListener);

		bussEnglishLayout = (LinearLayout) findViewById(R.id.local_main_bussEnglish_record);
		bussEnglishLayout.setOnClickListener(bussEnglishClickListener);

		findViewById(R.id.local_main_bussEnglish_record_count);

		playHistoryLayout = (LinearLayout) findViewById(R.id.local_main_play_history);
		playHistoryLayout.setOnClickListener(playHistoryClickListener);

		downloadingLayout = (LinearLayout) findViewById(R.id.local_main_downloading);
		downloadingLayout.setOnClickListener(downloadingClickListener);

		searchButton = (ImageButton) findViewById(R.id.radio_searchBtn);
		// The search button in this layout is hidden on this screen.
		searchButton.setVisibility(View.GONE);

		// The back arrow only closes this menu; it starts nothing.
		ImageView backBtn = (ImageView) ViewUtils.findActivityView(this,R.id.iv_navi_back);
		backBtn.setOnClickListener(backClickListener);
	}


	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener allRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			UmengEvents.logEvent(null, context, UmengEvents.radioOfflineList);
			// The launch goes through the application context, which has no task of its own, so
			// Android needs FLAG_ACTIVITY_NEW_TASK here and can throw without it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Type 1 is one of the values that LocalSecondActivity maps to its article list
			// fragment.
			intent.putExtra("sourcetype", 1);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener meiyinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Type 2 and types 21 to 24 below also lead to the article list; only the type number
			// and the logged label change between these listeners.
			intent.putExtra("sourcetype", 2);
			UmengEvents.logEvent("mms", context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener famousSpeechClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 21);
			UmengEvents.logEvent("radiofamspeech", context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener economistClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 22);
			UmengEvents.logEvent("radioEconomist", context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener famousPeopleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 23);
			UmengEvents.logEvent("radiofamousPeople", context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener bussEnglishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 24);
			UmengEvents.logEvent("radioBussEnglish", context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener playHistoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Type 5 selects the play history fragment instead of the article list. Here the event
			// is logged after the launch rather than before it.
			intent.putExtra("sourcetype", 5);
			context.startActivity(intent);
			UmengEvents.logEvent(null, context, UmengEvents.radioPlayHistory);
		}
	};

	private View.OnClickListener downloadingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Type 6 selects the downloading list fragment.
			intent.putExtra("sourcetype", 6);
			context.startActivity(intent);
			UmengEvents.logEvent(null, context, UmengEvents.radioDownlading);
		}
	};
}
