/*
 * Shows the playback screen for one article, bound to Radioservice, with its title, text, elapsed
 * and total time, a progress bar, and play/pause, previous/next, loop-mode and download buttons.
 * onCreate builds the views, reads the saved play mode and binds the service. The binder is null
 * until onServiceConnected, which calls doPlayArticle to hand mHandler to the binder and either
 * start playback or refresh the screen. mHandler then drives the UI: it fills in the text, polls
 * the total length every 500 ms until it is known, then polls the position every 500 ms while the
 * play state is 2. The click listeners call binder directly, so they assume the service is already
 * connected.
 */
package com.garvirex.bingradio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.R;

import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.aidl.Radioservice.MyBinder;
import com.garvirex.bingradio.tools.HttpUtil;

import java.util.HashMap;

public class PlayActivity extends Activity {
	
	/**
	 * Message codes for mHandler. They share one switch with HttpUtil's codes, so Java requires
	 * all of these values to differ.
	 */
	public static final int CHANGE_PLAY_BUTTON_HANDLE_MSG = 5;
	public static final int INIT_SEEKBAR_HANDLE_MSG = 6;
	public static final int CHANGE_SEEKBAR_HANDLE_MSG = 7;
	
	private Button backHome;
	private ImageButton homeSearch;
	private LinearLayout float_bar;
	private ImageView playImage;
	/**
	 * These bound the float bar's left margin in ScrollTask. rightEdge is screenWidth -
	 * playImgWidth, so a 480-pixel-wide screen gives 470.
	 */
	private int leftEdge = 0, rightEdge = 0, screenWidth = 0, playImgWidth = 10;
	private ProgressDialog loadingDialog = null;
	
	/**
	 * playtype is 1 to start playback through the binder; any other value only refreshes the UI.
	 * playMode is 0 or 1 and selects the loop mode. listtype comes from the binder and picks which
	 * list the search button opens.
	 */
	private int playtype, playMode, floatBarHeight, listtype;
	private ImageButton playButton, play_cycle, repeat_play, pleftbutton, prightbutton, downloadButton;
	private TextView playTime, totalTime, contentText, articleTitleView, sourceTitleView, titleBarTitle;
	private ProgressBar progressBar;

	private ViewGroup.MarginLayoutParams leftLayoutParams;
	
