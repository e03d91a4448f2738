/*
 * Lists the play history held by the service binder. The user can start playback from the first
 * entry or from a tapped row, and can clear the history after confirming. The list can be wired
 * only when both the binder and the ListView exist, so setBinder and onCreateView both call
 * initList. Whichever runs second builds or refreshes the adapter and attaches it, and later
 * NOTIFY_ADAPTER_HANDLE messages reload the adapter's data from the binder.
 */
package evratix.android.radio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import evratix.android.radio.R;
import evratix.android.radio.activity.LocalSecondActivity;
import evratix.android.radio.activity.PlayActivity;
import evratix.android.radio.adapter.PlayHistoryAdapter;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

public class PlayHistoryFragment extends Fragment {
	private Context context;
	public View mRootView;
	private ListView play_history_list;
	private Radioservice.MyBinder binder;
	public static final int ERROR_HANDLE_MSG = 0;
	public static final int SOURCELIST_HANDLE_MSG = 1;

	/**
	 * Created once by initAdapter and reused; later loads only replace its data.
	 */
	private PlayHistoryAdapter playHistoryAdapter;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// the service reports a change, so reload the history list
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				// Ignores messages that arrive before initList has created the adapter.
				if (playHistoryAdapter != null) {
					initAdapter(binder);
					playHistoryAdapter.notifyDataSetChanged();
				}
				break;

			}
		}
	};

	private View.OnClickListener deleteListClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDeleteDialog();

		}
	};
	private View.OnClickListener cyclePlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing when there is no binder or the history is empty.
			if (binder != null && binder.getPlayHistotyList().size() > 0) {
				// Turns looping off, sets play mode 0, loads the history starting at index 0 and
				// calls stop before opening PlayActivity; a row tap uses the same extras but
				// leaves loop and mode alone.
				binder.setLoop(false);
				HttpUtil.setPlayMode(context, 0);
				binder.setData(HttpUtil.PLAY_HISTORY, null, 0, null);
				binder.stop();
				Intent intent = new Intent(context, PlayActivity.class);
				intent.putExtra("listtype", 1);
				intent.putExtra("playtype", 1);
				// Fragment.startActivity goes through the host activity, so no
				// FLAG_ACTIVITY_NEW_TASK is needed here.
				startActivity(intent);
			}

		}
	};
	private AdapterView.OnItemClickListener articleListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (binder != null) {
				// The tapped row's position becomes the start position, the same slot
				// the cycle bar fills with 0.
				binder.setData(HttpUtil.PLAY_HISTORY, null, position, null);
				binder.stop();
				Intent intent = new Intent(context, PlayActivity.class);
				intent.putExtra("listtype", 1);
				intent.putExtra("playtype", 1);
				startActivity(intent);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		// Invalidating makes the ListView rebuild its rows from the adapter's current data when
		// the fragment returns.
		if (playHistoryAdapter != null) {
			playHistoryAdapter.notifyDataSetInvalidated();
		}
		super.onResume();
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		initList();
	}

	private void initList() {
		if (binder != null && play_history_list != null) {
			binder.setHandler(mHandler);
			initAdapter(binder);
			playHistoryAdapter.setBinder(binder);
			play_history_list.setAdapter(playHistoryAdapter);
			// When isPlay() is non-zero, the history, the binder's title and the ListView are
			// passed to HttpUtil.setHistoryItem2Top.
			if (binder.isPlay() != 0) {
				HttpUtil.setHistoryItem2Top(binder.getPlayHistotyList(),
						binder.getTitle(), play_history_list);
			}

		}
	}

	private void initAdapter(Radioservice.MyBinder binder) {
		// The first call builds the adapter on the binder's list; later calls swap in a fresh list
		// so the same adapter stays attached.
		if (playHistoryAdapter == null) {
			playHistoryAdapter = new PlayHistoryAdapter(context,
					binder.getPlayHistotyList());
		} else {
			playHistoryAdapter.setData(binder.getPlayHistotyList());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.local_second_page, null);
		LinearLayout cyclelayout = (LinearLayout) mRootView
				.findViewById(R.id.local_second_listbar);
		cyclelayout.setOnClickListener(cyclePlayClick);
		LinearLayout deletelayout = (LinearLayout) mRootView
				.findViewById(R.id.local_second_delete_history);
		deletelayout.setVisibility(View.VISIBLE);
		deletelayout.setOnClickListener(deleteListClick);
		play_history_list = (ListView) mRootView
				.findViewById(R.id.local_second_listview);
		play_history_list.setOnItemClickListener(articleListItemClick);

		initList();
		return mRootView;
	}

	protected void showDeleteDialog() {
		// An AlertDialog needs an Activity window, so it is built on
		// LocalSecondActivity.activityInstance rather than the stored application context; that
		// activity must exist when this runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LocalSecondActivity.activityInstance);
		builder.setMessage("确定要清空播放列表吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears the history through the binder; with no binder the
						// dialog just closes.
						if (binder != null) {
							binder.deletePlayHistory();
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
