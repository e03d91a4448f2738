/*
 * Shows one offline list, chosen by the "sourcetype" extra: local articles, play history or
 * downloads. Every onResume builds a fresh fragment for that type, puts it in the main container
 * and sets the title. The binder from Radioservice reaches the fragment in two ways: on creation
 * when already connected, or through setBinder when the connection completes later. The title bar
 * offers back, and a play button that opens the play page only once something has been played.
 */
package evratix.android.radio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.personalization.LanguageSetting;
import evratix.android.radio.R;
import evratix.android.radio.fragment.DownloadingFragment;
import evratix.android.radio.fragment.LocalArticleFragment;
import evratix.android.radio.fragment.PlayHistoryFragment;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;
import evratix.android.utility.NotificationUtility;

public class LocalSecondActivity extends FragmentActivity {

	public final static int ERROR_HANDLE_MSG = 0;
	public final static int ARTICLE_HANDLE_MSG = 2;
	
	/**
	 * Points to the most recently created instance, so other code can reach this activity
	 * statically.
	 */
	public static LocalSecondActivity activityInstance=null;
	
	private Radioservice.MyBinder binder;// Service绑定

	/**
	 * Decides which fragment initFragment builds and which one setBinder feeds; it defaults to 0
	 * when the extra is missing.
	 */
	private int sourcetype;
	private String sourceName;
	
	private TextView bottomView1;
	private TextView bottomView2;
	private TextView titleBarTitle;
	
