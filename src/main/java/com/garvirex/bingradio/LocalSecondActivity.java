/*
 * Shows a local list screen whose content fragment is chosen by the integer "sourcetype" extra.
 * Values 1 to 4 give the article list, 5 the play history and 6 the downloads. The activity binds
 * to Radioservice on creation. Because the binder arrives asynchronously, each fragment is first
 * built in onResume with whatever binder is held, possibly null. Once onServiceConnected fires,
 * setBinder hands the binder to the fragment that matches the current sourcetype. The title-bar
 * buttons and the back key all leave through HttpUtil navigation helpers.
 */
package com.garvirex.bingradio;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import evratix.android.activity.R;

import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.fragment.DownloadingFragment;
import com.garvirex.bingradio.fragment.LocalArticleFragment;
import com.garvirex.bingradio.fragment.PlayHistoryFragment;
import com.garvirex.bingradio.tools.HttpUtil;

public class LocalSecondActivity extends FragmentActivity{
	
	private Button backHome;
	private ImageButton homeSearch;
	private TextView titleBarTitle;
	private TextView bottomView1;
	private TextView bottomView2;
	private PlayHistoryFragment phf;
	private DownloadingFragment df;
	private LocalArticleFragment laf;
	/**
	 * Null until onServiceConnected runs, so fragments built during the first onResume receive a
	 * null binder and get the real one later through setBinder.
	 */
	private Radioservice.MyBinder binder;
	/**
	 * Read from the "sourcetype" extra with 0 as default; initFragment and setBinder both branch
	 * on it, so they must agree on its meaning.
	 */
	private int sourcetype;
	private String sourceName;
	
	public static final int ERROR_HANDLE_MSG=0;
	public static final int ARTICLE_HANDLE_MSG=2;
	public static LocalSecondActivity activityInstance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance=this;
		setContentView(R.layout.bing_radio_main);
		Intent service=new Intent(this,Radioservice.class);
		// Binding is asynchronous; the binder is only available after onServiceConnected, which
		// runs after onCreate and usually after the first onResume.
		bindService(service, conn, Context.BIND_AUTO_CREATE);
		sourcetype=getIntent().getIntExtra("sourcetype", 0);
		initBottomView();
		changeHightlight(0);
		initTitleBar();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Only the type is stored here; Android calls onResume after onNewIntent, and onResume
		// rebuilds the fragment for the new type.
		sourcetype=intent.getIntExtra("sourcetype", 0);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume(){
		// A fresh fragment is created and swapped in on every resume, so each fragment's state
		// does not survive leaving and returning.
		initFragment();
		// On the first resume the service is usually not yet connected; in that case
		// onServiceConnected calls setBinder instead.
		if (binder!=null) {
			setBinder();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder=(Radioservice.MyBinder)service;
			setBinder();
		}
	};
	/**
	 * Uses the same type mapping as initFragment: 6 and 5 select their own fragments, and every
	 * other value, 0 included, goes to the article list. A fragment that has not been built yet is
	 * skipped, for example laf when sourcetype is 0.
	 */
	private void setBinder(){
		if (sourcetype==6) {
			if (df!=null) {
				df.setBinder(binder);
			}
		}else if (sourcetype==5) {
			if (phf!=null) {
				phf.setBinder(binder);
			}
		}else {
			if (laf!=null) {
				laf.setBinder(binder);
			}
		}
	}
	
