/*
 * Shows the online article list for one source and plays a tapped article through the Radioservice
 * binder. The source comes from the "sourceName"/"sourceID" extras, or from the binder when no
 * name was passed. Once the service connects, the activity registers mHandler with the binder and
 * requests the list over HTTP via HttpUtil. The articles reach mHandler as a message, which
 * converts them into row maps and creates or refreshes the list adapter. That handler also shows
 * error toasts and redraws rows on request. A click hands the whole article list and the clicked
 * position to the binder and opens PlayActivity.
 */
package com.garvirex.bingradio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;

import com.garvirex.bingradio.adapter.ProgramListAdapter;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.domain.Article;
import com.garvirex.bingradio.domain.ArticleSource;
import com.garvirex.bingradio.tools.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineArticleListActivity extends FragmentActivity {
	private Button backHome;
	private ImageButton homeSearch;
	private TextView titleBarTitle;
	private TextView bottomView1;
	private TextView bottomView2;
	/**
	 * Taken from the "sourceID" extra (0 if absent) or from the binder; -1 selects the hot-article
	 * request, title and image.
	 */
	private int sourceID;
	private String sourceName;
	private int sourcetype;

	// 要加载的文章信息列表
	private ArrayList<Article> mArticleList;
	/**
	 * Built from mArticleList in the same order, one map per article, so a row position in the
	 * list view also indexes mArticleList.
	 */
	private List<Map<String, String>> articleData;

	private ListView onlineListview;
	// 在线文章列表加载中的等待提示
	private TextView waiting;

	// 在线文章列表一栏的adapter
	private ProgramListAdapter programListAdapter;

	private ImageView articleImage;

	private Radioservice.MyBinder binder;

	// 界面Handler定义
	public static final int ERROR_HANDLE_MSG = 0;
	public static final int ARTICLE_HANDLE_MSG = 2;
	public static OnlineArticleListActivity activityInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		setContentView(R.layout.bing_radio_online);
		articleImage = (ImageView) findViewById(R.id.online_article_image);
		Intent service = new Intent(this, Radioservice.class);
		bindService(service, conn, Context.BIND_AUTO_CREATE);
		// With no name extra, the title is left unset here and onServiceConnected fills it in from
		// the binder.
		sourceName = getIntent().getStringExtra("sourceName");
		sourceID = getIntent().getIntExtra("sourceID", 0);
		// initImage runs inside this call with the extras just read, so the image appears now only
		// when a name was passed.
		initArticleList();
		initTitleBar();
		if (sourceName != null) {
			titleBarTitle.setText(sourceName);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent's extras are not read; the source is reloaded from the binder and the
		// list is requested again. While the service is unbound, nothing happens here.
		if (binder != null) {
			sourceID = binder.getSourceID();
			initTitleSourceName();
			binder.setHandler(mHandler);
			titleBarTitle.setText(sourceName);
			initImage();
			getOnlineData();
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		// Runs only once a list has been built: it redraws the rows, registers this activity's
		// handler with the binder again, and scrolls the playing title to the top when something
		// is playing.
		if (programListAdapter != null) {
			programListAdapter.notifyDataSetInvalidated();
			if (binder != null) {
				binder.setHandler(mHandler);
				if (binder.isPlay() != 0) {
					HttpUtil.setOnlineItem2Top(articleData, binder.getTitle(),
							onlineListview);
				}
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unbindService(conn);
		super.onDestroy();
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (Radioservice.MyBinder) service;
			binder.setHandler(mHandler);
			// Without a name from the intent, the source id, title and image all come from the
			// binder's stored source.
			if (TextUtils.isEmpty(sourceName)) {
				sourceID = binder.getSourceID();
				initTitleSourceName();
				titleBarTitle.setText(sourceName);
				initImage();
			}
			// The first data request always waits for the service connection, so the waiting text
			// stays visible until the reply arrives.
			getOnlineData();
		}
	};

	/*
	 * 按下主菜单，返回按钮时
	 */
	private View.OnClickListener backHomeButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HttpUtil.go2MainPage(OnlineArticleListActivity.this, 1, true);
		}
	};

	/*
	 * 当按下页面的搜索按钮时
	 */
	private View.OnClickListener homeSearchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (binder != null && binder.isPlay() != 0) {
				HttpUtil.go2PlayPage(OnlineArticleListActivity.this);
			}
		}
	};

	/**
	 * Needs a connected binder whenever sourceID is not -1.
	 */
	private void initTitleSourceName() {
		if (sourceID == -1) {
			sourceName = getResources().getString(R.string.hot_article);
		} else {
			sourceName = binder.getSourceName();
		}
	}

	private void initTitleBar() {
		titleBarTitle = (TextView) findViewById(R.id.recode_title);
		backHome = (Button) findViewById(R.id.radio_homePageBtn);
		backHome.setBackgroundResource(R.drawable.back_logo);
		backHome.setOnClickListener(backHomeButtonListener);
		homeSearch = (ImageButton) findViewById(R.id.radio_searchBtn);
		homeSearch.setOnClickListener(homeSearchButtonListener);
	}

	/**
	 * Does nothing while sourceName is empty. Only ids -1, 1, 2 and 4 have images, so an id such
	 * as 3 leaves the image unchanged.
	 */
	private void initImage() {
		if (!TextUtils.isEmpty(sourceName)) {
			switch (sourceID) {
			case -1:
				articleImage.setImageResource(R.drawable.rementuijian);
				break;
			case 1:
				articleImage.setImageResource(R.drawable.crishendu);
				break;
			case 2:
				articleImage.setImageResource(R.drawable.crixinwen);
				break;
			case 4:
				articleImage.setImageResource(R.drawable.meiyin);
				break;

			default:
				break;
			}
		}
	}

	/*
	 * 网络请求的结果和列表刷新消息发送到这里，这里依据消息更改页面的显示
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_HANDLE_MSG:
				String errorMsg = (String) msg.obj;
				Toast.makeText(OnlineArticleListActivity.this, errorMsg,
						Toast.LENGTH_LONG).show();
				break;
			case ARTICLE_HANDLE_MSG: {
				// msg.obj is the parsed article list delivered for the ARTICLE_HANDLE_MSG code
				// passed to getDataFromServer.
				mArticleList = (ArrayList<Article>) msg.obj;
				articleData = getArticleData(mArticleList);
				waiting.setVisibility(View.GONE);
				// The first result creates the adapter and attaches it to the list view; later
				// results, such as those after onNewIntent, reuse it with the new data.
				if (programListAdapter == null) {
					programListAdapter = new ProgramListAdapter(
							OnlineArticleListActivity.this, articleData);
					if (binder != null) {
						programListAdapter.setBinder(binder);
					}
					onlineListview.setAdapter(programListAdapter);
				} else {
					programListAdapter.setData(articleData);
					programListAdapter.notifyDataSetChanged();
				}
				if (null != binder && binder.isPlay() != 0) {
					HttpUtil.setOnlineItem2Top(articleData, binder.getTitle(),
							onlineListview);
				}
				break;
			}
			// 刷新列表显示
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				if (null != programListAdapter) {
					programListAdapter.notifyDataSetInvalidated();
				}
				break;
			default:
				break;
			}
		}
	};

	// 初始化本页面的文章列表部分
	private void initArticleList() {
		initImage();
		waiting = (TextView) findViewById(R.id.net_list_waiting_text);
		onlineListview = (ListView) findViewById(R.id.online_second_listview);
		onlineListview.setOnItemClickListener(articleListItemClick);
	}

	// 请求文章列表
	private void getOnlineData() {
		// The id is appended to HttpUtil.articleURL, so sourceID 4 requests articleURL followed by
		// "4"; -1 uses the fixed hot-article address instead.
		if (sourceID != -1) {
			HttpUtil.getDataFromServer(mHandler, HttpUtil.articleURL + sourceID,
					ARTICLE_HANDLE_MSG);
		} else {
			HttpUtil.getDataFromServer(mHandler,
					"http://info.dict.bing.com.cn/appinterface/BingRadio.svc/gethotarticle",
					ARTICLE_HANDLE_MSG);
		}
	}

	// 将解析出来的Article list转变成放在ListView里面的格式化数据
	private List<Map<String, String>> getArticleData(ArrayList<Article> list) {
		// An empty article list gives an empty row list; every row starts with "startPo" set to
		// "0".
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", list.get(i).getArticleTitle());
			map.put("sourceName", getSourceName(list.get(i).getSourceID()));
			map.put("originalurl", list.get(i).getDownloadUrl());
			map.put("articletext", list.get(i).getOriginalText());
			map.put("startPo", "0");
			lists.add(map);
		}
		return lists;
	}

	private AdapterView.OnItemClickListener articleListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A click is ignored until the service is connected. startActivity only queues the
			// launch, so setData and setSourceID reach the binder before PlayActivity runs.
			if (null != binder) {
				Intent intent = new Intent(OnlineArticleListActivity.this,
						PlayActivity.class);
				intent.putExtra("listtype", 0);
				intent.putExtra("playtype", 1);
				startActivity(intent);
				binder.setData(0, mArticleList, position, sourceName);
				binder.setSourceID(sourceID);
			}
		}
	};

	// 依据文章的纯数字类型ID显示类型的标题
	private String getSourceName(int sourceId) {
		// Starts from the hot-article string and scans the binder's source list, where the first
		// matching id wins. With no binder or no match, the hot-article string is returned.
		String string = getResources().getString(R.string.hot_article);
		if (binder != null) {
			ArrayList<ArticleSource> sourceList = binder
					.getArticleSourceList();
			for (ArticleSource articleSource : sourceList) {
				if (articleSource.getSourceID() == sourceId) {
					string = articleSource.getSourceName();
					break;
				}
			}
		}
		return string;
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Switches to the main page with arguments 0 and false.
			HttpUtil.go2MainPage(OnlineArticleListActivity.this, 0, false);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and goes to the main page with arguments 1 and true, the
			// same as the title-bar back button; other keys are not handled.
			HttpUtil.go2MainPage(OnlineArticleListActivity.this, 1, true);
			return true;
		} else {
			return false;
		}
	}
}
