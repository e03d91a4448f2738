/*
 * Shows one offline radio list chosen by the integer "sourcetype" extra: the article list for most
 * types, play history for 5 and the downloading list for 6. On every resume the title and fragment
 * are rebuilt from sourceType. The playback service binder arrives later and is passed to
 * whichever fragment matches that type. A play indicator and a search button share one slot:
 * refreshIndicator picks between them from the player state and runs again from handler messages,
 * EventBus events and lifecycle callbacks. Both the EventBus registration and the service binding
 * begin in onCreate and end in onDestroy.
 */
package evratix.android.module.radio.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.radio.event.RadioEvent;
import evratix.android.module.radio.fragment.LocalHistoryFragment;
import evratix.android.module.radio.fragment.LocalListFragment;
import evratix.android.module.radio.fragment.LocalRecordFragment;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.MusicPlayIndicator;

import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalSecondActivity extends FragmentActivity {

	public static final int  TAB_ONLINE    = 0;
	public static final int  TAB_LOCAL     = 1;
	public static final int  TAB_OTHER     = 2;

	// HANDLER部分
	public static final int  MSG_REFRESH   =  101;  //播放指示器状态
	/**
	 * Points at the most recently created instance; it is set in onCreate and not cleared in this
	 * class.
	 */
	public  static LocalSecondActivity instance;

	private ImageButton          searchButton;
	private TextView             titleView;
	private TextView             localTab;
	private TextView             onlineTab;

	/**
	 * Read from the launching intent and replaced by onNewIntent. It decides both the title and
	 * which fragment field receives the binder.
	 */
	private int                  sourceType;
	private MusicPlayIndicator   playIndicator;
	private String               title;
	/**
	 * Null until the service connects, which comes after the first onResume, so the first fragment
	 * is built with a null binder.
	 */
	private Radioservice.PlayerBinder playerBinder;
	private LocalListFragment downloadingFragment;
	private LocalRecordFragment       articleListFragment;
	private LocalHistoryFragment       playHistoryFragment;



	/**
	 * MSG_REFRESH updates the indicator once. Codes 99 and 100 update it and then queue
	 * MSG_REFRESH 1500 ms later, so one such message gives two checks. The binder receives this
	 * handler in onServiceConnected.
	 */
	private Handler                handler       = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH : {
					refreshIndicator();
					break;
				}
				case 99: {
					refreshIndicator();
					Message message = Message.obtain();
					message.what = MSG_REFRESH;
					handler.sendMessageDelayed(message, 1500);
					break;
				}
				case 100 : {
					refreshIndicator();
					Message message = Message.obtain();
					message.what = MSG_REFRESH;
					handler.sendMessageDelayed(message, 1500);
					break;
				}
			}
		}
	};


	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no binder, or with player state 0, the user gets a hint toast instead of the
			// play screen.
			if (playerBinder != null && playerBinder.getState() != 0) {
				RadioHelper.openPlayActivity(LocalSecondActivity.this);
				UmengEvents.logEvent("IconButton", LocalSecondActivity.this, UmengEvents.radioIntoPlayPage);
			} else {
				ToastUtil.showToast(LocalSecondActivity.this.getResources().getString(R.string.radioHint));
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			playerBinder  = ((Radioservice.PlayerBinder) service);
			playerBinder.setHandler(handler);
			// The fragment built in an earlier onResume may hold a null binder; this gives the
			// current fragment the connected one.
			attachBinderToFragments();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LocaleHelper.applyLocale(this);
		this.setContentView(evratix.android.activity.R.layout.bing_radio_main);
		EventBus.getDefault().register(this);
		// Flag value 1 is Context.BIND_AUTO_CREATE, so the service is created if needed.
		bindService(new Intent(this, Radioservice.class),serviceConnection, 1);
		// With no extra the type is 0, which matches no case in updateTitleAndFragment, so no
		// fragment is added.
		sourceType = getIntent().getIntExtra("sourcetype", 0);
		initTabs();
		// Must follow initTabs, because it sets the background and icon of both tab views that
		// initTabs looks up.
		highlightTab(TAB_ONLINE);
		initViews();
	}



	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the new type; the onResume that follows rebuilds the title and fragment for
		// it.
		this.sourceType = intent.getIntExtra("sourcetype", 0);
		refreshIndicator();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		updateTitleAndFragment();
		refreshIndicator();
		// The show method already passed the binder it had. Once connected, this passes it again
		// to the fragment just created.
		if (playerBinder != null) {
			attachBinderToFragments();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		playIndicator.setStop(true);
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveEvent(RadioEvent event) {
		if (event != null) {

			// Code 1 triggers an update now and a second one 1000 ms later. The null check skips
			// events that arrive before initViews has found the indicator.
			if (event.getCode() == 1) {
				if (playIndicator != null) {
					refreshIndicator();
					Message message = Message.obtain();
					message.what = MSG_REFRESH;
					handler.sendMessageDelayed(message, 1000);
				}

			}

		}
	}



	private void attachBinderToFragments(){
		// Type 6 goes to the downloading list and 5 to play history; every other type goes to the
		// article list. A fragment field that is still null is skipped.
		if(sourceType==6){
			if(downloadingFragment!=null){
				downloadingFragment.bindPlayer(playerBinder);
			}
		}else if(sourceType==5){
			if(playHistoryFragment!=null){
				playHistoryFragment.setRadioService(playerBinder);
			}
		}
		else if(articleListFragment!=null) {
			articleListFragment.bindPlayer(playerBinder);
		}
	}


	private void initViews() {
		titleView = (TextView) findViewById(evratix.android.activity.R.id.recode_title);

		ImageView backBtn = (ImageView) ViewUtils.findActivityView(this,evratix.android.activity.R.id.iv_navi_back);
		backBtn.setOnClickListener(backClickListener);

		searchButton = (ImageButton) findViewById(evratix.android.activity.R.id.radio_searchBtn);
		playIndicator = (MusicPlayIndicator) findViewById(evratix.android.activity.R.id.radio_indicator);
		searchButton.setOnClickListener(searchClickListener);
		playIndicator.setOnClickListener(searchClickListener);
	}


	private void initTabs() {
		localTab = (TextView) findViewById(evratix.android.activity.R.id.local_tab);
		onlineTab = (TextView) findViewById(evratix.android.activity.R.id.online_tab);
		localTab.setVisibility(View.GONE);
		onlineTab.setVisibility(View.GONE);
		onlineTab.setOnClickListener(new OnlineTabClickListener());
	}

	private class OnlineTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RadioHelper.openContainerActivity(LocalSecondActivity.this, 1, false);
		}
	}

	/**
	 * Types 1, 2, 4 and 21 to 24 share the article list and differ only in title. Title is set
	 * before the show call because showArticleListFragment passes it to setSource. An unmatched
	 * type leaves title unchanged and keeps the current fragment.
	 */
	private void updateTitleAndFragment() {
		switch (sourceType) {
			case 1       : {
				title = "全部听力";
				showArticleListFragment();
				break;
			}
			case 2   : {
				title = "美音慢速英语";
				showArticleListFragment();
				break;
			}
			case 4      : {
				title = "CRI深度报道";
				showArticleListFragment();
				break;
			}
			case 21      : {
				title = "著名演讲";
				showArticleListFragment();
				break;
			}
			case 22      : {
				title = "经济学人";
				showArticleListFragment();
				break;
			}
			case 23     : {
				title = "名人轶事";
				showArticleListFragment();
				break;
			}
			case 24    : {
				title = "商务英语";
				showArticleListFragment();
				break;
			}

			case 5     : {
				title = "播放记录";
				showPlayHistoryFragment();
				break;
			}
			case 6 : {
				title = "正在下载";
				showDownloadingFragment();
				break;
			}
		}
		titleView.setText(title);
	}

	private void showDownloadingFragment(){
		// A new fragment is created on every call, so each resume replaces the one already on
		// screen.
		downloadingFragment  = new LocalListFragment();
		downloadingFragment.bindPlayer(playerBinder);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(evratix.android.activity.R.id.fragment_main,downloadingFragment,"local_downloading");
		transaction.commit();
	}

	private void showArticleListFragment() {
		articleListFragment = new LocalRecordFragment();
		articleListFragment.setSource(sourceType, title);
		articleListFragment.bindPlayer(playerBinder);
		FragmentManager fm = getSupportFragmentManager();
		// Pops the top back stack entry, if there is one, before the replace. The replace itself
		// is not added to the back stack.
		fm.popBackStack();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(evratix.android.activity.R.id.fragment_main,articleListFragment,"local_article_list");
		transaction.commit();
	}

	private void showPlayHistoryFragment() {
		playHistoryFragment = new LocalHistoryFragment();
		playHistoryFragment.setRadioService(playerBinder);
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(evratix.android.activity.R.id.fragment_main, playHistoryFragment, "play_history");
		transaction.commit();
	}


	/**
	 * TAB_LOCAL gives the local tab the black background and the online tab the navigation colour.
	 * Any other value, such as TAB_ONLINE from onCreate, swaps the colours and uses the other pair
	 * of icons.
	 */
	private void highlightTab(int position) {
		if (position == TAB_LOCAL) {
			localTab.setBackgroundColor(getResources().getColor(R.color.black));
			Drawable localImg = getResources().getDrawable(evratix.android.activity.R.drawable.offline_normal);
			localTab.setCompoundDrawables(localImg, null, null, null);

			onlineTab.setBackgroundColor(getResources().getColor(R.color.navigation));
			Drawable onlineImg = getResources().getDrawable(evratix.android.activity.R.drawable.online_tapping);
			onlineTab.setCompoundDrawables(onlineImg, null, null, null);

		} else {
			onlineTab.setBackgroundColor(getResources().getColor(R.color.black));
			Drawable onlineImg = getResources().getDrawable(evratix.android.activity.R.drawable.online_normal);
			onlineTab.setCompoundDrawables(onlineImg, null, null, null);

			localTab.setBackgroundColor(getResources().getColor(R.color.navigation));
			Drawable localImg = getResources().getDrawable(evratix.android.activity.R.drawable.offline_tapping);
			localTab.setCompoundDrawables(localImg, null, null, null);
		}
	}



	/**
	 * With no binder it polls: it queues MSG_REFRESH for 1500 ms, and the handler calls this
	 * method again, repeating until the service connects. Example: if the connection arrives after
	 * 2 s, the checks at 0 s and 1.5 s find no binder and the 3 s check applies the state.
	 */
	public void refreshIndicator() {
		if(playerBinder!=null) {
			// State 2 shows the indicator in place of the search button, and any other state shows
			// the button. Both views open the play screen through searchClickListener.
			if (playerBinder.getState() == 2) {
				playIndicator.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.GONE);
			} else {
				playIndicator.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
			}
		}else{
			Message message = Message.obtain();
			message.what = MSG_REFRESH;
			handler.sendMessageDelayed(message, 1500);
		}
	}
}
