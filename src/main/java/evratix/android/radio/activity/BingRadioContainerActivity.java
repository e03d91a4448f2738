/*
 * Hosts the radio's main fragment and connects it to Radioservice. onCreate binds the service,
 * sets up the shared HTTP client with its timeouts and adds BingRadioMainFragment, so the fragment
 * exists before the asynchronous connection callback hands it the binder. The menu key opens the
 * fragment's popup, and onDestroy unbinds the service.
 */
package evratix.android.radio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import evratix.android.personalization.LanguageSetting;
import evratix.android.radio.R;
import evratix.android.radio.fragment.BingRadioMainFragment;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

import valnevia.android.analytics.AnalyticsEvent;
import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.instrumentation.LoggerWithQuasar;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 必应听力的主Activity
 *
 */
public class BingRadioContainerActivity extends FragmentActivity {
	/** The Constant timeoutConnection. */
	private final static int timeoutConnection = 15000;//连接超时限制,15秒
	/** The Constant timeoutSocket. */
	private final static int timeoutSocket = 20000;//数据传输超时限制,20秒

	/**
	 * Null until onServiceConnected runs, so getBinder returns null before then.
	 */
	private Radioservice.MyBinder binder;// Service绑定
	private BingRadioMainFragment bmf;
	/**
	 * Holds the application context from the first onResume onward; null before that.
	 */
	Context context = null;
	
	/**
	 * 获取Service绑定
	 */
	public Radioservice.MyBinder getBinder() {
		return this.binder;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_blank);   
    	
    	LanguageSetting.initLanguage(this);
    	    	
    	// BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
    	// through conn.
    	Intent service = new Intent(this, Radioservice.class);
        this.bindService(service, this.conn, Context.BIND_AUTO_CREATE);
    	
    	// Replaces the static client in HttpUtil each time this activity is created, so requests
    	// sent through it use these timeouts.
    	initRadioClient();
    	init();
    	
    	//添加FM_Radio_Click事件
		InstrumentationLogger.getInstance(this).addClickEvent(AnalyticsEvent.bingRadioFragment);
    }
    
	@Override
	protected void onStart() 
	{	
		super.onStart();
		
		//添加测试SDK
		LoggerWithQuasar.getInstance().onStart(this);
		
		//添加数据
		LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.bingRadioFragment);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		LoggerWithQuasar.getInstance().onStop();
	}
	
    public void onResume() {
		this.context = getApplicationContext(); 
        super.onResume();
    }	

	@Override
	protected void onDestroy() {
		// Balances the bindService call made in onCreate.
		this.unbindService(this.conn);
		super.onDestroy();
	}
	
    /**
     * 初始化HttpClient，同时设定其超时限制
     */
	private void initRadioClient(){
    	BasicHttpParams httpParameters = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
    	HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
    	// 15 s to connect and 20 s without data before a read times out.
    	HttpUtil.client = new DefaultHttpClient(httpParameters);
    }
    
    /**
	 * 重写onKeyDown，用以捕捉physical menu
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
	
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// bmf is assigned in onCreate, so it exists by the time keys arrive; returning true
			// stops further handling of the menu key.
			bmf.openPopUpWindow();
			handled = true;
		} 
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * 初始化相关的Fragment
	 */
	private void init(){
		
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		bmf = new BingRadioMainFragment();
		
		// Puts the fragment into the blank container layout, replacing anything already there.
		fragmentTransaction.replace(R.id.activity_blank, bmf);	
		fragmentTransaction.commit();
	}
	
	/**
	 * 用于与Radioservice进行通讯
	 */
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (Radioservice.MyBinder)service;	
			
			// The fragment is normally created before this runs; if it is not, it can still fetch
			// the binder later through getBinder.
			if(bmf != null)
				bmf.setBinder(binder);
		}
	};
}
