/*
 * Lists the downloaded items of one source, picked by the sourceType and category given to
 * setSource, and starts playback from them. The list is filled once both the player binder and the
 * list view exist, and this fragment's handler is then registered with the binder. Message 98
 * reloads the rows, and each handled message posts a RadioEvent with code 1 and tag
 * "localarticle". A row tap or the play-all bar passes source, position and category to the
 * binder's setPlayback, then opens the play screen. While something is playing, the list scrolls
 * to the current title on refresh and on resume.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.adapter.SecondListAdapter;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.event.RadioEvent;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.UmengEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class LocalRecordFragment extends Fragment {

	public static final int CODE_0 = 0;
	public static final int EVENT_REFRESH_INDICATOR = 1;
	public static final int CODE_1_ALT = 1;

	public View rootView;
	private Context context;
	private ListView listView;
	private SecondListAdapter adapter;
	private Radioservice.PlayerBinder player;
	private ArrayList<DownloadItem> records;
	private int sourceType;
	private String category;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98:
				// Reloads only when an adapter exists; before the first refreshList there is no
				// list to update.
				if (adapter != null) {
					updateAdapter(player);
					adapter.notifyDataSetChanged();
				}
				EventBus.getDefault().post(
						new RadioEvent(EVENT_REFRESH_INDICATOR, "localarticle"));
				break;

			case 93:
			case 99:
			case 100:
				EventBus.getDefault().post(
						new RadioEvent(EVENT_REFRESH_INDICATOR, "localarticle"));
				break;
			}

		}

	};

	private View.OnClickListener playAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Needs a non-empty records list. setPlayback gets index 0 so playback starts at the
			// first item, with looping off and play mode 0 stored through RadioHelper.
			if (player != null && records != null && records.size() > 0) {
				player.setLooping(false);
				RadioHelper.setPlayMode(context, 0);
				player.setPlayback(sourceType, null, 0, category);
				player.stopPlayer();
				Intent intent = new Intent(context, PlayActivity.class);
				intent.putExtra("listtype",1);
				intent.putExtra("playtype",1);
				// Launched from the fragment itself, so no new-task flag is needed here.
				startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			if (player != null) {
				// position indexes records directly; this holds because updateAdapter hands the
				// adapter the same list it stores in records.
				DownloadItem item = records.get(position);
				// When the local file is gone, the row is deleted through the player with false as
				// the second argument, the rows are redrawn, and the tap ends without playing.
				if (new File(item.getLocalPath()).exists() == false) {
					Toast.makeText(context, "没有发现文件，删除本条目", Toast.LENGTH_SHORT)
							.show();
					player.deleteItem(item, false);
					adapter.notifyDataSetChanged();
					return;
				}
				// the tapped item is already the one playing from this list
				if (player != null
						&& player.getState() != 0
						&& player.getPlaybackType() == sourceType
						&& player.getCurrentTitle().equals(item.getTitle())) {
					// The adapter is reloaded and the player is moved to this position without
					// being stopped, then the play screen opens.
					updateAdapter(player);
					adapter.notifyDataSetInvalidated();
					player.setPlayback(sourceType, null, position, category);
					RadioHelper.openPlayActivity(context);
				} else {
					// For any other item the new position is set first and the current playback
					// stopped before PlayActivity opens.
					player.setPlayback(sourceType, null, position, category);
					player.stopPlayer();
					Intent intent = new Intent(context, PlayActivity.class);
					intent.putExtra("listtype",1);
					intent.putExtra("playtype",1);
					startActivity(intent);
				    UmengEvents.logEvent("LocalList",context, UmengEvents.radioItemProns);
				}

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
		// Redraws all rows on each resume and, when the player's state is not 0, scrolls to the
		// row whose title is playing.
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
			if (player != null
					&& player.getState() != 0) {
				RadioHelper.scrollToArticle(records, player.getCurrentTitle(),
						listView);
			}
		}
		super.onResume();
	}

	public void bindPlayer(Radioservice.PlayerBinder player) {
		this.player = player;
		refreshList();
	}

	/**
	 * The later of bindPlayer and onCreateView fills the list. sourceType must already be set by
	 * setSource, because updateAdapter picks the list from it.
	 */
	private void refreshList() {
		if (player != null && listView != null) {
			player.setHandler(handler);
			updateAdapter(player);
			adapter.setService(player);
			listView.setAdapter(adapter);
			if (player.getState() != 0){
				RadioHelper.scrollToArticle(records, player.getCurrentTitle(),
						listView);
			}
		}
	}

	/**
	 * Maps sourceType to one binder list getter each for 1, 2, 4 and 21 to 24. The first call
	 * builds the adapter around that list. Later calls reload only sources 1, 2 and 4, so for 21
	 * to 24 records and the adapter keep the list fetched first.
	 */
	private void updateAdapter(Radioservice.PlayerBinder player) {
		if (adapter == null) {
			switch (sourceType) {
			case 1:
				records = player.getDownloadedList();
				adapter = new SecondListAdapter(context, records);
				break;
			case 2:
				records = player.getMeiyinList();
				adapter = new SecondListAdapter(context, records);
				break;
			case 4:
				records = player.getCriList();
				adapter = new SecondListAdapter(context, records);
				break;
			case 21:
				records = player.getFamousSpeechList();
				adapter = new SecondListAdapter(context, records);
				break;
			case 22:
				records = player.getEconomistList();
				adapter = new SecondListAdapter(context, records);
				break;
			case 23:
				records = player.getFamousPeopleList();
				adapter = new SecondListAdapter(context, records);
				break;
			case 24:
				records = player.getBusinessEnglishList();
				adapter = new SecondListAdapter(context, records);
				break;
			default:
				break;
			}
		} else {
			switch (sourceType) {
			case 1:
				records = player.getDownloadedList();
				adapter.setItems(records);
				break;
			case 2:
				records = player.getMeiyinList();
				adapter.setItems(records);
				break;
			case 4:
				records = player.getCriList();
				adapter.setItems(records);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Call before the list is filled. affiliation becomes the sourceType that picks the list and
	 * is passed, together with category, to every setPlayback call.
	 */
	public void setSource(int affiliation, String category) {
		this.sourceType = affiliation;
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(evratix.android.activity.R.layout.local_second_page, null);
		LinearLayout playAll = (LinearLayout) rootView
				.findViewById(evratix.android.activity.R.id.local_second_listbar);
		playAll.setOnClickListener(playAllClickListener);
		listView = (ListView) rootView
				.findViewById(evratix.android.activity.R.id.local_second_listview);
		listView.setOnItemClickListener(itemClickListener);
		refreshList();
		return rootView;
	}

}
