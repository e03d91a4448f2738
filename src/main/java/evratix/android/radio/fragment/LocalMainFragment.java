/*
 * Shows a menu of six local rows, fills five count labels from the service binder, and opens
 * LocalSecondActivity with a different "sourcetype" extra for each row. The binder can arrive
 * through setBinder before or after onCreateView builds the views. Both paths hand mHandler to the
 * binder and call initTextView once the binder and the labels both exist. Later
 * NOTIFY_ADAPTER_HANDLE messages on mHandler run initTextView again.
 */
package evratix.android.radio.fragment;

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

import evratix.android.radio.R;
import evratix.android.radio.activity.LocalSecondActivity;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

public class LocalMainFragment extends Fragment {
	/**
	 * Application context set in onCreate; because it is not an Activity, each launch below has to
	 * add FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	public View mRootView;
	/**
	 * Null until setBinder receives a non-null binder; every use checks for null first.
	 */
	private Radioservice.MyBinder binder;
	private LinearLayout allRecord, mmsRecord, criMRecord, criSRecord,
			playHistory, downloading;
	/**
	 * Count labels for five of the six rows; the play-history row has no count.
	 */
	private TextView allRecordCount, mmsRecordCount, criMRecordCount,
			criSRecordCount, downloadingCount;

	/**
	 * Built with no explicit Looper, so it runs on the thread that creates the fragment, which
	 * lets initTextView touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// the service reports a change, so refresh the counts
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				initTextView();
				break;

			}
		}
	};

	/**
	 * The six listeners differ only in the sourcetype constant put in the intent.
	 */
	private View.OnClickListener allRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Intent intent=new Intent(context,LocalSecondActivity.class);
            // Required because startActivity is called on the application context rather than an
            // Activity; without it Android throws at launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sourcetype", HttpUtil.PLAY_ALL_LOCAL_LIST);
            context.startActivity(intent);
		}
	};
	private View.OnClickListener mmsRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,LocalSecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sourcetype", HttpUtil.PLAY_MYMS_LOCAL_LIST);
            context.startActivity(intent);
		}
	};
	private View.OnClickListener criMRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,LocalSecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sourcetype", HttpUtil.PLAY_MRXW_LOCAL_LIST);
            context.startActivity(intent);
		}
	};
	private View.OnClickListener criSRecordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,LocalSecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sourcetype", HttpUtil.PLAY_SDBD_LOCAL_LIST);
            context.startActivity(intent);
		}
	};
	private View.OnClickListener playHistoryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,LocalSecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sourcetype", HttpUtil.PLAY_HISTORY);
            context.startActivity(intent);
		}
	};
	private View.OnClickListener downloadingClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,LocalSecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sourcetype", HttpUtil.DOWNLOADING);
            context.startActivity(intent);
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so no container applies layout parameters to the root.
		mRootView = inflater.inflate(R.layout.local_main, null);

		allRecord = (LinearLayout) mRootView
				.findViewById(R.id.local_main_all_record);
		allRecord.setOnClickListener(allRecordClick);
		allRecordCount = (TextView) mRootView
				.findViewById(R.id.local_main_all_record_count);
		mmsRecord = (LinearLayout) mRootView
				.findViewById(R.id.local_main_meiyin_record);
		mmsRecord.setOnClickListener(mmsRecordClick);
		mmsRecordCount = (TextView) mRootView
				.findViewById(R.id.local_main_meiyin_record_count);
		criMRecord = (LinearLayout) mRootView
				.findViewById(R.id.local_main_meiri_record);
		criMRecord.setOnClickListener(criMRecordClick);
		criMRecordCount = (TextView) mRootView
				.findViewById(R.id.local_main_meiri_record_count);
		criSRecord = (LinearLayout) mRootView
				.findViewById(R.id.local_main_shendu_record);
		criSRecord.setOnClickListener(criSRecordClick);
		criSRecordCount = (TextView) mRootView
				.findViewById(R.id.local_main_shendu_record_count);
		playHistory = (LinearLayout) mRootView
				.findViewById(R.id.local_main_play_history);
		playHistory.setOnClickListener(playHistoryClick);
		downloading = (LinearLayout) mRootView
				.findViewById(R.id.local_main_downloading);
		downloading.setOnClickListener(downloadingClick);
		downloadingCount = (TextView) mRootView
				.findViewById(R.id.local_main_downloading_count);

		// If setBinder ran before the views existed, it could not fill the labels, so the counts
		// are filled here.
		if (binder != null) {
			binder.setHandler(mHandler);
			initTextView();
		}
		return mRootView;
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		if (binder != null) {
			binder.setHandler(mHandler);
		}
		// downloadingCount is the last label assigned in onCreateView, so a non-null value means
		// all five labels exist; otherwise onCreateView fills them later.
		if (binder != null && downloadingCount != null) {
			initTextView();
		}
	}

	/**
	 * Reads each count from the binder and formats it through getRecordCount; if any call throws,
	 * the labels after it keep their previous text.
	 */
	private void initTextView() {
		if (binder != null) {
			try {
				allRecordCount
						.setText(getRecordCount(binder.getAllCount()));
				mmsRecordCount.setText(getRecordCount(binder.getMYMSCount()));
				criMRecordCount.setText(getRecordCount(binder.getMRXWCount()));
				criSRecordCount.setText(getRecordCount(binder.getSDBDCount()));
				downloadingCount.setText(getRecordCount(binder
						.getIncompleteCount()));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A positive count gets the suffix appended, e.g. 3 gives "3段"; zero or a negative count gives
	 * an empty string, so the label stays blank instead of showing 0.
	 */
	private String getRecordCount(int count) {
		return count > 0 ? count + "段" : "";
	}
}
