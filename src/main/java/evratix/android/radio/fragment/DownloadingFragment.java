/*
 * Shows the list of downloads that are not yet complete, taken from the service binder. The list
 * is built only once both the binder (via setBinder) and the ListView (via onCreateView) exist,
 * whichever comes last. The binder receives this fragment's Handler, and progress or change
 * messages on it redraw the list.
 */
package evratix.android.radio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import evratix.android.radio.R;
import evratix.android.radio.adapter.DownloadListAdapter;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

public class DownloadingFragment extends Fragment {

	private Context context;
	/**
	 * Public so the host can reach the inflated root view; it is null until onCreateView runs.
	 */
	public View mRootView;
	private DownloadListAdapter downloadListAdapter;
	private Radioservice.MyBinder binder;
	private ListView download_list;

	// -------Handler setting-------
	public static final int SOURCELIST_HANDLE_MSG = 1;
	public static final int ERROR_HANDLE_MSG = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity().getApplicationContext();
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		initList();
	}
	public DownloadingFragment() {

	}

	/**
	 * Does nothing until both the binder and the ListView exist; it is called from setBinder and
	 * onCreateView so whichever runs second fills the list. The first call creates the adapter;
	 * later calls reuse it with fresh data from getIncompleteList.
	 */
	private void initList() {
		if (binder != null && download_list != null) {
			// Registers this fragment's Handler with the binder, which is how the UPDATE_PROC and
			// NOTIFY_ADAPTER messages reach mHandler.
			binder.setHandler(mHandler);
			if (downloadListAdapter == null) {
				this.downloadListAdapter = new DownloadListAdapter(this.context,
						binder.getIncompleteList());
				this.downloadListAdapter.setBinder(binder);
				download_list.setAdapter(downloadListAdapter);
			} else {
				this.downloadListAdapter.setData(binder.getIncompleteList());
				this.downloadListAdapter.setBinder(binder);
				download_list.setAdapter(downloadListAdapter);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mRootView = inflater.inflate(R.layout.local_second_page, null);
		LinearLayout layout1 = (LinearLayout) mRootView
				.findViewById(R.id.local_second_listbar);
		// Reuses the local list layout but hides its top bar, which has no function on this page.
		layout1.setVisibility(View.GONE);
		download_list = (ListView) mRootView
				.findViewById(R.id.local_second_listview);
		initList();
		return mRootView;
	}

	// ----------状态响应
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress updates and list-change notices share the same branch: both invalidate the
			// whole list so every row redraws with current values.
			case HttpUtil.UPDATE_PROC_HANDLE:
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				if (downloadListAdapter != null) {
					downloadListAdapter.notifyDataSetInvalidated();
				}
				break;
			}
		}
	};
}
