/*
 * Shows a menu of local radio categories with a count beside each, and opens LocalSecondActivity
 * for the tapped one with a sourcetype number while logging an event. Counts come from the bound
 * player binder and are redrawn by refreshCounts in three cases: when the view is built with a
 * binder already set, when a binder arrives after the view exists, and on message 98 through the
 * handler registered with that binder. bindPlayer may therefore be called before or after
 * onCreateView. The stored context is the application context, which is why every launch adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package evratix.android.module.radio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.module.radio.activity.LocalSecondActivity;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.UmengEvents;

public class LocalMainFragment extends Fragment {

	private Context context;
	public View rootView;
	private Radioservice.PlayerBinder player;
	private LinearLayout allRecordLayout, meiyinRecordLayout,
			deepRecordLayout, famousSpeechLayout, economistLayout,
			famousPeopleLayout, bussEnglishLayout, playHistoryLayout,
			downloadingLayout;
	private TextView allRecordCount, meiyinRecordCount, deepRecordCount,
			famousSpeechCount, economistCount, famousPeopleCount,
			bussEnglishCount, downloadingCount;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 98 is acted on; any other what value is ignored.
			switch (msg.what) {
			case 98:
				refreshCounts();
			}

		}
	};

	/**
	 * Opens the full downloaded list with sourcetype 1. The category listeners use the same
	 * numbers that LocalRecordFragment.updateAdapter switches on: 1, 2, 4 and 21 to 24.
	 */
	private View.OnClickListener allRecordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			UmengEvents.logEvent(null, context, UmengEvents.radioOfflineList);
			// Starting an activity from a non-activity context requires the new-task flag, and
			// context here is the application context set in onCreate.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 1);
			context.startActivity(intent);
		}
	};

	/**
	 * This listener and the five category listeners after it differ only in the sourcetype and the
	 * label passed as the first argument of logEvent.
	 */
	private View.OnClickListener meiyinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 2);
			UmengEvents.logEvent("mms",context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener deepClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 4);
			UmengEvents.logEvent("cris",context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener famousSpeechClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 21);
			UmengEvents.logEvent("radiofamspeech",context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener economistClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 22);
			UmengEvents.logEvent("radioEconomist",context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener famousPeopleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 23);
			UmengEvents.logEvent("radiofamousPeople",context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener bussEnglishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 24);
			UmengEvents.logEvent("radioBussEnglish",context, UmengEvents.radioOffDataClick);
			context.startActivity(intent);
		}
	};

	/**
	 * Play history uses sourcetype 5 and has no count view, so refreshCounts never writes to it.
	 */
	private View.OnClickListener playHistoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 5);
			context.startActivity(intent);
			UmengEvents.logEvent(null, context, UmengEvents.radioPlayHistory);
		}
	};

	/**
	 * The downloading entry uses sourcetype 6, and its count shows the player's unfinished count.
	 */
	private View.OnClickListener downloadingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocalSecondActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sourcetype", 6);
			context.startActivity(intent);
			UmengEvents.logEvent(null, context, UmengEvents.radioDownlading);
		}
	};

	public LocalMainFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an attached activity; the application context taken here is used for launches,
		// resources and logging.
		this.context = this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null root, so no layout parameters from the container are applied to the
		// root view.
		rootView = inflater.inflate(evratix.android.activity.R.layout.local_main, null);

		allRecordLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_all_record);
		allRecordLayout.setOnClickListener(allRecordClickListener);
		allRecordCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_all_record_count);

		meiyinRecordLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_meiyin_record);
		meiyinRecordLayout.setOnClickListener(meiyinClickListener);
		meiyinRecordCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_meiyin_record_count);

		deepRecordLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_shendu_record);
		deepRecordLayout.setOnClickListener(deepClickListener);
		deepRecordCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_shendu_record_count);

		famousSpeechLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_famousSpeech_record);
		famousSpeechLayout.setOnClickListener(famousSpeechClickListener);
		famousSpeechCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_famousSpeech_record_count);

		economistLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_Economist_record);
		economistLayout.setOnClickListener(economistClickListener);
		economistCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_econoist_record_count);

		famousPeopleLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_famousPeople_record);
		famousPeopleLayout.setOnClickListener(famousPeopleClickListener);
		famousPeopleCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_famousPeople_record_count);

		bussEnglishLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_bussEnglish_record);
		bussEnglishLayout.setOnClickListener(bussEnglishClickListener);
		bussEnglishCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_bussEnglish_record_count);

		playHistoryLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_play_history);
		playHistoryLayout.setOnClickListener(playHistoryClickListener);

		downloadingLayout = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_main_downloading);
		downloadingLayout.setOnClickListener(downloadingClickListener);
		downloadingCount = (TextView) rootView
				.findViewById(evratix.android.activity.R.id.local_main_downloading_count);
		// When a binder was bound before the view existed, bindPlayer skipped the refresh, so the
		// handler is registered and the counts are drawn here.
		if (player != null) {
			player.setHandler(handler);
			refreshCounts();
		}
		return rootView;
	}

	/**
	 * Registers the handler whenever a binder is given, but redraws counts only after
	 * onCreateView. downloadingCount is the last view assigned there, so a non-null value means
	 * every count view is ready.
	 */
	public void bindPlayer(Radioservice.PlayerBinder player) {
		this.player = player;
		if (player != null)
			player.setHandler(handler);
		if (player != null && downloadingCount != null)
			refreshCounts();
	}

	/**
	 * Reads each category count from the binder and writes it through formatCount. An exception
	 * from any getter or setText ends the pass at that point and is discarded, so the views after
	 * it keep their old text.
	 */
	private void refreshCounts() {
		if (player == null)
			return;
		try {
			allRecordCount.setText(formatCount(player.getDownloadedCount()));
			meiyinRecordCount.setText(formatCount(player.getMeiyinCount()));
			deepRecordCount.setText(formatCount(player.getCriCount()));
			famousSpeechCount.setText(formatCount(player
					.getFamousSpeechCount()));
			economistCount.setText(formatCount(player.getEconomistCount()));
			famousPeopleCount.setText(formatCount(player
					.getFamousPeopleCount()));
			bussEnglishCount.setText(formatCount(player
					.getBusinessEnglishCount()));
			downloadingCount.setText(formatCount(player.getUnfinishedCount()));
		} catch (Exception e) {
		}
	}

	/**
	 * A positive count gets the suffix character, so 3 becomes "3段". Zero or a negative count
	 * gives an empty string, so the label shows nothing.
	 */
	private String formatCount(int count) {
		return count > 0 ? count + "段" : "";
	}

}
