/*
 * Shows the play history held by the binder in a list. The user can play the whole list from the
 * start, play from a tapped item, or clear the list after confirming. initList runs from both
 * setBinder and onCreateView, but does its work only once both the binder and the list view exist.
 * When the binder posts NOTIFY_ADAPTER_HANDLE, the handler reloads the data from the binder into
 * the adapter.
 */
package com.garvirex.bingradio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import evratix.android.activity.R;

import com.garvirex.bingradio.LocalSecondActivity;
import com.garvirex.bingradio.PlayActivity;
import com.garvirex.bingradio.adapter.PlayHistoryAdapter;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.tools.HttpUtil;

/**
 *  播放列表的Fragment
 */
public class PlayHistoryFragment extends Fragment {
	public static final int ERROR_HANDLE_MSG = 0;
	public static final int SOURCELIST_HANDLE_MSG = 1;
	public View mRootView;
	private Context context;
	/**
	 * Created once on the first initAdapter call. Later calls swap its data instead of creating a
	 * new adapter.
	 */
	private PlayHistoryAdapter playHistoryAdapter;
	private Radioservice.MyBinder binder = null;
	private ListView play_history_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {

		if (playHistoryAdapter != null) {
			// Invalidating the adapter makes the list redraw all its rows when the screen returns.
			playHistoryAdapter.notifyDataSetInvalidated();
		}
		super.onResume();

	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		// Does nothing if the view has not been created yet; onCreateView calls initList again
		// once it has.
		initList();
	}

	/**
	 * 删除列表的按钮
	 */
	private View.OnClickListener deleteListClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDeleteDialog();
		}
	};

	/**
	 * 初始化列表显示内容，需要播放列表数据和与小喇叭的联动数据
	 */
	private void initList() {

		// Both the binder and the list view are required. Whichever of setBinder and onCreateView
		// runs second performs the setup.
		if (binder != null && play_history_list != null) {
			binder.setHandler(mHandler);
			initAdapter(binder);
			// The adapter keeps the binder so that play buttons inside the rows can control
			// playback.
			playHistoryAdapter.setBinder(binder);// 列表内点击播放按钮会用到
			play_history_list.setAdapter(playHistoryAdapter);

			// When the binder reports a nonzero play state, the history list, the current title
			// and the list view are passed to HttpUtil.setHistoryItem2Top.
			if (binder.isPlay() != 0) {
				HttpUtil.setHistoryItem2Top(binder.getPlayHistotyList(),
						binder.getTitle(), play_history_list);
			}
		}
	}

	/**
	 * 初始化播放列表的适配器，数据由binder得到
	 * 
	 * @param binder
	 */
	private void initAdapter(Radioservice.MyBinder binder) {
		// Always reads the current list from the binder, so calling this again picks up any
		// changes.
		if (playHistoryAdapter == null) {
			playHistoryAdapter = new PlayHistoryAdapter(context, binder
					.getPlayHistotyList());
		} else {
			playHistoryAdapter.setData(binder.getPlayHistotyList());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("hehehehe", "#############$$$$$$$$$$$$$$$");
		// Reuses the local second page layout. The delete control is made visible below, so this
		// screen shows it.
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

		// An AlertDialog needs an activity window, so the dialog is built on
		// LocalSecondActivity.activityInstance instead of the application context held in context.
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalSecondActivity.activityInstance);
		builder.setMessage("确定要清空播放列表吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (binder != null) {
					// The history is cleared only through the binder. If the binder is null, the
					// dialog just closes.
					binder.deletePlayHistory();
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case HttpUtil.NOTIFY_ADAPTER_HANDLE:
					if (playHistoryAdapter != null) {
						// The adapter's data is reloaded from the binder before notifying, so
						// additions and removals in the binder's list appear in the view. Messages
						// arriving before the adapter exists are ignored.
						initAdapter(binder);
						playHistoryAdapter.notifyDataSetChanged();
					}
					break;
			}

		}

	};

	/**
	 * 循环播放按钮
	 */
	private View.OnClickListener cyclePlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Playing the whole list requires a binder and at least one history entry; otherwise
			// the tap does nothing.
			if (binder != null
					&& binder.getPlayHistotyList().size() > 0) {
				// Turns looping off, stores play mode 0, and points the binder at the history
				// starting at index 0. Current playback is then stopped before PlayActivity opens.
				binder.setLoop(false);
				HttpUtil.setPlayMode(context, 0);
				binder.setData(5, null, 0, null);
				binder.stop();
				Intent toPlayPage = new Intent(context, PlayActivity.class);
				toPlayPage.putExtra("listtype", 1);
				toPlayPage.putExtra("playtype", 1);
				// Fragment.startActivity launches through the host activity, so no NEW_TASK flag
				// is needed here, unlike in the other fragments.
				startActivity(toPlayPage);
			}
		}
	};

	/**
	 * 列表中文章列表项的点击事件
	 */
	private AdapterView.OnItemClickListener articleListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (binder != null) {
				// Works like the play-all button but starts at the tapped position, and leaves the
				// loop setting and play mode unchanged.
				binder.setData(5, null, position,
						null);
				binder.stop();
				Intent toPlayPage = new Intent(context, PlayActivity.class);
				toPlayPage.putExtra("listtype", 1);
				toPlayPage.putExtra("playtype", 1);
				startActivity(toPlayPage);
			}

		}
	};
}
