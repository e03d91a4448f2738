/*
 * Shows downloaded articles for one source type and starts playback from them. setSourceType picks
 * the list, and initList fills it from the binder once both the binder and the ListView exist. A
 * row click, or the bar above the list for a start from the first item, passes the type, position
 * and source name to the binder, stops current playback and opens PlayActivity. A NOTIFY_ADAPTER
 * message reloads the list from the binder.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import evratix.android.radio.R;
import evratix.android.radio.activity.PlayActivity;
import evratix.android.radio.adapter.LocalListAdapter;
import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

import java.io.File;
import java.util.ArrayList;

public class LocalArticleFragment extends Fragment {

	private Context context;
	public View mRootView;
	private LocalListAdapter localListAdapter;
	private Radioservice.MyBinder binder;
	private int sourcetype;
	private String sourceName;
	private ArrayList<ArticleLocal> articleList;
	private ListView local_article_list;

	// -------Handler setting-------
	public static final int SOURCELIST_HANDLE_MSG = 1;
	public static final int ERROR_HANDLE_MSG = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		// On return, the rows redraw, and when the binder reports nonzero from isPlay() the list
		// is positioned so the playing title is at the top.
		if (this.localListAdapter != null) {
			this.localListAdapter.notifyDataSetInvalidated();
			if (this.binder != null && this.binder.isPlay() != 0)
				HttpUtil.setLocalItem2Top(this.articleList,
						this.binder.getTitle(), this.local_article_list);
		}
		super.onResume();
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		initList();
	}

	/**
	 * Requires both the binder and the ListView; it runs from setBinder and from onCreateView, so
	 * the later of the two builds the list.
	 */
	private void initList() {
		if (binder != null && local_article_list != null) {
			binder.setHandler(mHandler);
			initAdapter(binder);
			this.localListAdapter.setBinder(binder);
			local_article_list.setAdapter(localListAdapter);
			if (this.binder.isPlay() != 0) {
				HttpUtil.setLocalItem2Top(this.articleList,
						binder.getTitle(), this.local_article_list);
			}
		}
	}

	// 按来源类型取本地列表：1 全部，2、3、4 各来源
	private void initAdapter(Radioservice.MyBinder binder) {
		// The first call creates the adapter with the list for the current source type; later
		// calls swap new data into the same adapter so the ListView keeps its adapter.
		if (this.localListAdapter == null) {
			switch (this.sourcetype) {
			case HttpUtil.PLAY_ALL_LOCAL_LIST:
				this.articleList = binder.getAllList();
				this.localListAdapter = new LocalListAdapter(this.context,
						this.articleList);
				break;
			case HttpUtil.PLAY_MYMS_LOCAL_LIST:
				this.articleList = binder.getMYMSList();
				this.localListAdapter = new LocalListAdapter(this.context,
						this.articleList);
				break;
			case HttpUtil.PLAY_MRXW_LOCAL_LIST:
				this.articleList = binder.getMRXWList();
				this.localListAdapter = new LocalListAdapter(this.context,
						this.articleList);
				break;
			case HttpUtil.PLAY_SDBD_LOCAL_LIST:
				this.articleList = binder.getSDBDList();
				this.localListAdapter = new LocalListAdapter(this.context,
						this.articleList);
				break;
			}
		} else {
			switch (this.sourcetype) {
			case HttpUtil.PLAY_ALL_LOCAL_LIST:
				this.articleList = binder.getAllList();
				this.localListAdapter.setData(articleList);
				break;
			case HttpUtil.PLAY_MYMS_LOCAL_LIST:
				this.articleList = binder.getMYMSList();
				this.localListAdapter.setData(articleList);
				break;
			case HttpUtil.PLAY_MRXW_LOCAL_LIST:
				this.articleList = binder.getMRXWList();
				this.localListAdapter.setData(articleList);
				break;
			case HttpUtil.PLAY_SDBD_LOCAL_LIST:
				this.articleList = binder.getSDBDList();
				this.localListAdapter.setData(articleList);
				break;
			}
		}
	}

	/**
	 * Must be called before the list is built, since initAdapter and both play paths read the
	 * stored type and name.
	 */
	public void setSourceType(int sourceType, String sourceName) {
		this.sourcetype = sourceType;
		this.sourceName = sourceName;
	}

	public LocalArticleFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mRootView = inflater.inflate(R.layout.local_second_page, null);
		LinearLayout layout1 = (LinearLayout) mRootView
				.findViewById(R.id.local_second_listbar);
		layout1.setOnClickListener(cyclePlayClick);
		local_article_list = (ListView) mRootView
				.findViewById(R.id.local_second_listview);
		local_article_list.setOnItemClickListener(articleListItemClick);
		initList();
		return mRootView;
	}

	// ----------状态响应
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				if (localListAdapter != null) {
					// Fetches the list again before notifying, because the binder may return a new
					// list object that articleList and the adapter must both point at.
					initAdapter(binder);
					localListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private View.OnClickListener cyclePlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs only when there is at least one article. It turns looping off, sets play mode
			// 0, and loads the list from position 0 before stopping the current track and opening
			// the play page.
			if (binder != null && articleList != null
					&& articleList.size() > 0) {
				binder.setLoop(false);
				HttpUtil.setPlayMode(context, 0);
				binder.setData(sourcetype, null, 0, sourceName);
				binder.stop();
				// 打开播放页面
				Intent intent = new Intent(context, PlayActivity.class);
				// Both extras are 1 on this path and the row-click path, so PlayActivity gets the
				// same settings from either.
				intent.putExtra("listtype", 1);
				intent.putExtra("playtype", 1);
				startActivity(intent);
			}
		}

	};
	private AdapterView.OnItemClickListener articleListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (binder != null) {
				// Positions map straight into articleList, which matches the adapter's data
				// because initAdapter sets both from the same list.
				ArticleLocal source = (ArticleLocal) articleList.get(position);
				File file = new File(source.getLocalpath());
				// If the file is missing, the entry is deleted through the binder and nothing
				// plays; the row-click path returns before setData.
				if (!file.exists()) {
					Toast.makeText(context, "没有发现文件，删除本条目",
							Toast.LENGTH_SHORT).show();
					binder.deleteDownload(source);
					return;
				}
				// The clicked position becomes the start index in the chosen list, and the current
				// track is stopped before the play page opens.
				binder.setData(sourcetype, null, position, sourceName);
				binder.stop();
				// 打开播放页面
				Intent intent = new Intent(context, PlayActivity.class);
				intent.putExtra("listtype", 1);
				intent.putExtra("playtype", 1);
				startActivity(intent);
			}
		}
	};

}
