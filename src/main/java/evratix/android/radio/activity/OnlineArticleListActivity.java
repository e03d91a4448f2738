/*
 * Shows the article list for one online radio source and hands a tapped article to the radio
 * service for playback. onCreate binds to Radioservice, and the fetch starts only once the
 * connection arrives, because the source id and name may have to come from the service. HttpUtil
 * posts its results to mHandler, which turns Article objects into row maps for ProgramListAdapter.
 * It creates the adapter on the first result and refreshes it on later ones. The binder stays null
 * until the service connects, so every caller checks it first, and mArticleList and sourceID are
 * shared between the handler, the click listener and onNewIntent.
 */
package evratix.android.radio.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.personalization.LanguageSetting;
import evratix.android.radio.R;
import evratix.android.radio.adapter.ProgramListAdapter;
import evratix.android.radio.datamodel.Article;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;
import evratix.android.utility.NotificationUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineArticleListActivity extends FragmentActivity {
	
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static OnlineArticleListActivity activityInstance = null;
	private TextView waiting;
	private ProgramListAdapter programListAdapter;
	private ImageView articleImage;
	private TextView bottomView1;
	private TextView bottomView2;
	private ListView onlineListview;
	private int sourceID;
	private String sourceName;
	private List<Map<String, String>> articleData;
	private ArrayList<Article> mArticleList;
	/**
	 * Codes matched in mHandler; ARTICLE_HANDLE_MSG is passed to getDataFromServer so fetched
	 * lists return under that code.
	 */
	public static final int ERROR_HANDLE_MSG = 0; 
	public static final int ARTICLE_HANDLE_MSG = 2;
    private Radioservice.MyBinder binder;
	private int sourcetype;
	private TextView titleBarTitle;
	private LinearLayout backHome;
	private ImageButton homeSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance =this;
		LanguageSetting.initLanguage(this);
		setContentView(R.layout.bing_radio_online);
		articleImage=(ImageView) findViewById(R.id.online_article_image);
		   //绑定
		Intent intent1=new Intent(OnlineArticleListActivity.this,Radioservice.class);
		// Binding is asynchronous: binder stays null here and data loading starts in
		// onServiceConnected.
		bindService(intent1, conn, BIND_AUTO_CREATE);
		sourceName=getIntent().getStringExtra("sourceName");
		// Falls back to 0 when the extra is missing.
		sourceID=getIntent().getIntExtra("sourceID", 0);
		initArticleList();
		initTitleBar();
		// When no name was passed, the title is filled in after the service connects.
		if(sourceName!=null)
		{
			titleBarTitle.setText(sourceName);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads using the source id held by the service, not the new intent; if the service is
		// not yet connected nothing is refreshed.
		if(binder!=null)
		{
			sourceID=binder.getSourceID();
			initTitleSourceName();
			binder.setHandler(mHandler);
			titleBarTitle.setText(sourceName);
			initImage();
			getOnlineData();
		}
		super.onNewIntent(intent);
	}
	@Override
	public void onResume()
	{
		// The adapter exists only after the first list arrived, so nothing is refreshed before
		// that.
		if(programListAdapter!=null)
		{
			programListAdapter.notifyDataSetInvalidated();
			if(binder!=null)
			{
				binder.setHandler(mHandler);
				// A non-zero isPlay() is treated as something playing, and its title is passed to
				// setOnlineItem2Top.
				if(binder.isPlay()!=0)
					HttpUtil.setOnlineItem2Top(articleData, binder.getTitle(), onlineListview);
			}
		}
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
	private void initTitleSourceName()
	{
		// Only the hot source uses a local string; other names come from the binder, so this must
		// run after the binder is set.
		if(sourceID == HttpUtil.HOT_SOURCE_ID)
			sourceName = getResources().getString(R.string.hot_article);
		else
			sourceName = binder.getSourceName();
	}
	private void initTitleBar()
	{
		titleBarTitle=(TextView) findViewById(R.id.recode_title);
		backHome=(LinearLayout) findViewById(R.id.ll_btnback);
		backHome.setOnClickListener(backHomeButtonListener);
		homeSearch=(ImageButton) findViewById(R.id.radio_searchBtn);
		homeSearch.setOnClickListener(homeSearchButtonListener);
	}
	private View.OnClickListener backHomeButtonListener=new  View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	private View.OnClickListener homeSearchButtonListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the play page only while something plays; otherwise shows a hint toast.
			if(binder!=null&&binder.isPlay()!=0)
			{
				HttpUtil.go2PlayPage(OnlineArticleListActivity.this);
			}
			else
			{
				NotificationUtility.showShortToastNotification(getResources().getString(R.string.radioHint));
			}
		}
	};
	private void initImage()
	{
		if(!TextUtils.isEmpty(sourceName))
		{
			// Ids 1, 2, 4 and the hot id get their own drawable; any other id keeps the current
			// image.
			switch (sourceID) {
			case HttpUtil.HOT_SOURCE_ID:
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
	private void initArticleList() {
		initImage();
		waiting=(TextView) findViewById(R.id.net_list_waiting_text);
		onlineListview=(ListView) findViewById(R.id.online_second_listview);
		onlineListview.setOnItemClickListener(articleListItemClick);
	}
	private void getOnlineData()
	{
		// Regular sources append their id to articleURL, e.g. id 2 requests articleURL + "2".
		if(sourceID!=HttpUtil.HOT_SOURCE_ID)
			HttpUtil.getDataFromServer(mHandler, HttpUtil.articleURL+sourceID, ARTICLE_HANDLE_MSG);
		else
			HttpUtil.getDataFromServer(mHandler, "http://info.radio.example/appinterface/Radio.svc/gethotarticle", ARTICLE_HANDLE_MSG);
	}
	private  Handler mHandler = new Handler()
    {
		
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what) {
			case ERROR_HANDLE_MSG:
				String errorMsg = (String)msg.obj;
				Toast.makeText(OnlineArticleListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			break;
			case ARTICLE_HANDLE_MSG:
				// Kept because the click listener hands this list and the tapped position to the
				// binder; articleData rows share its indexes.
				mArticleList = (ArrayList<Article>)msg.obj;
				articleData = getArticleData(mArticleList);
				waiting.setVisibility(View.GONE);
				// First delivery builds and attaches the adapter; later ones swap its data in
				// place.
				if(programListAdapter==null)
				{
					programListAdapter = new ProgramListAdapter(OnlineArticleListActivity.this, articleData);
					if(binder != null)
					{
						programListAdapter.setBinder(binder);
					}
					onlineListview.setAdapter(programListAdapter);
				}else
				{

					programListAdapter.setData(articleData);
					programListAdapter.notifyDataSetChanged();
				}
				if(binder!=null&&binder.isPlay()!=0)
				{
					HttpUtil.setOnlineItem2Top(articleData, binder.getTitle(), onlineListview);
				}
				break;
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				if(programListAdapter!=null)
				{
					// Redraws existing rows without new data.
					programListAdapter.notifyDataSetInvalidated();
				}
				break;
			default:
				break;
			}
    		
    	}
	};
	private List<Map<String, String>> getArticleData(
			ArrayList<Article> articleList) 
	{
		List<Map<String,String>> curArticle = new ArrayList<Map<String,String>>();
		// One map per article in the same order, so a list position equals its index in
		// mArticleList; startPo always starts at "0".
		for(int i = 0; i < articleList.size(); ++i)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", articleList.get(i).getArticleTitle());
			map.put("sourceName", getSourceName(articleList.get(i).getSourceID()));
			map.put("originalurl", articleList.get(i).getDownloadUrl());
			map.put("articletext", articleList.get(i).getOriginalText());
			map.put("startPo", 0+"");
			curArticle.add(map);
		}
			return curArticle;
	}
	private String getSourceName(int ID) {
		String sourcename="";
		// Any unlisted id, including the hot source, gets the hot-article label.
		switch (ID) {
		case 1:
			sourcename = getResources().getString(R.string.crideep);
			break;
		case 2:
			sourcename = getResources().getString(R.string.crinews);
			break;
		case 4:
			sourcename = getResources().getString(R.string.meiyinmansu);
			break;
		default:
			sourcename = getResources().getString(R.string.rementuijian);
			break;
		}
		return sourcename;
	}
	private ServiceConnection conn=new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is registered with mHandler before the fetch starts.
			binder=(Radioservice.MyBinder)service; 
    		binder.setHandler(mHandler);
    		// Only when the intent carried no source name are the id, title and image taken from
    		// the service.
    		if(TextUtils.isEmpty(sourceName))
    		{
    			sourceID = binder.getSourceID();
    			initTitleSourceName();
    			titleBarTitle.setText(sourceName);
    			initImage();
    		}
			// Runs on every connection, making this the first data load.
			getOnlineData();
		}
	};
	private android.widget.AdapterView.OnItemClickListener articleListItemClick=new  android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long arg3) {
			// Taps before the service connects are ignored.
			if(binder!=null)
			{
				Intent intent=new Intent(OnlineArticleListActivity.this,PlayActivity.class);
		    	intent.putExtra("listtype", 0);
		    	intent.putExtra("playtype", 1);
				startActivity(intent);
				// Gives the service the full fetched list, the tapped index and the source name so
				// it plays that article within the online list.
				binder.setData(HttpUtil.PLAY_ONLINE_LIST,mArticleList,position,sourceName);
				binder.setSourceID(sourceID);
			}
		}
	};
}