	private View.OnClickListener backHomeButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HttpUtil.go2MainPage(LocalSecondActivity.this, 0, true);
		}
	};
	
	private View.OnClickListener homeSearchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the play page only when connected and isPlay() reports nonzero; otherwise the
			// click does nothing.
			if(binder!=null&&binder.isPlay()!=0){
				HttpUtil.go2PlayPage(LocalSecondActivity.this);
			}
		}
	};
	

	private void initTitleBar() {
		titleBarTitle=(TextView) findViewById(R.id.recode_title);
		backHome=(Button) findViewById(R.id.radio_homePageBtn);
		backHome.setBackgroundResource(R.drawable.back_logo);
		backHome.setOnClickListener(backHomeButtonListener);
		homeSearch=(ImageButton) findViewById(R.id.radio_searchBtn);
		homeSearch.setOnClickListener(homeSearchButtonListener);
	}

    private void initBottomView(){
    	bottomView1=(TextView) findViewById(R.id.local_tab);
    	bottomView2=(TextView) findViewById(R.id.online_tab);
    	// Both tabs are hidden, although changeHightlight still styles them and the second keeps a
    	// click listener.
    	bottomView1.setVisibility(View.GONE);
    	bottomView2.setVisibility(View.GONE);
    	bottomView2.setOnClickListener(new MyOnClickListener());
    }
    
    private class MyOnClickListener implements View.OnClickListener{  		
    	@Override
        public void onClick(View v) {
    		// Switches to the main page with arguments 1 and false.
    		HttpUtil.go2MainPage(LocalSecondActivity.this, 1, false);
    	}
    }
    
	/**
	 * For 0 or any value outside 1 to 6, no fragment is created and sourceName keeps its previous
	 * value, which is null on first creation, before it is written to the title.
	 */
	private void initFragment(){
		switch (sourcetype) {
		case 1:
			sourceName="全部听力";
			initLocalArticleList();
			break;
		case 2:
			sourceName="美音慢速英语";
			initLocalArticleList();
			break;
		case 3:
			sourceName="CRI每日新闻";
			initLocalArticleList();
			break;
		case 4:
			sourceName="CRI深度报道";
			initLocalArticleList();
			break;
		case 5:
			sourceName="播放记录";
			initPlayHistoryList();
			break;
		case 6:
			sourceName="正在下载";
			initDownloadList();
			break;
		default:
			break;
		}
		titleBarTitle.setText(sourceName);
    }
	
	/**
	 * This builder replaces the fragment_main content without popping the back stack first, unlike
	 * the other two builders.
	 */
	private void initDownloadList(){
		df=new DownloadingFragment();
		df.setBinder(binder);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_main, df, "local_downloading");
		fragmentTransaction.commit();
	}
	
	private void initLocalArticleList(){
		laf=new LocalArticleFragment();
		laf.setSourceType(sourcetype,sourceName);
		laf.setBinder(binder);
		FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous; the pop is queued and runs alongside the following replace
        // transaction.
        fm.popBackStack();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_main, laf,"local_article_list");
        fragmentTransaction.commit();
	}
	
	private void initPlayHistoryList(){
		phf=new PlayHistoryFragment();
		phf.setBinder(binder);
		FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_main, phf,"play_history");
        fragmentTransaction.commit();
	}
	
	/**
	 * An index of 1 gives the second tab the navigation color and the tapping icon while the first
	 * turns black. Any other index, such as the 0 passed from onCreate, does the reverse.
	 */
	private void changeHightlight(int index) {
        if (index == 1) {
        	bottomView1.setBackgroundColor(getResources().getColor(
                    R.color.black));
        	Drawable drawable1 = getResources().getDrawable(
        			R.drawable.offline_normal);
        	// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        	// icon would have empty bounds and not appear; 47 by 47 pixels is used for every tab
        	// icon.
        	drawable1.setBounds(0, 0, 47, 47);
        	bottomView1.setCompoundDrawables(drawable1, null, null, null);

        	bottomView2.setBackgroundColor(getResources().getColor(
                    R.color.navigation));
        	Drawable drawable2 = getResources().getDrawable(
                    R.drawable.online_tapping);
        	drawable2.setBounds(0, 0, 47, 47);
            bottomView2.setCompoundDrawables(drawable2, null, null, null);
        } else {
        	bottomView2.setBackgroundColor(getResources().getColor(
                    R.color.black));
        	Drawable drawable2 = getResources().getDrawable(
                    R.drawable.online_normal);
            drawable2.setBounds(0, 0, 47, 47);
            bottomView2.setCompoundDrawables(drawable2, null, null, null);

            bottomView1.setBackgroundColor(getResources().getColor(
                    R.color.navigation));
            Drawable drawable1 = getResources().getDrawable(
                    R.drawable.offline_tapping);
            drawable1.setBounds(0, 0, 47, 47);
            bottomView1.setCompoundDrawables(drawable1, null, null, null);
        }
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed and leads to the main page with the same arguments as the
		// title-bar back button; other keys return false, so they are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HttpUtil.go2MainPage(LocalSecondActivity.this, 0, true);
			return true;
		} else {
			return false;
		}
	}
}