	private MyBinder binder;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpUtil.UPDATE_UI_HANDLE:
				// Drops pending seekbar ticks from the previous track before the bar is reset, so
				// a stale position cannot overwrite the 0.
				removeMessages(CHANGE_SEEKBAR_HANDLE_MSG);
				progressBar.setProgress(0);
				initTextView(binder.getTitle(), binder.getContent(), binder.getSourceName());
				loadingDialog.dismiss();
				// Both messages are queued, so they run after this one returns, once the texts
				// have been reset.
				mHandler.sendEmptyMessage(CHANGE_PLAY_BUTTON_HANDLE_MSG);
				mHandler.sendEmptyMessage(INIT_SEEKBAR_HANDLE_MSG);
				break;
			case HttpUtil.REMOVE_HANDLE:
				// Stops both polling loops; nothing restarts them until another UPDATE_UI_HANDLE
				// or a play-button click.
				removeMessages(INIT_SEEKBAR_HANDLE_MSG);
				removeMessages(CHANGE_SEEKBAR_HANDLE_MSG);
				break;
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				changeFloatBar();
				break;
			case INIT_SEEKBAR_HANDLE_MSG:
				// A negative length ends the loop without updating anything; only 0 retries.
				int len = binder.getTotalLen();
				if (len == 0) {
					// total length not known yet, retry until buffering has started
					playTime.setText("缓冲中...");
					mHandler.sendEmptyMessageDelayed(INIT_SEEKBAR_HANDLE_MSG, 500);
				} else if (len > 0) {
					progressBar.setMax(len);
					totalTime.setText(HttpUtil.formatTime(len));
					// Once the length is known, the seekbar loop starts.
					mHandler.sendEmptyMessage(CHANGE_PLAY_BUTTON_HANDLE_MSG);
					mHandler.sendEmptyMessage(CHANGE_SEEKBAR_HANDLE_MSG);
				}
				break;
			case CHANGE_PLAY_BUTTON_HANDLE_MSG:
				int play_state = binder.isPlay();
				if (play_state == 2) {
					playButton.setImageResource(R.drawable.playerpause_tapping);
				} else {
					playButton.setImageResource(R.drawable.playerplay_normal);
				}
				break;
			case CHANGE_SEEKBAR_HANDLE_MSG:
				// initTextView clears totalTime, so the first tick refills it from the binder.
				if (TextUtils.isEmpty(totalTime.getText()))
					totalTime.setText(HttpUtil.formatTime(binder.getTotalLen()));
				int playLen = binder.getPlayLen();
				playTime.setText(HttpUtil.formatTime(playLen));
				progressBar.setProgress(playLen);
				int play_state_2 = binder.isPlay();
				// The tick reschedules itself only while the state is 2. Any other state ends the
				// loop, which is why playButtonListener restarts it.
				if (play_state_2 == 2)
					mHandler.sendEmptyMessageDelayed(CHANGE_SEEKBAR_HANDLE_MSG, 500);
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is indeterminate and cannot be cancelled. It stays up until the first
		// UPDATE_UI_HANDLE dismisses it.
		loadingDialog = ProgressDialog.show(this, "加载中", "请稍候...", true, false);
		setContentView(R.layout.do_play_page);

		
		Intent intent = getIntent();
		playtype = intent.getIntExtra("playtype", 0);
		// Must run before changePlayModeView, which uses play_cycle and repeat_play.
		initView();
		playMode = HttpUtil.getPlayMode(this);
		
