/*
 * Runs the home screen: a sentence of the day with audio and video buttons, and four picture cards
 * that flip between an image and a word with its explanation. A background thread from
 * initHomepageData reads saved data and pictures, then downloads a new page when online and the
 * saved date is stale. It reports to the UI-thread handler by message code: 0 fills the texts, 1
 * to 4 set a card's bitmap, and 5 to 8 flip a card. A second thread sends the flip codes every 2.5
 * s until onDestroy. onResume calls refreshHomepageData, which retries the download only after the
 * startup load has ended without success. Clicks are logged in batches, and onPause submits the
 * pending logs.
 */
package evratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;
import zendezo.android.instrumentation.SendingType;

import evratix.android.component.TopBar;
import valnevia.android.dataMng.HomepageSentencePair;
import valnevia.android.scheme_HomePage.HomePage;
import valnevia.android.scheme_HomePage.Picture;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.HomeUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends Activity implements View.OnClickListener{
	
	private static final String bingUrl = "http://dict.bing.com.cn";
	/**
	 * bingUrl also prefixes each picture's relative URL in both download loops.
	 */
	private static final String homePagePath = bingUrl + "/api/http/v2/YOUR_APP_ID/en-us/zh-cn/homepage";

	private LinearLayout audioLoadingFrame;
	private TextView audioLoadingTv;
	
	private HomePage homePage = null;
	private ImageButton senAudioBtn;
	private ImageButton senVideoBtn = null;
	private ArrayList<ImageView> imgvs = null;
	private ArrayList<TextView> tws = null;
	private ArrayList<TextView> twexpls = null;
	private ArrayList<Bitmap> bitmaps = null;
	private ArrayList<View> imgFs = null; // image frames
	private ArrayList<View> textFs = null;// text frames
	/**
	 * Holds one flag per card, true while its text frame is shown. Flips toggle it, and onClick
	 * uses it to choose between a search and an animation.
	 */
	private boolean[] isTextVis = null;
	
	private TextView todayWordTv = null;
	private TextView todaySenTv_en = null;
	private TextView todaySenTv_zh = null;
	private TextView todayPicTv = null; 
	private TextView todaySenTitleTv = null;
	private HomepageSentencePair homeKtv = null;
	
	// animation
	private Animation downFromTop;	
	private Animation upToTop;
	private Animation downToBottom;
	private Animation upFromBottom;
			
	/**
	 * onDestroy clears this flag, and the animation thread leaves its loop after its current
	 * sleep.
	 */
	private boolean picAnimThreadOn = false;
	
	/**
	 * Set only after saved pictures have been read in initHomepageData. Until then, the handler
	 * ignores flip messages 5 to 8.
	 */
	private boolean isPicDone = false;
	private InstrumentationLogger mlogger  = null;
	
	private MenuItem settingMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem exitMenuItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initView();
		initHomepageData();
		picAnimThreadOn = true;
		new Thread(new Runnable() {// picture animation thread
			Message msg;
			int count = 0;
			@Override
			public void run() {
				while(picAnimThreadOn){
					try {
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg = new Message();
					// The count cycles the codes 5, 6, 7, 8, 5 and so on. The handler maps each
					// code to card index code minus 5, so the cards flip in turn and each card
					// flips every 10 s.
					msg.what = count % 4 + 5;
					count++;
					handler.sendMessage(msg);
				}	
			}
		}).start();
		
		mlogger = InstrumentationLogger.getInstance(this);
	}

	// the media file name is read from the "P" field of the sentence json
	private void addClickListener(String json){
		if(json != null){
			// Takes the text from 10 characters past the start of the "P" key up to the next
			// double quote as the media name. The .mp3 and .mp4 URLs are both built from it. If
			// json is null, no listeners are set and both buttons do nothing.
			String sub = json.substring(json.indexOf("\"P\"")+10);
			String sig = sub.substring(0,sub.indexOf("\""));
			final String audioPath = "http://media.engkoo.com:8129/en-us/"+sig+".mp3";
			senAudioBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DictUtil.playAudio(HomeActivity.this,audioPath, audioLoadingFrame);
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("T", InstrumentEvents.CIClick);
					dataMap.put("Client", InstrumentEvents.CurrentClient);
					dataMap.put("name", "sentofdaytts");
					dataMap.put("class", "App");
					mlogger.log(SendingType.Batch, dataMap, InstrumentEvents.GeneralEventName);
				}
					
		    });
			final String videoPath = "http://media.engkoo.com:8129/en-us/"+sig+".mp4";
			senVideoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When offline, only a toast is shown: there is no log entry and no intent.
					if(DictUtil.getNetworkType(HomeActivity.this) == Const.Web_State.NO_NET)
					{
						Toast t = Toast.makeText(getApplicationContext(), UIString.getUIString(UIString.StrIndex.Web_Err), Toast.LENGTH_LONG);
						t.show();
					}
					else
					{
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T", InstrumentEvents.CIClick);
						dataMap.put("Client", InstrumentEvents.CurrentClient);
						dataMap.put("name", "sentofdayktv");
						dataMap.put("class", "App");
						mlogger.log(SendingType.Batch, dataMap, InstrumentEvents.GeneralEventName);
        			
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(videoPath);
						// Setting the video/mp4 type explicitly lets the intent resolve to a video
						// player rather than a browser.
						it.setDataAndType(uri, "video/mp4");
						startActivity(it);
					}
				}	
			});
		}
	}	
	private void initView(){
		audioLoadingFrame = (LinearLayout)findViewById(R.id.home_audio_loading_frame);
		audioLoadingTv = (TextView) findViewById(R.id.home_audio_loading_tv);
		
		// The five id arrays are parallel, so index i in every list refers to the same card. The
		// handler and onClick rely on indices 0 to 3.
		int[] homePicId = {R.id.homePic_1, R.id.homePic_2, R.id.homePic_3, R.id.homePic_4};
		int[] homeWordId = {R.id.homeWord_1, R.id.homeWord_2, R.id.homeWord_3, R.id.homeWord_4};
		int[] homeExplId = {R.id.homeExpl_1, R.id.homeExpl_2, R.id.homeExpl_3, R.id.homeExpl_4};
		int[] homePicFId = {R.id.home_imgFrame_1, R.id.home_imgFrame_2, R.id.home_imgFrame_3, R.id.home_imgFrame_4};
		int[] homeTextFId = {R.id.home_textFrame_1, R.id.home_textFrame_2, R.id.home_textFrame_3, R.id.home_textFrame_4};

		imgvs = new ArrayList<ImageView>();
		tws = new ArrayList<TextView>();
		twexpls = new ArrayList<TextView>();
		imgFs = new ArrayList<View>();
		textFs = new ArrayList<View>();
		isTextVis = new boolean[4];
		
		for(int i = 0; i < 4; i++){
			isTextVis[i] = false;
		}
		for(int i = 0; i < 4; i++){
			twexpls.add((TextView)findViewById(homeExplId[i]));
			tws.add((TextView)findViewById(homeWordId[i]));
			imgvs.add((ImageView)findViewById(homePicId[i]));
			imgFs.add(findViewById(homePicFId[i]));
			// Only the image frames get a click listener, and onClick finds the card from the
			// view's tag.
			imgFs.get(i).setOnClickListener(this);
			textFs.add(findViewById(homeTextFId[i]));
		}
		
		todaySenTv_en = (TextView)findViewById(R.id.home_todaySenTv_en);
		todaySenTv_zh = (TextView)findViewById(R.id.home_todaySenTv_zh);
		todayPicTv = (TextView)findViewById(R.id.home_todayPicText);
		
		todaySenTitleTv = (TextView)findViewById(R.id.home_todaySenTitle);
		// Setting this makes the first onResume call of refreshUiText set all labels.
		SettingUtil.homeRefresh = true;
		
		// animation
		downFromTop = AnimationUtils.loadAnimation(this, R.anim.down_from_top);
		// Each animation's duration is overridden to 400 ms, whatever the resource specifies.
		downFromTop.setDuration(400);
		upToTop = AnimationUtils.loadAnimation(this, R.anim.up_to_top);
		upToTop.setDuration(400);
		downToBottom = AnimationUtils.loadAnimation(this, R.anim.down_to_bottom);
		downToBottom.setDuration(400);
		upFromBottom = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
		upFromBottom.setDuration(400);
		
		senAudioBtn = (ImageButton)findViewById(R.id.home_todaySen_audio);
		senVideoBtn = (ImageButton) findViewById(R.id.home_todaySen_vedio);
	}
	
	/**
	 * Cleared only on the no-saved-data, offline, already-current and successful-download paths
	 * of initHomepageData. Until then refreshHomepageData does nothing.
	 */
	private boolean homePageRefreshSuccess = false;
	/**
	 * Stays true while initHomepageData's thread runs, and each of that thread's exit paths sets
	 * it false. refreshHomepageData does nothing while it is true.
	 */
	private boolean homePageDataInInit = true;
	/**
	 * This Handler is created with the activity on the main thread, so handleMessage runs there
	 * and can touch views. The worker threads only send messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Messages that arrive before any home page is loaded are dropped.
			if(homePage != null){
				int msgInt = msg.what;
				if(msgInt == 0){
					// Code 0 builds the sentence pair, then writes the word and explanation for
					// pictures 0 to 3 and binds the media buttons.
					homeKtv = new HomepageSentencePair(homePage.getTodaySen().getEngSen(),homePage.getTodaySen().getChiSen(),homePage.getTodaySen().getJsonStr(),todaySenTv_en,todaySenTv_zh);
					for(int i = 0; i < 4; i++){
						tws.get(i).setText(homePage.getPictures().get(i).getWord());
						twexpls.get(i).setText(homePage.getPictures().get(i).getExplain());
					}
					addClickListener(homePage.getTodaySen().getJsonStr());
				}
				else if(msgInt >= 1 && msgInt <= 4){
					// Codes 1 to 4 map to card indices 0 to 3. A null bitmap from a failed read or
					// download leaves the image unchanged. The catch covers a message that reaches
					// a newly replaced bitmaps list before that index has been added.
					int index = msgInt - 1;
					try{
						if(bitmaps.get(index)!=null)
							imgvs.get(index).setImageBitmap(bitmaps.get(index));
					}catch(IndexOutOfBoundsException e){}	
				}
				else if(msgInt >= 5 && msgInt <=8){
					// Timed flips reuse the shared animation objects (isNewRes false).
					if(isPicDone == true)
						playPicAnim(msgInt-5, false);
				}
			}
		}
	};
	
	private void refreshHomepageData(){// runs only after the initial loading has finished without an up-to-date result
		// Returns when data is already current or the startup thread is still working.
		if(homePageRefreshSuccess == true || homePageDataInInit == true){
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				if(DictUtil.getNetworkType(HomeActivity.this)  != Const.Web_State.NO_NET){
					// Skips the download when the page held in memory is already dated today.
					if(homePage != null && homePage.getDate().equals(HomeUtil.getCurDate())){
						return;
					}
					HomePage tmpHp = HomeUtil.getHomePageOnWeb(homePagePath); 
					if(tmpHp == null){
						return;
					}
					// A page with fewer than four pictures is ignored, and homePageRefreshSuccess
					// stays false, so the next onResume tries again.
					if(tmpHp.getPictures().size() >= 4){// pictures
						homePage = tmpHp;
						// The page is stamped with the local current date, so later date checks
						// treat it as current.
						homePage.setDate(HomeUtil.getCurDate());
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
						// pictures
						bitmaps = new ArrayList<Bitmap>();
						for(int i = 0; i < 4; i++){
							String bitmapUrl = bingUrl + homePage.getPictures().get(i).getPicUrl();
							Bitmap bitmap = HomeUtil.getPictureOnWeb(bitmapUrl);
							bitmaps.add(bitmap);
							// Pictures are saved by card index so that readPic(i) can load them on
							// the next start.
							HomeUtil.savePic(i, bitmap);
							Message msg1 = new Message();
							msg1.what = i+1;
							handler.sendMessage(msg1);
						}
						HomeUtil.saveHomeData(homePage);
						// Success is recorded only after all four pictures and the page data have
						// been saved.
						homePageRefreshSuccess = true;
					}	
				}
			}
		}).start();		
	}
	private void initHomepageData() {
		new Thread(new Runnable() {
			public void run() {
				// sentence and picture description : read, handler
				homePage = HomeUtil.readHomeData();
				if(homePage == null){
					homePageDataInInit = false;
					// The init flag is cleared before this call, because refreshHomepageData
					// returns at once while the flag is true. With no saved data, this call
					// performs the whole download.
					refreshHomepageData();
					return;
				}
				if(homePage != null){
					// pictures
					bitmaps = new ArrayList<Bitmap>();
					// The list is replaced before message 0 is sent. Each bitmap is added before
					// its message 1 to 4, so the handler finds it at that index.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					
					for(int i = 0; i < 4; i++){
						Bitmap bitmap = HomeUtil.readPic(i);
						bitmaps.add(bitmap);
						Message msg1 = new Message();
						msg1.what = i+1;
						handler.sendMessage(msg1);
					}
					// Flipping starts only once the saved pictures are in place.
					isPicDone = true;	
					if(DictUtil.getNetworkType(HomeActivity.this)  == Const.Web_State.NO_NET){
						homePageDataInInit = false;
						return;
					}
					// When the saved data is dated today, success is marked so that onResume never
					// downloads it again.
					if(homePage.getDate().equals(HomeUtil.getCurDate())){
						homePageDataInInit = false;
						homePageRefreshSuccess = true;
						return;
					}
					HomePage tmpHp = HomeUtil.getHomePageOnWeb(homePagePath); 
					// On a failed or short download, the saved page stays on screen and success
					// stays false, so refreshHomepageData retries on resume.
					if(tmpHp == null || tmpHp.getPictures().size() < 4){
						homePageDataInInit = false;
						return;
					}
					if(tmpHp.getPictures().size() >= 4){// pictures
						homePage = tmpHp;
						homePage.setDate(HomeUtil.getCurDate());
						Message msg1 = new Message();
						msg1.what = 0;
						handler.sendMessage(msg1);
						// pictures
						bitmaps = new ArrayList<Bitmap>();
						for(int i = 0; i < 4; i++){
							String bitmapUrl = bingUrl + homePage.getPictures().get(i).getPicUrl();
							Bitmap bitmap = HomeUtil.getPictureOnWeb(bitmapUrl);
							bitmaps.add(bitmap);
							HomeUtil.savePic(i, bitmap);
							Message msg2 = new Message();
							msg2.what = i+1;
							handler.sendMessage(msg2);
						}
						HomeUtil.saveHomeData(homePage);
						homePageRefreshSuccess = true;
						homePageDataInInit = false;
					}	
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_home, menu);
		settingMenuItem = menu.findItem(R.id.menu_settings);
		settingMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Settings));
		settingMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				((MainActivity)getParent()).changeTab("SettingPage");
				((MainActivity)getParent()).topBar.toSettingState();
				// Each listener switches the parent's tab and top-bar state, then returns false.
				return false;
			}});
		
		aboutMenuItem = menu.findItem(R.id.menu_about);
		aboutMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.About));
		aboutMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				((MainActivity)getParent()).changeTab("AboutPage");
				((MainActivity)getParent()).topBar.toAboutState();
				return false;
			}});
		
		exitMenuItem = menu.findItem(R.id.menu_exit);
		exitMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Quit));
		exitMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				((MainActivity)getParent()).finish();
				return false;
			}});
		
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// In top-bar state 4, back returns the bar to its home state and consumes the key.
			// Other keys and states get the default handling.
			if(TopBar.curState == 4){
				((MainActivity) getParent()).topBar.toHomeState();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		String tag = (String)v.getTag();
		// The card number is the tag text after its last underscore, minus 1. For example, a tag
		// ending in "_2" gives index 1. A missing tag or a non-number suffix throws.
		String indexStr = tag.substring(tag.lastIndexOf('_')+1);
		int index = Integer.parseInt(indexStr)-1;
		// When a card shows its text, a click searches that word on the result page and logs
		// "picword". Otherwise, the click shows the text.
		if(isTextVis[index] == true && homePage != null){// search
			String word = homePage.getPictures().get(index).getWord();
			((MainActivity)getParent()).changeTab("ResultPage");
			((MainActivity)getParent()).topBar.searchByClick(word);
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("T", InstrumentEvents.CIClick);
			dataMap.put("Client", InstrumentEvents.CurrentClient);
			dataMap.put("name", "picword");
			dataMap.put("class", "App");
			mlogger.log(SendingType.Batch, dataMap, InstrumentEvents.GeneralEventName);
		}
		else{// animation
			playClickAnim(index);
		}
			
	}
	private void playPicAnim(int index, boolean isNewRes){
		// With isNewRes false, the shared animation fields are reused, and with true, new
		// instances are loaded. Either way, the card toggles: hidden text slides down from the top
		// while the image moves down, and shown text reverses that.
		if(isNewRes == false){
			if(isTextVis[index] == false){
				textFs.get(index).setVisibility(View.VISIBLE);
				imgvs.get(index).startAnimation(downToBottom);
				textFs.get(index).startAnimation(downFromTop);
				isTextVis[index] = true;
			}
			else{
				textFs.get(index).startAnimation(upToTop);
				imgvs.get(index).startAnimation(upFromBottom);
				isTextVis[index] = false;
			}
		}
		else{
			if(isTextVis[index] == false){
				Animation downToBottom = AnimationUtils.loadAnimation(this, R.anim.down_to_bottom);
				Animation downFromTop = AnimationUtils.loadAnimation(this, R.anim.down_from_top);
				textFs.get(index).setVisibility(View.VISIBLE);
				imgvs.get(index).startAnimation(downToBottom);
				textFs.get(index).startAnimation(downFromTop);
				isTextVis[index] = true;
			}
			else{
				Animation upToTop = AnimationUtils.loadAnimation(this, R.anim.up_to_top);
				Animation upFromBottom = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
				textFs.get(index).startAnimation(upToTop);
				imgvs.get(index).startAnimation(upFromBottom);
				isTextVis[index] = false;
			}
		}
	}
	private void playClickAnim(int index){
		// The quick variants always move a card to its text side, so the next click on the same
		// card runs a search.
		Animation downToBottom = AnimationUtils.loadAnimation(this, R.anim.down_to_bottom_quick);
		Animation downFromTop = AnimationUtils.loadAnimation(this, R.anim.down_from_top_quick);
		textFs.get(index).setVisibility(View.VISIBLE);
		imgvs.get(index).startAnimation(downToBottom);
		textFs.get(index).startAnimation(downFromTop);
		isTextVis[index] = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		picAnimThreadOn = false;

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Batched click logs are submitted under the WIFI sending condition.
		mlogger.SubmitPendingLogs(SendingCondition.WIFI);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Retries the download when it is allowed, then reapplies the UI language labels.
		refreshHomepageData();
		refreshUiText();
	}
	
	private void refreshUiText(){
		// A non-null todaySenTv_en means initView has run. The homeRefresh flag limits the relabel
		// to once per time it is set.
		if(todaySenTv_en != null && SettingUtil.homeRefresh == true){
			todayPicTv.setText(UIString.getUIString(UIString.StrIndex.Flash_Card));
			todaySenTitleTv.setText(UIString.getUIString(UIString.StrIndex.Daily_Sen));
			if(settingMenuItem !=null)
				settingMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Settings));
			if(aboutMenuItem !=null)
				aboutMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.About));
			if(exitMenuItem !=null)
				exitMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Quit));
			audioLoadingTv.setText(UIString.getUIString(UIString.StrIndex.Audio_Loading));
			SettingUtil.homeRefresh = false;
		}
	}
}
