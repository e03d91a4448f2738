/*
 * Shows the incomplete downloads held by the service binder in a ListView, reusing the
 * local_second_page layout with its top bar hidden. The list is filled only once both the binder
 * from setBinder and the ListView from onCreateView exist. initList runs from both places, so
 * whichever comes second does the work. The binder is given this fragment's Handler, and its
 * progress or change messages invalidate the adapter so the rows redraw.
 */
package com.garvirex.bingradio.fragment;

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

import evratix.android.activity.R;

import com.garvirex.bingradio.adapter.DownloadListAdapter;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.tools.HttpUtil;

public class DownloadingFragment extends Fragment {
	public View mRootView;
	private Context context;
	private ListView download_list;
	private DownloadListAdapter downloadListAdapter;
	private Radioservice.MyBinder binder;

	/** 处理Artcile */
	public static final int ERROR_HANDLE_MSG = 0x0000;
	public static final int SOURCELIST_HANDLE_MSG = 0x0001;

	/**
	 * A Handler made with no arguments is bound to the Looper of the thread that creates it;
	 * messages the binder sends run there, where the views can be updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpUtil.UPDATE_PROC_HANDLE:
			// Both message kinds fall through to the same action; notifyDataSetInvalidated makes
			// the ListView rebuild every visible row.
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				
				if (downloadListAdapter != null) {
					downloadListAdapter.notifyDataSetInvalidated();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		initList();
	}

	private void initList() {
		// Example: setBinder before onCreateView finds download_list null and does nothing, so
		// onCreateView's own initList call fills the list.
		if (binder != null && download_list != null) {
			binder.setHandler(mHandler);
			if (downloadListAdapter == null) {
				downloadListAdapter = new DownloadListAdapter(
						context, binder.getIncompleteList());
				downloadListAdapter.setBinder(binder);
				download_list.setAdapter(downloadListAdapter);
			}
			else {
				// On a later binding, the existing adapter is kept and given the fresh list and
				// binder.
				downloadListAdapter.setData(binder.getIncompleteList());
				downloadListAdapter.setBinder(binder);
				download_list.setAdapter(downloadListAdapter);
			}
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.local_second_page, null);
		LinearLayout topbar=((LinearLayout) mRootView.findViewById(R.id.local_second_listbar));
		topbar.setVisibility(View.GONE);
		download_list = (ListView) mRootView.findViewById(R.id.local_second_listview);
		initList();
		return mRootView;
	}
}