	//返回、播放
	private RelativeLayout relativeLayout;
	private LinearLayout backHome;
	private ImageButton homeSearch;
	//调到线上列表
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Jumps to the online list page through HttpUtil.
			HttpUtil.go2MainPage(LocalSecondActivity.this,1,false);
		}
		
	}
	
	private LocalArticleFragment laf;
	private DownloadingFragment df;
	private PlayHistoryFragment phf; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any other setup, so the static reference is available as soon as creation
		// starts.
		activityInstance = this;
		LanguageSetting.initLanguage(this);
		setContentView(R.layout.bing_radio_main);
		
		Intent service = new Intent(this, Radioservice.class);
        this.bindService(service, this.conn, Context.BIND_AUTO_CREATE);
		sourcetype = this.getIntent().getIntExtra("sourcetype", 0);
		
		//初始化底栏
		initBottomView();
		// Any id other than 1 highlights the local tab, so this shows the local tab as active.
		changeHightlight(0);
		initTitleBar();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the type is updated here; the matching fragment is built in the onResume that
		// follows.
		this.sourcetype = intent.getIntExtra("sourcetype",0);
		
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Rebuilds the fragment on every resume, so the list reflects the current sourcetype and
		// fresh data.
		initFragment();
		// The new fragment already received this.binder; calling again here keeps the same rule as
		// the connection callback.
		if(this.binder!=null)
			setBinder();
			
		super.onResume();
	}
	


	@Override
	protected void onDestroy() {
		this.unbindService(this.conn);
		super.onDestroy();
	}
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (Radioservice.MyBinder)service;	
			// Hands the new binder to the fragment that matches the current type, if one exists
			// yet.
			setBinder();
			
		}
	};
	/**
	 * Chooses the fragment the same way initFragment does: DOWNLOADING uses df, PLAY_HISTORY uses
	 * phf, and every other type uses laf.
	 */
	private void setBinder(){
		if(this.sourcetype == HttpUtil.DOWNLOADING){
			if(df!=null)
				df.setBinder(binder);
		}		
		else if(this.sourcetype == HttpUtil.PLAY_HISTORY){			
			if(phf!=null)
				phf.setBinder(binder);
		}
		else{	
			if(laf!=null)
				laf.setBinder(binder);
		}
		
	}
	private View.OnClickListener backHomeButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			LocalSecondActivity.this.finish();
		}
		
	};

	private View.OnClickListener homeSearchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//当未播放过音乐时，给与提示，不予跳转至播放页面
			boolean isNOPlayWhenBackHome = ((binder == null) || (binder.isPlay() == 0));
			if(!isNOPlayWhenBackHome)
				HttpUtil.go2PlayPage(LocalSecondActivity.this);
			else{
				NotificationUtility.showShortToastNotification(getResources().getString(R.string.radioHint));
			}
		}
		
	};	
	private void initTitleBar(){
		titleBarTitle = (TextView)findViewById(R.id.recode_title);
	
		//返回、播放
		backHome =(LinearLayout)findViewById(R.id.ll_btnback);		
		backHome.setOnClickListener(backHomeButtonListener);
		
		homeSearch = (ImageButton)findViewById(R.id.radio_searchBtn);
		relativeLayout = (RelativeLayout)findViewById(R.id.audio_rl);
		
		homeSearch.setOnClickListener(homeSearchButtonListener);
		
	}
	private void initBottomView(){
		bottomView1 = (TextView)findViewById(R.id.local_tab);
        bottomView2 = (TextView)findViewById(R.id.online_tab);
        // Both bottom tabs are hidden on this screen, though the online tab still has its click
        // handler.
        bottomView1.setVisibility(View.GONE);
        bottomView2.setVisibility(View.GONE);
        
		//初始化按钮监听事件
        bottomView2.setOnClickListener(new MyOnClickListener());
	}
	private void initFragment(){
		// A sourcetype that matches no case builds no fragment and leaves sourceName as it was,
		// which is null on the first pass, so the title shows nothing.
		switch(sourcetype){
		case HttpUtil.PLAY_ALL_LOCAL_LIST:
			sourceName="全部听力";
			initLocalArticleList();
			break;
		case HttpUtil.PLAY_MYMS_LOCAL_LIST:
			sourceName="美音慢速英语";
			initLocalArticleList();
			break;
		case HttpUtil.PLAY_MRXW_LOCAL_LIST:
			sourceName="CRI每日新闻";
			initLocalArticleList();
			break;
		case HttpUtil.PLAY_SDBD_LOCAL_LIST:
			sourceName="CRI深度报道";
			initLocalArticleList();
			break;
		case HttpUtil.PLAY_HISTORY:
			sourceName="播放记录";
			initPlayHistoryList();
			break;
		case HttpUtil.DOWNLOADING:
			sourceName="正在下载";
			initDownloadList();
			break;
		}
		
		// Each case sets a fixed title for its list before the fragment is built.
		titleBarTitle.setText(sourceName);
	}
	private void initDownloadList(){		
		df = new DownloadingFragment();
		// The binder may still be null here if the service has not connected; onServiceConnected
		// supplies it later.
		df.setBinder(this.binder);
		
		FragmentManager fm = this.getSupportFragmentManager();	
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Tags let the fragment manager find each list fragment by name.
		fragmentTransaction.replace(R.id.fragment_main, df, "local_downloading");
		fragmentTransaction.commit();
	}
	private void initLocalArticleList() {	
		laf = new LocalArticleFragment();
		laf.setSourceType(sourcetype,sourceName);
		laf.setBinder(this.binder);
		
		FragmentManager fm = this.getSupportFragmentManager();	
		// Pops the top back-stack entry, if any, before the replacement, so the new list is not
		// stacked on an older one.
		fm.popBackStack();	
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_main, laf, "local_article_list");
		fragmentTransaction.commit();		
	}
	
	private void initPlayHistoryList(){			
		phf = new PlayHistoryFragment();
		phf.setBinder(this.binder);
		
		FragmentManager fm = this.getSupportFragmentManager();	
		fm.popBackStack();		
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_main, phf,"play_history");
		fragmentTransaction.commit();
	}

	/**
	 * id 1 marks the online tab as active; any other value marks the local tab, swapping each
	 * tab's background colour and icon.
	 */
	private void changeHightlight(int id){
		if(id == 1){
			bottomView1.setBackgroundColor(getResources().getColor(R.color.black));
			Drawable httpicon = getResources().getDrawable(R.drawable.offline_normal);
			bottomView1.setCompoundDrawables(httpicon, null, null, null);
			
			bottomView2.setBackgroundColor(getResources().getColor(R.color.navigation));
			Drawable httpicon2 = getResources().getDrawable(R.drawable.online_tapping);
			bottomView2.setCompoundDrawables(httpicon2, null, null, null);
		}
		else{
			bottomView2.setBackgroundColor(getResources().getColor(R.color.black));
			Drawable httpicon2 = getResources().getDrawable(R.drawable.online_normal);
			bottomView2.setCompoundDrawables(httpicon2, null, null, null);
			
			bottomView1.setBackgroundColor(getResources().getColor(R.color.navigation));
			Drawable httpicon = getResources().getDrawable(R.drawable.offline_tapping);
			bottomView1.setCompoundDrawables(httpicon, null, null, null);
		}
	}
}
