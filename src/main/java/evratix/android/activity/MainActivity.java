/*
 * Runs the dictionary app's screens in one sliding-menu activity. Pages are fragments swapped into
 * the activity_blank container under string tags, and the side menu fragment sits in menu_frame.
 * On create it binds the radio player service, sets up the shared HTTP client for the radio, and
 * starts a background thread that copies the bundled word database into app storage on first run
 * and opens it; handler messages 22 and 23 show and dismiss a progress dialog around that work.
 * The back key goes to the first open fragment found by tag in a fixed order. As TopBar.Host it
 * forwards calls to the "main" fragment's action bar whenever one exists.
 */
package evratix.android.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;

import valnevia.android.dataMng.DownloadListManager;
import valnevia.android.dataMng.LocalDictionary;
import valnevia.android.db.LocDictionaryDB;
import valnevia.android.flashcard.activity.FlashCardDoingFragment;
import valnevia.android.flashcard.activity.FlashCardStartFragment;
import valnevia.android.fragment.AboutFragment;
import valnevia.android.fragment.DownloadFragment;
import valnevia.android.fragment.FlashCardFragment;
import valnevia.android.fragment.MainFragment;
import valnevia.android.fragment.MenuListFragment;
import valnevia.android.fragment.SettingFragment;
import valnevia.android.fragment.WordChallengeFragment;
import evratix.android.service.FloatWindows;
import valnevia.android.util.DownloadableList;
import valnevia.android.util.MyValue;
import valnevia.android.util.ServiceUtil;
import valnevia.android.wordlist.fragment.WordlistHomePage;
import valnevia.android.wordlist.fragment.WordlistPage;
import evratix.android.wordlist.WordListProxy;
import evratix.android.component.TopBar;