		Intent serviceIntent = new Intent(this,Radioservice.class);
        // Binding is asynchronous, so playback starts from onServiceConnected rather than here.
        bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        
		changePlayModeView();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes queued polls before unbinding, so no tick runs against the binder after the
		// activity is gone.
		mHandler.removeMessages(INIT_SEEKBAR_HANDLE_MSG);
		mHandler.removeMessages(CHANGE_SEEKBAR_HANDLE_MSG);
		unbindService(conn);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the binder is still null this does nothing, and onServiceConnected later plays with
		// the updated playtype.
		playtype = intent.getIntExtra("playtype", 0);
		doPlayArticle();
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only if the service hands back its MyBinder object itself.
			binder = (MyBinder) service;
			doPlayArticle();
		}
		
	}; 

	/**
	 * Registers mHandler with the binder on every call, so messages from the binder reach this
	 * activity.
	 */
	private void doPlayArticle() {
		if (binder != null) {
			listtype = binder.getListType();
			binder.setHandler(mHandler);
			if (playtype == 1) {
				binder.play();
			} else {
				// Without a new play, the screen is filled from whatever the binder currently
				// holds.
				mHandler.sendEmptyMessage(HttpUtil.UPDATE_UI_HANDLE);
				this.changeFloatBar();
			}
		}
	}

	private void changePlayModeView() {

		// Mode 0 highlights the cycle button and mode 1 the repeat button; the two listeners below
		// switch between them.
		if (playMode == 0) {
			play_cycle.setImageResource(R.drawable.playercycle_tapping);
			repeat_play.setImageResource(R.drawable.playerrepeat);
		} else {
			play_cycle.setImageResource(R.drawable.playercycle_normal);
			repeat_play.setImageResource(R.drawable.playerrepeat_tapping);
		}
	}

	private void initView() {

		playButton = (ImageButton) findViewById(R.id.playbutton);
		playButton.setOnClickListener(playButtonListener);

		repeat_play = (ImageButton) findViewById(R.id.repeat_play);
		repeat_play.setOnClickListener(repeatPlayButtonListener);

		play_cycle = (ImageButton) findViewById(R.id.play_cycle);
		play_cycle.setOnClickListener(playCycleButtonListener);

		pleftbutton = (ImageButton) findViewById(R.id.pleftbutton);
		pleftbutton.setOnClickListener(pLeftButtonListener);

		prightbutton = (ImageButton) findViewById(R.id.prightbutton);
		prightbutton.setOnClickListener(pRightButtonListener);
		
		playTime = (TextView) findViewById(R.id.playTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		contentText = (TextView) findViewById(R.id.content_text);

		progressBar = (ProgressBar)findViewById(R.id.playBar);
		
		articleTitleView = (TextView) findViewById(R.id.article_title_view_play);
		sourceTitleView = (TextView) findViewById(R.id.source_title_view_play);		
		downloadButton = (ImageButton) findViewById(R.id.second_list_done_play);	
		
		initTitleBar();
		initFloatBar();
	}

	private OnClickListener playImgListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int leftMargin = leftLayoutParams.leftMargin;
			// Slides the bar back left 30 pixels per step, and only when it is not already at the
			// left edge.
			if (leftMargin > 0) {
				new ScrollTask().execute(-30);
			}
		}
	};
	
	private OnClickListener floatBarListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// The height is captured before sliding, so every step reapplies it while only the
			// margin changes.
			floatBarHeight = float_bar.getHeight();
			new ScrollTask().execute(30);
			
		}  
	};
	
	private void initFloatBar() {
		playImage = (ImageView) findViewById(R.id.play_icon_view_play);
		playImage.setClickable(true);
		playImage.setOnClickListener(playImgListener);
		playImage.setVisibility(View.VISIBLE);
		float_bar = (LinearLayout) findViewById(R.id.radio_float_bar);
		float_bar.setOnClickListener(floatBarListener);

		// These params are shared with ScrollTask, which mutates and reapplies them on every step.
		leftLayoutParams = (ViewGroup.MarginLayoutParams) float_bar.getLayoutParams();
		leftLayoutParams.leftMargin = leftEdge;
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		screenWidth = wm.getDefaultDisplay().getWidth();
		rightEdge = screenWidth - playImgWidth;
	}

	private void changeFloatBar(){
		String ptitle = binder.getTitle();
		// Three states: downloaded shows a check mark and hides the button; downloading shows the
		// pressed image and disables clicks; otherwise the button is clickable and starts a
		// download.
		if(binder.hasDownload(ptitle)){
			Drawable drawable = this.getResources().getDrawable(R.drawable.check_normal);
			drawable.setBounds(0, 0, 20, 20);
			sourceTitleView.setCompoundDrawables(drawable, null, null, null);
			downloadButton.setVisibility(View.INVISIBLE);
		}else {
			if(binder.isDownloading(ptitle)){
				downloadButton.setImageResource(R.drawable.playerdownload_tapping);
				sourceTitleView.setCompoundDrawables(null, null, null, null);
				downloadButton.setClickable(false);
				downloadButton.setVisibility(View.VISIBLE);
			}else {
				downloadButton.setImageResource(R.drawable.downloadli_normal);
				downloadButton.setVisibility(View.VISIBLE);
				sourceTitleView.setCompoundDrawables(null, null, null, null);
				downloadButton.setImageResource(R.drawable.playerdownload_normal);
				downloadButton.setClickable(true);
				downloadButton.setOnClickListener(downloadButtonListener);
			}
		}
	}
	
	/** Slides the float bar horizontally by the given step until it reaches an edge. */
	class ScrollTask extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected Integer doInBackground(Integer... speed) {
			// doInBackground only computes margins; layout changes happen in onProgressUpdate and
			// onPostExecute on the UI thread. For example, from margin 0 with speed 30 and
			// rightEdge 470, it publishes 30, 60 … 450 at 20 ms steps. Then 480 is clamped to 470,
			// which is not published but applied by onPostExecute.
			int leftMargin = leftLayoutParams.leftMargin;
			while(true){
				leftMargin = leftMargin + speed[0];
				if(leftMargin > rightEdge){
					leftMargin = rightEdge;
					break;
				}
				if(leftMargin < leftEdge){
					leftMargin = leftEdge;
					break;
				}
				publishProgress(new Integer[]{leftMargin});
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return leftMargin;
		}
		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			leftLayoutParams.leftMargin = leftMargin[0];
			leftLayoutParams.height = floatBarHeight;
			float_bar.setLayoutParams(leftLayoutParams);
		}
		@Override
		protected void onPostExecute(Integer integer) {
			leftLayoutParams.leftMargin = integer;
			leftLayoutParams.height = floatBarHeight;
			float_bar.setLayoutParams(leftLayoutParams);
		}
	}
	

	private OnClickListener playButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The queued refresh runs after onClick returns, so it reads the state left by
			// pause(). A state of 1 before the click also restarts the seekbar loop.
			mHandler.sendEmptyMessage(CHANGE_PLAY_BUTTON_HANDLE_MSG);
			if (binder.isPlay() == 1) {
				mHandler.sendEmptyMessage(CHANGE_SEEKBAR_HANDLE_MSG);
			}
			binder.pause();
		}
	};

	private OnClickListener pLeftButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			binder.playPrevious();
		}
	};

	private OnClickListener pRightButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {  
			binder.playNext();
		}
	};

	private OnClickListener repeatPlayButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only in mode 0. It turns looping on and saves mode 1 with HttpUtil.setPlayMode,
			// so the next onCreate restores it.
			if (playMode == 0) {
				binder.setLoop(true);
				playMode = 1;
				HttpUtil.setPlayMode(PlayActivity.this, playMode);
				changePlayModeView();
			}
		}
	};

	private OnClickListener playCycleButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The mirror of the repeat listener: it acts only in mode 1, turns looping off and
			// saves mode 0.
			if (playMode == 1) {
				binder.setLoop(false);
				playMode = 0;
				HttpUtil.setPlayMode(PlayActivity.this, playMode);
				changePlayModeView();
			}
		}
	};
	
	private OnClickListener downloadButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			// Disables the button at once, so repeated clicks cannot queue the same download
			// twice.
			button.setImageResource(R.drawable.playerdownload_tapping);
			button.setClickable(false);
			
			// The download request is a map built from the binder's current track, with a start
			// position of "0".
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("title", binder.getTitle());
			item.put("sourceName", binder.getSourceName());
			item.put("originalurl", binder.getOriginalurl());
			item.put("articletext", binder.getContent());
			item.put("startPo", "0");
			binder.download(item);
		}
	};
	
	private OnClickListener backHomeButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener homeSearchButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// listtype 0 opens the online list. Any other value opens the local list with
			// FLAG_ACTIVITY_NEW_TASK. Both receive the type as "sourcetype".
			if (listtype == 0) {
				Intent intent = new Intent(PlayActivity.this, OnlineArticleListActivity.class);
				intent.putExtra("sourcetype", listtype);
				startActivity(intent);
			} else{
				Intent intent = new Intent(PlayActivity.this, LocalSecondActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sourcetype", listtype);
				startActivity(intent);
			}
		}
	};
	
	private void initTitleBar() {
		titleBarTitle = (TextView) findViewById(R.id.recode_title);
		backHome = (Button) findViewById(R.id.radio_homePageBtn);
		backHome.setBackgroundResource(R.drawable.back_logo);
		backHome.setOnClickListener(backHomeButtonListener);
		homeSearch = (ImageButton) findViewById(R.id.radio_searchBtn);
		homeSearch.setImageResource(R.drawable.playlist);
		homeSearch.setOnClickListener(homeSearchButtonListener);
	}
	
	private void initTextView(String title, String content, String sourceTitle){
		articleTitleView.setText(title);
		contentText.setText(content);
		titleBarTitle.setText(sourceTitle);
		sourceTitleView.setText(sourceTitle);
		// Clearing both times lets the seekbar loop detect an empty total and refill it for the
		// new track.
		totalTime.setText(null);
		playTime.setText(null);
	}
	
}
