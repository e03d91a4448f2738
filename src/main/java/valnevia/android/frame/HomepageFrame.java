/*
 * Drives a home panel that shows a daily sentence and four picture cards, each with a word and its
 * explanation. The constructor finds the views, then a background thread loads cached data and
 * pictures and sends messages to the handler: what 0 fills the sentence and word texts, 1–4 set
 * one picture, and 5–8 flip one card. A second thread sends 5–8 every 2.5 seconds to cycle the
 * cards while picAnimThreadOn holds. The flips run only after isPicDone is set. onResume asks for
 * a network refresh, which homePageRefreshSuccess and homePageDataInInit can block, and onPause
 * stops the cycling thread.
 */
package valnevia.android.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.dataMng.HomepageSentencePair;
import valnevia.android.fragment.MainFragment;
import valnevia.android.scheme_HomePage.HomePage;
import valnevia.android.scheme_HomePage.Picture;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.HomeUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomepageFrame {
	/**
	 * Endpoint for the home data; refreshHomepageData appends its ref argument to it.
	 */
	private static final String homePagePath = "http://dict.bing.com.cn/api/http/v2/YOUR_APP_ID/en-us/zh-cn/homepage";	
	/**
	 * Each picture's getPicUrl is appended to this host, so picture URLs must be paths on it.
	 */
	private static final String bingUrl = "http://dict.bing.com.cn";
	/**
	 * Other code sets this before onResume, which passes it to refreshHomepageData and then clears
	 * it, so a requested date is fetched once. A non-empty value is split on "/" and needs at
	 * least three parts, e.g. "/05/17" gives the date "05-17".
	 */
	public static String refreshHPDate = "";	//刷新首页数据到指定日期
	
	MainFragment mParentFragment = null;
	private HomePage homePage = null;
	
	private ImageButton senAudioBtn; // 播发声音按钮
	private ImageButton senVideoBtn = null; // 播放视频按钮
	/**
	 * Each of the lists below holds one entry per card, and they are index-aligned across cards
	 * 0–3.
	 */
	private ArrayList<ImageView> imgvs = null;
	private ArrayList<TextView> tws = null;
	private ArrayList<TextView> twexpls = null;
	private ArrayList<Bitmap> bitmaps = null;
	private ArrayList<View> imgFs = null;
	private ArrayList<View> textFs = null;
	/**
	 * True while a card's text frame is showing. playPicAnim toggles it, and onClick uses it to
	 * choose between searching the word and flipping the card.
	 */
	private boolean[] isTextVis = null;
	
	private TextView todayWordTv = null;
	private TextView todaySenTv_en = null;
	private TextView todaySenTv_zh = null;
	private TextView todayPicTv = null;
	private TextView todaySenTitleTv = null;
	
	private Animation downFromTop;
	private Animation upToTop;
	private Animation downToBottom;
	private Animation upFromBottom;
	
	private MenuItem settingMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem exitMenuItem;
	
	/**
	 * Holds the sentence pair that resetSentencePair last built for the two sentence views.
	 */
	private HomepageSentencePair homeKtv = null;
	/**
	 * Loop condition of the cycling thread; once onPause clears it, the thread ends after its
	 * current sleep.
	 */
	private boolean picAnimThreadOn = false;
	/**
	 * Set after the cached pictures are posted; until then, flip messages 5–8 are ignored.
	 */
	private boolean isPicDone = false;
	private InstrumentationLogger mlogger = null;
	
	private boolean homePageRefreshSuccess = false;	//首页当日数据刷新成功
	private boolean homePageDataInInit = true;	//首页初始化中（包括数据刷新）

	private LinearLayout audioLoadingFrame;
	private TextView audioLoadingTv;
	public View mParentView = null;
	
	/**
	 * initView must run before initHomepageData, because the handler writes into the views that
	 * initView finds.
	 */
	public HomepageFrame(MainFragment pf) {
		mParentFragment = pf;
		mParentView = mParentFragment.mParentView.findViewById(R.id.homeframe);
		initView();
		initHomepageData();
		picAnimThreadOn = true;
		(new Thread(new Runnable() {
			// what = count % 4 + 5, so counts 0,1,2,3,4 give 5,6,7,8,5, cycling through cards 1 to
			// 4.
			int count = 0;
			Message msg;
			@Override
			public void run() {
				while(picAnimThreadOn) {
					try {
						// If the sleep is interrupted, the stack trace is printed and the loop
						// goes on.
						Thread.sleep(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg = new Message();
					msg.what =  count % 4 + 5;
					count++;
					handler.sendMessage(msg);
				}
			}
		})).start();
		mlogger = InstrumentationLogger.getInstance(MainActivity.activityInstance);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * view updates run on that thread and not on the loader threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message is ignored until some home data has been loaded.
			if(homePage == null) {
				return;
			}
			int msgInt = msg.what;
			if(msgInt == 0) {
				resetSentencePair(); //刷新今日句子句对
				// Web data is accepted only with at least four pictures, which these four lookups
				// rely on.
				for(int i = 0; i != 4; ++i) {
					tws.get(i).setText(homePage.getPictures().get(i).getWord());
					twexpls.get(i).setText(homePage.getPictures().get(i).getExplain());
				}
				addClickListener(homePage.getTodaySen().getJsonStr());
			} else if(msgInt >= 1 && msgInt <= 4) {
				int index = msgInt - 1;
				// A refresh replaces bitmaps with a new list, so a late message can find a shorter
				// list; that index is then skipped. A null bitmap (failed read or download) leaves
				// the old image.
				try {
					if(bitmaps.get(index) != null)
						imgvs.get(index).setImageBitmap(bitmaps.get(index));
				}catch(IndexOutOfBoundsException e) {}
			}
			else if(msgInt >= 5 && msgInt <= 8){
				if(isPicDone) {
					int index = msgInt - 5;
					playPicAnim(index, false);
				}
			}
		}
	};
	
	/**
	 * Parses the JSON and follows EN, then P, then the "$" string. For example,
	 * {"EN":{"P":{"$":"abc"}}} gives "abc". A missing key makes getJSONObject or getString throw
	 * JSONException, which yields null.
	 */
	private String getSignature(String str) { //返回单词音频文件URL签名
		String sg = null;
		JSONObject jsonObject;
		try {
			JSONTokener jsonParser = new JSONTokener(str);
			jsonObject = (JSONObject) jsonParser.nextValue();
			jsonObject = jsonObject.getJSONObject("EN");
			if (jsonObject != null) {
				jsonObject = jsonObject.getJSONObject("P");
				if (jsonObject != null)
					sg = jsonObject.getString("$");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			sg = null;
		}
		return sg;
	}
	
	/**
	 * Builds the audio and video URLs from the sentence signature. It runs on every message 0,
	 * replacing the listeners set by the previous call.
	 */
	private void addClickListener(String jstr) {
		if(jstr != null) {
			String sig = getSignature(jstr);
			
			String audioPath = "http://media.engkoo.com:8129/en-us/"+ sig +".mp3";
			senAudioBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DictUtil.playAudio(MainActivity.activityInstance, audioPath,audioLoadingFrame);
					
					//instrumentation
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("T",InstrumentEvents.CIClick);
					dataMap.put("Client",InstrumentEvents.CurrentClient);
					dataMap.put("name","sentofdaytts");
					dataMap.put("class","App");
					mlogger.log(SendingType.Batch, dataMap,InstrumentEvents.GeneralEventName);
				}
			});
			
			String videoPath = "http://media.engkoo.com:8129/en-us/"+sig+".mp4";
			senVideoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network, only a toast is shown; nothing is logged or opened.
					if (DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.NO_NET) {
						Toast toast = Toast.makeText(MainActivity.activityInstance.getApplicationContext(), UIString.getUIString(UIString.StrIndex.Web_Err), Toast.LENGTH_LONG);
						toast.show();
					
					}  else {
						//instrumentation
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T",InstrumentEvents.CIClick);
						dataMap.put("Client",InstrumentEvents.CurrentClient);
						dataMap.put("name","sentofdayktv");
						dataMap.put("class","App");
						mlogger.log(SendingType.Batch, dataMap,InstrumentEvents.GeneralEventName);
						
						// Passes the mp4 URL to whatever activity handles ACTION_VIEW for
						// video/mp4.
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri=Uri.parse(videoPath);
						it.setDataAndType(uri, "video/mp4");
						MainActivity.activityInstance.startActivity(it);
					}
				}
			});
		}
	}
	
	/**
	 * All view lookups happen here. Index i of each id array belongs to card i+1.
	 */
	private void initView() { //初始化UI元素
		audioLoadingFrame = (LinearLayout) mParentView.findViewById(R.id.home_audio_loading_frame);
		audioLoadingTv = (TextView) mParentView.findViewById(R.id.home_audio_loading_tv);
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
		for(int i = 0; i != 4; ++i) isTextVis[i] = false;
		for(int i = 0; i != 4; ++i) {
			twexpls.add((TextView) mParentView.findViewById(homeExplId[i]));
			tws.add((TextView) mParentView.findViewById(homeWordId[i]));
			imgvs.add((ImageView) mParentView.findViewById(homePicId[i]));
			imgFs.add(mParentView.findViewById(homePicFId[i]));
			// Clicks on picture frames go to the parent fragment's listener.
			imgFs.get(i).setOnClickListener(mParentFragment);
			textFs.add(mParentView.findViewById(homeTextFId[i]));
		}
		todaySenTv_en = (TextView) mParentView.findViewById(R.id.home_todaySenTv_en);
		todaySenTv_zh = (TextView) mParentView.findViewById(R.id.home_todaySenTv_zh);
		todayPicTv = (TextView) mParentView.findViewById(R.id.home_todayPicText);
		todaySenTitleTv = (TextView) mParentView.findViewById(R.id.home_todaySenTitle);
		
		// Raised so that the first refreshUiText call fills the localized texts.
		SettingUtil.homeRefresh = true;
		
		downFromTop = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.down_from_top);
		// The timer-driven flips share these four objects, all fixed at 400 ms. Click flips load
		// fresh copies instead.
		downFromTop.setDuration(400);
		upToTop = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.up_to_top);
		upToTop.setDuration(400);
		downToBottom = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.down_to_bottom);
		downToBottom.setDuration(400);
		upFromBottom = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.up_from_bottom);
		upFromBottom.setDuration(400);
		senAudioBtn = (ImageButton) mParentView.findViewById(R.id.home_todaySen_audio);
		senVideoBtn = (ImageButton) mParentView.findViewById(R.id.home_todaySen_vedio);
	}
	
	/**
	 * An empty ref means today's data. It returns at once if today's refresh already succeeded or
	 * initialization is still running, since initHomepageData makes its own fetch. A non-empty ref
	 * gets past this guard.
	 */
	private void refreshHomepageData(final String ref) { //通过网络刷新首页所有数据
		final String para = ref;
		if(para.equals("") && (homePageRefreshSuccess || homePageDataInInit)) {
			return;
		}
		(new Thread(new Runnable() {
			public void run() {
				if(DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.NO_NET) {
					return;
				}
				// With an empty ref, today's data already on screen is not fetched again.
				if(homePage != null && homePage.getDate().equals(HomeUtil.getCurDate()) && para.equals("")) {
					return;
				}
				
				HomePage tmpHp = HomeUtil.getHomePageOnWeb(homePagePath+ref);
				// A missing result or one with fewer than four pictures keeps the current data.
				if(tmpHp == null || !(tmpHp.getPictures().size() >= 4)) {
					return;
				}
				// homePage is replaced before message 0 is sent, so the handler reads the new
				// texts.
				homePage = tmpHp;
				if(para.equals("")) {
					homePage.setDate(HomeUtil.getCurDate());
					System.out.println(HomeUtil.getCurDate());
					System.out.println(ref);
				} else {
					// Uses the second and third parts of the ref as month-day, e.g. "/05/17" is
					// stored as "05-17".
					String[] datestr = para.split("/");
					homePage.setDate(datestr[1] + "-" + datestr[2]);
					System.out.println(HomeUtil.getCurDate());
					System.out.println(ref);
				}
				
				// Message 0 goes out before any download, so the texts update first. Each picture
				// is then posted as i+1 as soon as it arrives.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				bitmaps = new ArrayList<Bitmap>();
				
				for(int i = 0; i != 4; ++i) {
					String bitmapUrl = bingUrl + homePage.getPictures().get(i).getPicUrl();
					Bitmap bitmap = HomeUtil.getPictureOnWeb(bitmapUrl);
					bitmaps.add(bitmap);
					// Saved pictures and data are what readPic and readHomeData return on the next
					// start.
					HomeUtil.savePic(i, bitmap);
					Message msg1 = new Message();
					msg1.what = i+1;
					handler.sendMessage(msg1);
				}

				HomeUtil.saveHomeData(homePage);
				// Only a refresh for today counts as success, so after a dated fetch the next
				// empty onResume fetches today again.
				homePageRefreshSuccess = para.equals("");
				return;
			}
		})).start();
	}
	/**
	 * Shows the cache first, then replaces it from the web if the cached date is not today.
	 */
	private void initHomepageData() { //初始化，读取本地图片和文字数据，并尝试通过网络刷新
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// Cached data is shown before any network access. With no cached data the
				// data is fetched from the web instead.
				homePage = HomeUtil.readHomeData();
				// homePageDataInInit is cleared first, because otherwise refreshHomepageData's
				// guard would return at once.
				if(homePage == null) {
					homePageDataInInit = false;
					refreshHomepageData("");
					return;
				}
				bitmaps = new ArrayList<Bitmap>();
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				
				for(int i = 0; i != 4; ++i) {
					Bitmap bitmap = HomeUtil.readPic(i);
					bitmaps.add(bitmap);
					Message msg1 = new Message();
					msg1.what = i+1;
					handler.sendMessage(msg1);
				}
				
				// Turns on the cycling flips once the cached pictures have been posted.
				isPicDone = true;
				
				if(DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.NO_NET) {
					homePageDataInInit = false;
					return;
				}
				// The cache already holds today's data: the refresh is marked done, with no fetch.
				if(homePage.getDate().equals(HomeUtil.getCurDate())) {
					homePageDataInInit = false;
					homePageRefreshSuccess = true;
					return;
				}
				
				HomePage tmpHp = HomeUtil.getHomePageOnWeb(homePagePath);
				if(tmpHp == null || !(tmpHp.getPictures().size() >= 4)) {
					homePageDataInInit = false;
					return;
				}
				homePage = tmpHp;
				homePage.setDate(HomeUtil.getCurDate());
				Message msg1 = new Message();
				msg1.what = 0;
				handler.sendMessage(msg1);
				bitmaps = new ArrayList<Bitmap>();
				
				for(int i = 0; i != 4; ++i) {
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
		})).start();
	}
	/**
	 * A tag such as "pic_3" is cut after the last '_' to "3", giving index 2. If the text is
	 * showing, the word is searched; otherwise a quick flip shows it.
	 */
	public void onClick(View v) { //图片点击事件
		String tag = (String) v.getTag();
		tag = tag.substring(tag.lastIndexOf('_') + 1);
		int index = Integer.parseInt(tag) - 1;
		if(isTextVis[index] && homePage != null) {
			String word = homePage.getPictures().get(index).getWord();
			mParentFragment.mActionbar.search(word);
			
			//instrumentation
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("T",InstrumentEvents.CIClick);
			dataMap.put("Client",InstrumentEvents.CurrentClient);
			dataMap.put("name","picword");
			dataMap.put("class","App");
			mlogger.log(SendingType.Batch, dataMap,InstrumentEvents.GeneralEventName);
		} else {
			playClickAnim(index);
		}
	}
	
	/**
	 * Toggles a card between picture and text. Timer calls reuse the shared 400 ms animations,
	 * while click calls load fresh ones at resource durations.
	 */
	private void playPicAnim(int i, boolean fromClick) {
		final int index = i;
		boolean isClick = fromClick;
		if(!isClick) {
			if(!isTextVis[index]) {
				textFs.get(index).setVisibility(View.VISIBLE);
				imgvs.get(index).startAnimation(downToBottom);
				textFs.get(index).startAnimation(downFromTop);
				isTextVis[index] = true;
			} else {
				textFs.get(index).startAnimation(upToTop);
				imgvs.get(index).startAnimation(upFromBottom);
				isTextVis[index] = false;
			}
		} else {
			if(!isTextVis[index]) {
				Animation downToBottom = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.down_to_bottom);
				Animation downFromTop = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.down_from_top);
				
				textFs.get(index).setVisibility(View.VISIBLE);
				imgvs.get(index).startAnimation(downToBottom);
				textFs.get(index).startAnimation(downFromTop);
				isTextVis[index] = true;
			} else {
				Animation upToTop = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.up_to_top);
				Animation upFromBottom = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.up_from_bottom);
				
				textFs.get(index).startAnimation(upToTop);
				imgvs.get(index).startAnimation(upFromBottom);
				isTextVis[index] = false;
			}
		}
		
	}
	
	/**
	 * Always ends with the text showing, using the quick animation variants.
	 */
	private void playClickAnim(int i) {
		final int index = i;
		Animation downToBottom = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.down_to_bottom_quick);
		Animation downFromTop = AnimationUtils.loadAnimation(MainActivity.activityInstance, R.anim.down_from_top_quick);
				
		textFs.get(index).setVisibility(View.VISIBLE);
		imgvs.get(index).startAnimation(downToBottom);
		textFs.get(index).startAnimation(downFromTop);
		isTextVis[index] = true;
	}
	
	/**
	 * Rebuilds the sentence pair and ends the cycling thread.
	 */
	public void onPause() { //重置句对并停止图片动画线程
		resetSentencePair();
		picAnimThreadOn = false;
	}
	/**
	 * Rebinds the English and Chinese sentence views to today's sentence. A clicked word is copied
	 * into the action bar's edit text.
	 */
	private void resetSentencePair() { //刷新今日句子句对
		if(homePage == null) {
			return;
		}
		homeKtv = new HomepageSentencePair(homePage.getTodaySen().getEngSen(), homePage.getTodaySen().getChiSen(), homePage.getTodaySen().getJsonStr(), todaySenTv_en, todaySenTv_zh);
		homeKtv.onSentenceTextClickedCallback = new HomepageSentencePair.OnSentenceTextClickedCallback()
		{
			@Override
			public void OnSentenceTextClicked(String word) 
			{
				mParentFragment.mActionbar.editText.setText(word);
			}
		};
	}
	
	/**
	 * refreshHPDate is read before it is cleared, so a requested date applies to this resume only.
	 */
	public void onResume() { //刷新首页数据
		refreshHomepageData(refreshHPDate);
		refreshUiText();
		refreshHPDate = "";
	}
	
	/**
	 * Runs only while SettingUtil.homeRefresh is set, and clears it, so the texts are set once per
	 * raise. Menu items are updated only when they are non-null.
	 */
	private void refreshUiText() {
		if (todaySenTv_en != null && SettingUtil.homeRefresh) {
			todayPicTv.setText(UIString.getUIString(UIString.StrIndex.Flash_Card));
			todaySenTitleTv.setText(UIString.getUIString(UIString.StrIndex.Daily_Sen));
			if(settingMenuItem != null) settingMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Settings));
			if(aboutMenuItem != null) aboutMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.About));
			if(exitMenuItem != null) exitMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Quit));
			audioLoadingTv.setText(UIString.getUIString(UIString.StrIndex.Audio_Loading));
			
			SettingUtil.homeRefresh = false;
		}
	}
}
