/*
 * Lists the downloads that the bound player binder reports as unfinished, with the play-all bar of
 * the shared layout hidden. The list is filled only once both a binder (from bindPlayer) and the
 * list view (from onCreateView) exist, so whichever of the two calls comes last does the work. The
 * handler is registered with the binder so that its messages can reload the rows. Codes 93 and 98
 * rebuild the records and invalidate the adapter, and every handled code then posts a RadioEvent
 * on the default event bus.
 */
package evratix.android.module.radio.fragment;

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

import evratix.android.module.radio.adapter.DownloadListAdapter2;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.event.RadioEvent;
import evratix.android.module.radio.service.Radioservice;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class LocalListFragment extends Fragment {

	public static final int CODE_0 = 0;
	public static final int EVENT_REFRESH_INDICATOR = 1;
	public static final int CODE_1_ALT = 1;

	public View rootView;
	private Context context;
	private ListView listView;
	private DownloadListAdapter2 adapter;
	private Radioservice.PlayerBinder player;
	ArrayList<DownloadItem> records;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// reload the unfinished list, then notify listeners
			case 93:
			case 98:
				if (records != null){
					records.clear();
					records.addAll(player.getUnfinishedList());
				}
				if(adapter != null)
					adapter.notifyDataSetInvalidated();
			case 99:
			case 100:
				EventBus.getDefault().post(
						new RadioEvent(EVENT_REFRESH_INDICATOR, "localarticle"));
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}

	public void bindPlayer(Radioservice.PlayerBinder player) {
		this.player = player;
		refreshList();
	}

	private void refreshList() {
		if (player != null && listView != null) {
			// Registering on each refresh keeps this fragment's handler attached when a different
			// binder is bound later.
			player.setHandler(handler);
			records = new ArrayList<DownloadItem>();
			if (records != null) {
				records.clear();
				records.addAll(player.getUnfinishedList());
			}
			if (adapter == null) {
				// On the first fill the adapter wraps the records list itself, so the clear and
				// addAll in handleMessage followed by a notify change what the list shows.
				adapter = new DownloadListAdapter2(context, records);
				adapter.setService(player);
				listView.setAdapter(adapter);
			} else {
				// On later refreshes the adapter gets its items from a fresh getUnfinishedList
				// call rather than the new records list, and is attached to the list view again.
				adapter.setItems(player.getUnfinishedList());
				adapter.setService(player);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(evratix.android.activity.R.layout.local_second_page, null);

		LinearLayout playAll = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_second_listbar);
		// Hiding the bar leaves only the per-item rows on this screen.
		playAll.setVisibility(View.GONE);

		listView = (ListView) rootView
				.findViewById(evratix.android.activity.R.id.local_second_listview);
		refreshList();
		return rootView;
	}

}
