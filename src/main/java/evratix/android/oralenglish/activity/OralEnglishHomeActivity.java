/*
 * Home screen of the oral-English mode. It rolls the daily streak and play quota over when a new
 * day starts, shows either the past-records list or a description panel, and offers a popup menu.
 * Start opens level selection only when the quota allows a play. Tapping a record asks to replay
 * that record's level, mapping the row label back to a level name and fetching questions straight
 * from the proxy. Sharing adds one play to the quota, and the quota held by the shared
 * WordChallengeProxy is saved on pause and on destroy.
 */
package evratix.android.oralenglish.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.assist.HomeMenu;
import evratix.android.personalization.LanguageSetting;
import evratix.android.utility.SharingUtil;
import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.adapter.RecordListAdapter;
import evratix.android.wordchallenge.data.QuestionPool;
import evratix.android.wordchallenge.data.QuestionsResponse;
import evratix.android.wordchallenge.data.Record;
import evratix.android.wordchallenge.data.WordChallengeProxy;
import evratix.android.utility.TimeUtility;

import valnevia.android.analytics.AnalyticsEvent;
import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.instrumentation.LoggerWithQuasar;

import java.util.ArrayList;

public class OralEnglishHomeActivity extends Activity {

	private Button StartButton = null;
	private Button btnDescription = null;
	private Button btnRecord = null;
	private LinearLayout ll_description = null;
	private LinearLayout ll_record = null;
	private ListView mRecordsListView = null;
	private TextView tv_description = null;
	private WordChallengeProxy mProxy = null;
	private Context mContext = null;
	private Button btnShareTotalScore = null;
	private TextView mRoundDescription = null;
	private Resources mRes = null;
    /**
     * Used by the menu key handler, the more button, the popup's own key listener and HomeMenu, so
     * it must be created by initMenu in onCreate before any of them can run.
     */
    private PopupWindow mPopupWindow = null;
    private ImageButton btn_More = null;
    private HomeMenu homeMenu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sl_welcome);
		
		mProxy = WordChallengeProxy.getInstance(this);
		mContext = this;
		mRes = getResources();
		
		LanguageSetting.initLanguage(this);
		
		// Runs before the views are built, so the quota and streak are already rolled over for
		// today by the time onResume displays them.
		getStatisticInfo();
		
		InitView();
		
		InitEvents();
		
		initMenu();

        InstrumentationLogger.getInstance(this).addClickEvent(AnalyticsEvent.oralEnglishFragment);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
		LoggerWithQuasar.getInstance().addClickEvent(AnalyticsEvent.oralEnglishFragment);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
	}
	
	/**
	 * Records and the streak text are rebuilt on every resume, so results saved while the question
	 * screens were open show up here.
	 */
	@Override
	protected void onResume() {
		refreshRecords();
		
		initStatusInfo();
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// The menu key opens the popup only when it is closed. While it is open the popup holds
		// focus, and its own key listener from initMenu dismisses it instead.
		if (keyCode == KeyEvent.KEYCODE_MENU && !mPopupWindow.isShowing()){
			homeMenu.showPopUpWindow(btn_More);
			onKeyDown = true;
		}else{
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;		
	}
	
	private void InitView(){
		HomeMenu.currentChoose= 4;
		StartButton = (Button)findViewById(R.id.btn_sl_start);
		btnShareTotalScore = (Button)findViewById(R.id.btn_sl_shareScore);
		btnDescription = (Button)findViewById(R.id.btn_sl_description);
		btnRecord = (Button)findViewById(R.id.btn_sl_record);
		ll_record = (LinearLayout)findViewById(R.id.ll_sl_record);
		ll_description = (LinearLayout)findViewById(R.id.ll_sl_description);
		mRecordsListView = (ListView)findViewById(R.id.lv_sl_history);
		tv_description = (TextView)findViewById(R.id.tv_sl_description);
		
		RelativeLayout actionbar = (RelativeLayout)findViewById(R.id.actionbar_sl_main);
		
		LinearLayout btnActionbarMain = (LinearLayout)actionbar.findViewById(R.id.main_sl_topBarBackFrame);
		ImageButton btn_share = (ImageButton)actionbar.findViewById(R.id.btn_sl_share);
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doGeneralShare();
			}
		});
		
		btnActionbarMain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}});
	}
	
	private void initStatusInfo(){
		mRoundDescription = (TextView)findViewById(R.id.tv_sl_roundDescription);
		// The day count comes from the streak that getStatisticInfo increments or resets once per
		// calendar day.
		mRoundDescription.setText("已连续" +
				mProxy.mPlayQuota.getContinouslyPlayDay() + "天练习口语" + " . "+ "坚持不懈的练习是通往成功的阶梯" +" .");
	}

    private void InitEvents(){
    	StartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startNewChallenge();
			}
		});
    	btnDescription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ActiveDescriptionStyle();
			}
		});
    	
    	btnRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ActiveRecordStyle();
			}
		});
    	
    	btnShareTotalScore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 doShare();
			}
		});
    }
    
    /**
     * 开始新一轮挑战
     */
    protected void startNewChallenge(){
    	// Only the quota is checked here; the level selection screen checks it again on each tap
    	// before fetching questions.
    	if(mProxy.mPlayQuota.checkPlayable()){
    		Intent intent = new Intent("valnevia.android.action.spockenlanguage.levelselection");
    		startActivity(intent);
    	}else {
			showAlertDialog();
		}
    }
    
    /**
     * 直接开始挑战
     */
    private void directStartChallenge(String level){
    	// Replays a known level without the selection screen. A QuestionPool is built with only
    	// Name and the oral-English type, questions are fetched, and the question screen opens
    	// when at least one question comes back. The progress bar is shown first and hidden on
    	// every path: in the callback, including a null response, and in the no-quota branch.
    	final ProgressBar bar = (ProgressBar)findViewById(R.id.pb_sl_home_refresh);
	    bar.setVisibility(View.VISIBLE);
    	if(mProxy.mPlayQuota.checkPlayable()){   	 
        	final WordChallengeProxy proxy = WordChallengeProxy.getInstance(mContext);
            QuestionPool questionPool = new QuestionPool();
            questionPool.Name = level;
            questionPool.QPType = "QPT_OralEnglish";
            proxy.getQuestions(new WordChallengeProxy.QuestionsCallback() {
                @Override
                public void getQuestionsCompleted(QuestionsResponse questionsResponse) {
                    bar.setVisibility(View.GONE);

                    if(questionsResponse != null) {
                        if (questionsResponse.QuestionList.size() == 0){
                            proxy.ToastUnknownError("get questions error.");
                            return;
                        }else{

                        	bar.setVisibility(View.GONE);
                            Intent intent = new Intent("valnevia.android.action.spockenlanguage.questions");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);}
                }
            }}, questionPool);

        }else {
        	bar.setVisibility(View.GONE);
        	showAlertDialog();
        }
    }

    private void refreshRecords(){
    	 // A non-empty history selects the records tab and an empty one the description tab. The
    	 // adapter and click listener are rebuilt from the current list each time.
    	 ArrayList<Record> recordlist = mProxy.mPlayHistory.getmOERecordList();
    	 //判断history是否为空
    	 if (recordlist.size() > 0)
    	 {
    		 ActiveRecordStyle();
    	 } else
    	 {
    		 ActiveDescriptionStyle();
    	 }
         RecordListAdapter adapter = new RecordListAdapter(this,recordlist);
         mRecordsListView.setAdapter(adapter);
         mRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The row's level label is read back and mapped to a level name. A label missing
				// from nameTransform's table gives null, which makes the dialog fall back to
				// startNewChallenge.
				TextView text = (TextView) view.findViewById(R.id.tv_level); 
				String currentText = (String)text.getText();
				String OralEnglishLevel = nameTransform(currentText);
				showStartAlertDialog( OralEnglishLevel);   
				
			}
        	 
         });
    	 }
    
    /**
     * ActiveDescriptionStyle and ActiveRecordStyle mirror each other. The active tab gets the item
     * background and foreground text colour, the other tab the back2 background and subtle text
     * colour, and only the active tab's panel stays visible.
     */
    private void ActiveDescriptionStyle(){
    	
    	btnDescription.setBackgroundColor(mRes.getColor(R.color.ItemBackgroundColor));
    	btnDescription.setTextColor(mRes.getColor(R.color.DictForegroundColor));
    	
    	btnRecord.setBackgroundColor(mRes.getColor(R.color.back2));
    	btnRecord.setTextColor(mRes.getColor(R.color.DictSubtleDarkColor));
    	
    	ll_record.setVisibility(View.GONE);
    	ll_description.setVisibility(View.VISIBLE);
    }
    
    private void ActiveRecordStyle(){
    	
    	btnRecord.setBackgroundColor(mRes.getColor(R.color.ItemBackgroundColor));
    	btnRecord.setTextColor(mRes.getColor(R.color.DictForegroundColor));
    	
    	btnDescription.setBackgroundColor(mRes.getColor(R.color.back2));
    	btnDescription.setTextColor(mRes.getColor(R.color.DictSubtleDarkColor));
    	
    	ll_record.setVisibility(View.VISIBLE);
    	ll_description.setVisibility(View.GONE);
    }
    
    /**
     * Rolls the daily counters over once per calendar day. If the stored last play date is not
     * today, the streak grows by one when that date equals yesterday and resets otherwise; then
     * today becomes the last play date and the quota is reset. For example, a last date of
     * yesterday gives streak plus one, and two days ago gives a reset. A last date of today
     * changes nothing, so reopening on the same day keeps the plays already used.
     */
    private void getStatisticInfo(){
    	
    	String curDate = TimeUtility.getCurDate();
    	if (!(curDate.equals(mProxy.mPlayQuota.getLastPlayDate()))){
    		if (TimeUtility.getLastDate().equals(mProxy.mPlayQuota.getLastPlayDate())){
				mProxy.mPlayQuota.addOneContinuouslyPlayDay();
			}else {
				mProxy.mPlayQuota.resetContinouslyPlayDay();
			}
			mProxy.mPlayQuota.setLastPlayDate(TimeUtility.getCurDate());
			mProxy.mPlayQuota.resetPlayQuota();
    	}
    }
    
    /**
     * 实现分享功能
     */
    private void doShare(){
		// doShare and doGeneralShare do the same thing: each starts the share and then grants one
		// more play.
		String shareText = mRes.getString(R.string.ShareAppTextSL);
		SharingUtil.doShare(OralEnglishHomeActivity.this, shareText);
		mProxy.mPlayQuota.addOnePlayQuota();
    }
    
    private void doGeneralShare(){
    	String shareText = mRes.getString(R.string.ShareAppTextSL);
    	SharingUtil.doShare(this, shareText);
    	mProxy.mPlayQuota.addOnePlayQuota();
    } 
    /**
     *显示当前游戏次数用完的提示 
     */
    private void showAlertDialog(){
    	// Same quota-exhausted dialog as on the level selection screen; its share button goes
    	// through doGeneralShare, so sharing from here also adds a play.
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("获得更多挑战机会");
        builder.setIcon(R.drawable.icon_gray);
		builder.setMessage("您今天的挑战机会已经用完，请明天继续努力！(小窍门：多使用分享功能可以增加挑战机会哦^_^)");
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("现在分享", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doGeneralShare();
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();
	}
    /**
     *显示开始挑战的提示 
     */
    private void showStartAlertDialog(final String level){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setIcon(R.drawable.icon_gray);
        builder.setTitle("开始新挑战？");
		builder.setPositiveButton("立即开始", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 开始新的挑战
				if(level!= null){
					 directStartChallenge(level);//当点击记录条目时
				} else {
					startNewChallenge();
				}
				
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The quota counters live on the shared proxy. Saving here and again in onDestroy persists
    	// the daily rollover from getStatisticInfo and any share bonuses.
    	mProxy.mPlayQuota.saveData();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mProxy.mPlayQuota.saveData();
    }
    
    private void initMenu(){
    	//系统默认主页弹出菜单初始化
    	LinearLayout menu_home  = (LinearLayout) View.inflate(this, R.layout.menu_home,null); 
        // The popup width is read from a dimension in the evratix.wordlist R class rather than
        // this app's R.
        mPopupWindow = new PopupWindow(menu_home, (int)getResources().getDimension(evratix.wordlist.R.dimen.homepage_menu_width), LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A fully transparent background drawable is set so the popup can be dismissed by touches
        // outside it without drawing a background of its own.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);// 设置popupwindow可点击  
        // Being focusable lets the popup's content receive key events, which the listener below
        // needs in order to close it on menu or back.
        mPopupWindow.setFocusable(true);
        menu_home.setFocusableInTouchMode(true);
        menu_home.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean onKey = false;
				if(event.getAction() == KeyEvent.ACTION_DOWN  
                        && (keyCode == KeyEvent.KEYCODE_MENU 
                                || keyCode == KeyEvent.KEYCODE_BACK)
                                && mPopupWindow.isShowing()) {  
					mPopupWindow.dismiss();
					onKey = true;
                } 
				return onKey;
			}	
		});
        
        //系统默认主页弹出菜单init
        homeMenu= new HomeMenu(this, menu_home, mPopupWindow);
        //实现popupwindow是否显示
        btn_More = (ImageButton) findViewById(R.id.oral_btn_more);
        btn_More.setVisibility(View.VISIBLE);
        btn_More.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					homeMenu.showPopUpWindow(v);
				}
			}
		});
    }
    
     /**
      * Maps a record row's display label to the level name used as the pool Name, by index in two
      * parallel six-entry arrays. For example, "中学口语" gives "中学" and "绕口令" gives "TongueTwister";
      * an unknown label returns null.
      */
     private String nameTransform( String name){
    	String[] oralEnglishLevel = new String[] { "小学","中学", "大学", "达人","情感","TongueTwister"};
        String[] currentOralEnglishLevel = new String[] { "小学口语", "中学口语", "大学口语", "英语达人","情感专区","绕口令"};
        String s = null;
        // The bound 6 equals the length of both arrays. Adding a level needs an entry in each
        // array at the same index and a larger bound.
        for (int i = 0; i < 6; i++) {
			if (currentOralEnglishLevel[i].equals(name)) {
				s =  oralEnglishLevel[i];
				break;
			}
			
		}
		return s;
    }
    
    
}