import evratix.android.module.radio.service.Radioservice;
import com.garvirex.bingradio.fragment.BingRadioMainFragment;
import com.garvirex.bingradio.tools.HttpUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MainActivity extends SlidingFragmentActivity implements TopBar.Host
{
    /**
     * Set to this in onCreate; the database loader thread locks on this instance's locDictDB.
     */
    public static MainActivity activityInstance = null;
    private ArrayList<Fragment> mFragmentList = null;
    private InstrumentationLogger mLogger = null;
    public Context mContext = null;
    public MenuListFragment mFrag;
    public SlidingMenu sm;
    public TopBar topBar;
    /**
     * Replaced with a new MyValue on every onCreate.
     */
    public static MyValue value = null;
    /**
     * Written by the loader thread. It is true only when the copy, if one was needed, succeeded
     * and openDB returned true.
     */
    public static boolean isEngOver = false;
    
    public LocDictionaryDB locDictDB = null;
    public DownloadableList downloadList = null;
    private ProgressDialog pd;
    public boolean isDownloading = false;
    
    /**
     * Stays null until onServiceConnected runs, which happens some time after bindService returns,
     * so every use must check for null.
     */
    private Radioservice.PlayerBinder binder;
    /**
     * Set only by initRadioFragment; until then onServiceConnected has no radio page to hand the
     * binder to.
     */
    private BingRadioMainFragment bmf;
    
    /**
     * Both timeouts are in milliseconds and are applied to HttpUtil.client in initRadioClient: 15
     * s to connect and 20 s to wait for data.
     */
    private static final int timeoutConnection = 15000;
	private static final int timeoutSocket = 20000;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.menu_frame);
        
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through conn.
        Intent service = new Intent(this, Radioservice.class);
		bindService(service, conn, Context.BIND_AUTO_CREATE);
        
        mFragmentList = new ArrayList<Fragment>();
        value = new MyValue(this);
        // Must be set before buildLocMap runs, because the loader thread synchronizes on
        // activityInstance.locDictDB, which is assigned on the next lines.
        activityInstance = this;
        topBar = new TopBar(this);
        locDictDB = LocDictionaryDB.getLocDictionaryDB(this);  
        FragmentTransaction t = this.getSupportFragmentManager()
                .beginTransaction();
        // The menu gets the same list object as this activity; the list is still empty at this
        // point.
        mFrag = new MenuListFragment(this, mFragmentList);
        t.replace(R.id.menu_frame, mFrag);
        t.commit();
        // customize the SlidingMenu
        sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setBehindScrollScale((float)0.3);
        sm.setFadeDegree((float)0.45);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        // Shows MainFragment under the "main" tag first; the word database is then prepared on a
        // separate thread, so the page can appear before the database is open.
        initFragments();
        buildLocMap();
        initRadioClient();
    }
    
    /**
	 * 用于电台连接服务器
	 */
	private void initRadioClient() 
	{
		// 设置连接超时和 Socket 超时
		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// HttpUtil.client is static and is replaced with a new client each time the activity is
		// created.
		HttpUtil.client = new DefaultHttpClient(httpParameters);	
	}
    
    private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assumes Radioservice's onBind returns a PlayerBinder; any other binder type would
			// throw ClassCastException here.
			binder = (Radioservice.PlayerBinder) service;
			// The service gets this activity's handler, which reacts to message codes 22, 23 and
			// 77.
			binder.setHandler(handler);
			
			// The radio page exists only if initRadioFragment has already run; if it has not, the
			// binder stays reachable through getBinder.
			if(bmf != null)
			{
				bmf.setBinder(binder);
			}
		}
	};
    
    public Radioservice.PlayerBinder getBinder(){
    	return binder;
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
        // A bottom_index extra reopens the radio page at that tab; a missing value reads as 0.
        if(intent.hasExtra("bottom_index")){
        	bottomIndex = intent.getIntExtra("bottom_index",0);
        	initRadioFragment();
        }
        // Replacing the stored intent lets onResume, which runs after this, see the new extras
        // such as searchWord.
        setIntent(intent);
	}
    
    /**
     * Kept between onNewIntent and initRadioFragment so the new radio page opens at the tab that
     * was asked for.
     */
    private int bottomIndex;
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        loadFWstatus();
        
        Intent intent = getIntent();
        
        if (intent!=null && intent.getExtras()!=null)
        {
        	Bundle bundle = intent.getExtras();
            if (bundle.getString("searchWord")!=null && !bundle.getString("searchWord").equals(""))
            {
            	String searchWord = bundle.getString("searchWord");
            	// Removing the extra stops the next resume from running the same search again.
            	intent.removeExtra("searchWord");
            	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            	fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            	MainFragment mainfrag = new MainFragment();
            	mainfrag.searchWord = searchWord;
            	// Replaces whatever page is showing with a new MainFragment that already holds the
            	// search word.
            	fragmentTransaction.replace(R.id.activity_blank, mainfrag, "main");
            	fragmentTransaction.commit();
            }
        }
        // The logger is activated again on every resume.
        mLogger = InstrumentationLogger.getInstance(this);
        mLogger.activate();
    }

    @Override
    protected void onPause()
    {
        // End session and send log if possible
    	mLogger = InstrumentationLogger.getInstance(this);
        // Pending logs are handed over on every pause, on any kind of network.
        mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
        // Uses activityInstance, which after onCreate is this same activity.
        WordListProxy.getInstance(activityInstance).CommitWordListsChanges();
        super.onPause();
    }

    @Override
    public void onStop()
    {
    	// Changes are committed again on stop, as well as in onPause.
    	WordListProxy.getInstance(this).CommitWordListsChanges();
    	super.onStop();
    }
    
    @Override
    public void finish()
    {
    	// The database is closed here in finish, not in onDestroy.
    	locDictDB.closeDB();
    	super.finish();
    }
    
    @Override
	protected void onDestroy() {
    	// Stops playback before the connection is dropped, while the binder can still reach the
    	// player.
    	if(binder != null){
    		binder.stopPlayer();
    	}
    	unbindService(conn);
    	// A service that is both bound and started keeps running until it is unbound and also
    	// stopped, so both calls are made.
    	stopService(new Intent(this, Radioservice.class));
		super.onDestroy();
	}

    /**
     * Pops the top back stack entry and then shows a new radio page under the "radio_main" tag,
     * the tag onKeyDown looks for.
     */
    private void initRadioFragment() {
    	bmf = new BingRadioMainFragment(this);
    	bmf.setBottomIndex(bottomIndex);
    	FragmentManager fm = getSupportFragmentManager();
    	// popBackStack is queued and runs asynchronously, before the replace that is committed
    	// below.
    	fm.popBackStack();
    	
		FragmentTransaction fragmentTransaction = fm
				.beginTransaction();
		fragmentTransaction.replace(R.id.activity_blank, bmf,
				"radio_main");
		fragmentTransaction.commit();
    }
    
    private void initFragments()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // The "main" tag is how mainFragment, onKeyDown and the touch handlers find this page
        // later.
        fragmentTransaction.replace(R.id.activity_blank, new MainFragment(),
                "main");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every options item toggles the side menu, whichever item was chosen.
        toggle();// 切换左侧菜单的显示（显示——隐藏；隐藏——显示）
        return super.onOptionsItemSelected(item);
    }

    /**
     * A public alias so other classes can open or close the side menu.
     */
    public void Toggle()
    {
        toggle();
    }

    /**
     * Shows the page that the older screens name: "SettingPage" and "AboutPage" open the settings
     * and about pages, any other name the main page (its home or its result).
     */
    public void changeTab(String tab)
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment page;
        String tag;
        if ("SettingPage".equals(tab)) {
            page = new SettingFragment();
            tag = "setting";
        } else if ("AboutPage".equals(tab)) {
            page = new AboutFragment();
            tag = "about";
        } else if (fm.findFragmentByTag("main") == null) {
            page = new MainFragment();
            tag = "main";
        } else {
            return;
        }
        fm.beginTransaction().replace(R.id.activity_blank, page, tag).commit();
        // The caller goes on with the page's top bar state at once.
        fm.executePendingTransactions();
        // Highlights the menu entry whose tag matches the page just shown.
        mFrag.ResetFragListHighlisted(tag);
    }

    private MainFragment mainFragment()
    {
        MainFragment mainFrag = (MainFragment)getSupportFragmentManager().findFragmentByTag("main");
        // Returns null both when there is no "main" page and when its action bar is not built yet,
        // so each host method below then does nothing.
        return mainFrag != null && mainFrag.mActionbar != null ? mainFrag : null;
    }

    @Override
    public EditText getSearchBox()
    {
        MainFragment mainFrag = mainFragment();
        return mainFrag == null ? null : mainFrag.mActionbar.editText;
    }

    @Override
    public void showState(int state)
    {
        MainFragment mainFrag = mainFragment();
        if (mainFrag == null) {
            return;
        }
        // Every state other than STATE_RESULT shows the home layout.
        if (state == TopBar.STATE_RESULT) {
            mainFrag.mActionbar.setResultState();
        } else {
            mainFrag.mActionbar.setHomepageState();
        }
    }

    @Override
    public void search(String word)
    {
        MainFragment mainFrag = mainFragment();
        if (mainFrag != null) {
            mainFrag.mActionbar.search(word);
        }
    }

    @Override
    public void clearHistory()
    {
        MainFragment mainFrag = mainFragment();
        if (mainFrag != null) {
            mainFrag.mAutolistFrame.clearHistoryData();
        }
    }

    private void showProgressDialog()
    {
        // A new dialog is created on each call and overwrites pd, so message 23 dismisses only the
        // latest one.
        pd = new ProgressDialog(this);
        pd.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // swallow the back key so the dialog cannot be dismissed
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                return false;
            }
        });
        pd.setMessage("首次启动初始化中，1，2，3...Ready");
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }


    
    /**
     * 生成内存动态查找表
     * 
     */
    private void buildLocMap()
	{		
		// The copy and open run off the UI thread; the dialog is driven through handler messages,
		// so it is touched only on the thread that owns the handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The history cache is reset to an empty stack every time the lookup table is
				// built.
				LocalDictionary.histCache = new Stack<String>();
				synchronized (activityInstance.locDictDB)
				{
					//wordlist100k.db存在没，不存在就新建
					
	            	File file = new File("/data/data/evratix.android.activity"+File.separator+"wordlist100k.db");
	            	boolean copied = true;
	            	// A copy happens only when the file is missing; if the file already exists,
	            	// copied stays true and only openDB decides isEngOver.
	            	if (!file.exists())
	            	{
	            		// Message 22 shows the progress dialog, and only when a copy is needed.
	            		handler.sendEmptyMessage(22);
	            		InputStream stream = null;
	            		FileOutputStream fos = null;
	            		try {
	            			stream = getResources().openRawResource(R.raw.wordlist60k);       			
	            			fos = new FileOutputStream("/data/data/evratix.android.activity"+File.separator+"wordlist100k.db");
	            		
	            			// Copies in 8192-byte chunks until read returns -1 at the end of the
	            			// resource.
	            			byte[] buffer = new byte[8192];
	            			int count = 0;
	            			
	            			while ((count = stream.read(buffer)) > 0)
	            			{
	            				fos.write(buffer, 0, count);
	            			}
	            			fos.close();
	            			stream.close();
	            			
                		} 
	            		catch (FileNotFoundException e)
	            		{
                			e.printStackTrace();
                			copied = false;
                			// The partial file is deleted so that the next build finds it missing
                			// and tries the copy again.
                			file.delete();
                		} 
	            		catch (IOException e)
	            		{
                			e.printStackTrace();
                			copied = false;
                			file.delete();
                		}
	            	}
            	
					// Records whether the copy, if any, and openDB succeeded.
					isEngOver = copied && activityInstance.locDictDB.openDB();
					// Wakes any thread waiting on locDictDB's monitor once the open attempt has
					// finished, whether it succeeded or not.
					activityInstance.locDictDB.notifyAll();
					// Sent on every build, so the dialog is closed on failure as well as on
					// success.
					handler.sendEmptyMessage(23);
				}
			}
		}).start();
	}

    /**
     * Code 22 shows the progress dialog, 23 closes it, 77 runs buildLocMap again, and any other
     * code is ignored.
     */
    private Handler handler = new Handler()
	{
    	@Override
    	public void handleMessage(Message m)
    	{
    		switch (m.what) 
    		{    		
        		case 22:
        			showProgressDialog();
        			break;
        		case 23:
        			// pd is still null when the database file already existed on the first build,
        			// because 22 was never sent while 23 always is.
        			if(pd != null)
        				pd.dismiss();
        			break;
        		case 77:
        			buildLocMap();
        			break;
    		default:
    			break;
    		}
    		
    	}
	};
    
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Any exception thrown while routing the key falls back to default key handling.
    	try
    	{
    		if (keyCode==KeyEvent.KEYCODE_MENU)
    		{
    			sm.toggle();
    			return true;
    		}
    		else if (keyCode==KeyEvent.KEYCODE_BACK)
            {
                // 0. check "aboutfragment"
                AboutFragment aboutFrag = (AboutFragment)getSupportFragmentManager().findFragmentByTag("about");
                if (aboutFrag!=null)
                {
                    aboutFrag.onKeyDown(keyCode, event);
                    return true;
                }
                // 0. check "downloadfragment"
                DownloadFragment downloadFrag = (DownloadFragment)getSupportFragmentManager().findFragmentByTag("download");
                if (downloadFrag!=null)
                {
                    downloadFrag.onKeyDown(keyCode, event);
                    return true;
                }
                // 0. check "settingfragment"
                SettingFragment settingFrag = (SettingFragment)getSupportFragmentManager().findFragmentByTag("setting");
                if (settingFrag!=null)
                {
                    settingFrag.onKeyDown(keyCode, event);
                    return true;
                }

                // 1. check "main" fragment
                MainFragment mainFrag = (MainFragment)getSupportFragmentManager().findFragmentByTag("main");
                if (mainFrag!=null)
                {
                    // The main page takes the back key only when its action bar is not in the
                    // "home" state; at home the search goes on to the other tags.
                    if (!mainFrag.mActionbar.getCurrentState().equals("home"))
                    {
                        mainFrag.mActionbar.onKeyDown(keyCode, event);
                        return true;
                    }                   
                }
                
                // 2. check "challenge" fragment
                WordChallengeFragment wcFrag = (WordChallengeFragment)getSupportFragmentManager().findFragmentByTag("challenge");
                if (wcFrag!=null)
                {
                    wcFrag.onKeyDown(keyCode, event);
                    return true;
                }
                
                // 3. check "wordlist" fragment
                WordlistHomePage wordlistFrag = (WordlistHomePage)getSupportFragmentManager().findFragmentByTag("wordlist");
                if (wordlistFrag!=null)
                {
                    wordlistFrag.onKeyDown(keyCode, event);
                    return true;
                }
                // 4. check "wordlistitems" fragment
                WordlistPage wordlistitemsFrag = (WordlistPage)getSupportFragmentManager().findFragmentByTag("wordlistitems");
                if (wordlistitemsFrag!=null)
                {
                    wordlistitemsFrag.onKeyDown(keyCode, event);
                    return true;
                }
                
                // 5. check "bingradio" fragment
				BingRadioMainFragment brmf = (BingRadioMainFragment) getSupportFragmentManager()
						.findFragmentByTag("radio_main");
				if (brmf != null) {
					brmf.onKeyDown();
					return true;
				}
				
                // 6. check "flash card" fragments
                FlashCardFragment flashCardSelect = (FlashCardFragment)getSupportFragmentManager().findFragmentByTag("flashcard_select");
                if (flashCardSelect!=null)
                {
                    flashCardSelect.onKeyDown(keyCode, event);
                    return true;
                }
                
                FlashCardStartFragment flashCardStart = (FlashCardStartFragment)getSupportFragmentManager().findFragmentByTag("flashcard_start");
                if (flashCardStart!=null)
                {
                    flashCardStart.onKeyDown(keyCode, event);
                    return true;
                }
                
                FlashCardDoingFragment flashCardDoing = (FlashCardDoingFragment)getSupportFragmentManager().findFragmentByTag("flashcard_doing");
                if (flashCardDoing!=null)
                {
                    flashCardDoing.onKeyDown(keyCode, event);
                    return true;
                }
                
                // This runs when no page claims the back key, and the key still goes on to default
                // handling afterwards.
                DownloadListManager.showdDeleteDownloadDlg();               
            }
            return super.onKeyDown(keyCode, event);
    	}catch(Exception e){return super.onKeyDown(keyCode, event);}
	}
    
    /**
     * Makes the floating window service match the saved "FloatOn" setting: it is started if it is
     * off but enabled, stopped if it is running but disabled, and otherwise left alone.
     */
    private void loadFWstatus()
    {
    	SharedPreferences sp = 
    		getSharedPreferences("setting", Context.MODE_PRIVATE);
    	// The service is checked by its full class name, so this string must match FloatWindows's
    	// package and name.
    	boolean serviceRunning = ServiceUtil.isServRunning(this, 
    			"evratix.android.service.FloatWindows");
    	boolean floatOn = sp.getBoolean("FloatOn", false);
    	
    	Intent intent = new Intent(this, FloatWindows.class);
    	if(serviceRunning)
    	{
    		if(!floatOn)
    		{
        		this.stopService(intent);
        	}
    	}
    	else
    	{
    		if(floatOn)
    		{
            	this.startService(intent);
        	}	
    	}	
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN is passed to the action bar first, and normal dispatch always continues
        // afterwards.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
                MainFragment mainFrag = (MainFragment)getSupportFragmentManager().findFragmentByTag("main");
                if (mainFrag!=null)
                {
                    mainFrag.mActionbar.onTouchEvent(ev);
                }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Reached only for touches that no view consumed; while a "main" page exists, all of them
        // are consumed here.
        MainFragment mainFrag = (MainFragment)getSupportFragmentManager().findFragmentByTag("main");
        if (mainFrag!=null)
        {
        	mainFrag.mActionbar.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

  
    
}
