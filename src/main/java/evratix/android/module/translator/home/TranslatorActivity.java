/*
 * Runs a two-button push-to-talk translator screen. Pressing a button records speech; releasing it
 * sends the recording to a recognition request on HttpThreadPool, and recognised text goes to
 * SpeechClient.translate in the direction that button sets. Results and errors come back only as
 * messages to the handler. The handler updates views on the UI thread, appends each translation to
 * the history list and speaks it through TtsPlayer. The history is loaded from a private file
 * while the views are set up and rewritten on every pause. Both language spinners share one
 * adapter built from the translator_locale array, whose entries are a display name and a code
 * joined by ';'.
 */
package evratix.android.module.translator.home;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import evratix.android.activity.BaseActivity;
import evratix.android.module.translator.adapter.SessionAdapter;
import evratix.android.module.speech.SpeechRecorder;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.module.translate.TranslateExporter;
import evratix.android.module.translate.parser.TranslateItemParser;
import evratix.android.module.translate.request.TranslateItem;
import evratix.android.module.translate.request.TranslateType;
import evratix.android.module.translator.session.SpeechClient;
import evratix.android.utility.R;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.UmengEvents;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * [现场翻译]首页  Activity
 */
public class TranslatorActivity extends BaseActivity {
	
	public static final int MSG_RECORD_START_SOUND = 1;
	public static final int MSG_RECOGNIZE_FAILED = 2;
	public static final int MSG_NO_SPEECH = 3;
	public static final int MSG_TRANSLATE_OK = 4;
	public static final int MSG_TRANSLATE_FAILED = 5;
	/**
	 * Shares the value 5 with MSG_TRANSLATE_FAILED, so the handler shows it as a translation
	 * failure.
	 */
	public static final int MSG_TRANSLATE_ERROR = 5;
	public static final int MSG_SHOW_PROGRESS = 8;
	public static final int MSG_NETWORK_UNAVAILABLE = 6;
	public static final int MSG_RESET_STATE = 7;
	public static final int MSG_NO_NETWORK = 16;
	
	/**
	 * Name of the private app directory that holds the session history file.
	 */
	private static final String TRANSLATOR_DIR = "translatorDir";
	private static final String COMMON_RECORD_FILE = "commonRecord";
	private static final String SESSION_RECORD_FILE = "sessionRecord";
	/**
	 * Cap on history entries; the oldest entry is dropped once an add goes past it.
	 */
	private static final int MAX_SESSION_SIZE = 100;
	/**
	 * 翻译模式，初始为公共模式
	 */
	private TranslateType currentMode = TranslateType.COMMON;
	/**
	 * 按住说话的提示音效
	 */
	private SoundPool soundPool;
	/**
	 * 现场按钮（上）
	 */
	private Button sourceVoiceButton;
	/**
	 * 现场按钮（下）
	 */
	private Button targetVoiceButton;
	private ProgressBar sourceProgress;
	private ProgressBar targetProgress;
	private LinearLayout topBar;
	private LinearLayout backLayout;
	/**
	 * 源语言选择
	 */
	private Spinner sourceSpinner;
	/**
	 * 目标语言选择
	 */
	private Spinner targetSpinner;
	/**
	 * 翻译历史界面
	 */
	private ListView sessionList;
	/**
	 * The same list object the adapter displays; the handler appends to it and saveSession writes
	 * it out.
	 */
	private List<TranslateItem> sessionItems;
	private SessionAdapter sessionAdapter;
	private PopupWindow popupWindow;
	private ProgressBar progressBar;
	
	private SpeechClient translator;
	private String[] localeNames;
	private SpeechRecorder recorder;
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main thread's looper. Callbacks from other threads post here instead of touching views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			// After any case, including unhandled codes, the code below the switch hides both
			// button spinners and restores both microphone icons.
			switch (msg.what) 
			{
				case MSG_RECORD_START_SOUND:
					
					break;
				case MSG_RECOGNIZE_FAILED:
					Toast.makeText(TranslatorActivity.this, "语音识别失败，请您重新尝试", Toast.LENGTH_SHORT).show();
					break;
				case MSG_NO_SPEECH:
					Toast.makeText(TranslatorActivity.this, "未检测到声音，请你重新尝试", Toast.LENGTH_SHORT).show();
					break;
				case MSG_TRANSLATE_OK:
					// clear progressbar
					progressBar.setVisibility(View.GONE);
					TranslateItem item = (TranslateItem) msg.obj;
					// currentMode is read when the result arrives, so the item is tagged with the
					// mode of the most recent press.
					item.type = currentMode;
					sessionItems.add(item);
					// If too many records, delete the oldest
					if (sessionItems.size() > MAX_SESSION_SIZE) {
						// Removing index 0 drops the oldest entry; after the 101st add the size is
						// back to 100.
						sessionItems.remove(0);
					}
					sessionAdapter.notifyDataSetChanged();
					// The translated text is spoken in its target language as soon as it is
					// listed.
					TtsPlayer.getInstance().speak(TranslatorActivity.this, item.target, item.targetCode);
					
					UmengEvents.logEvent(String.valueOf(item.type), TranslatorActivity.this, UmengEvents.voiceTranslatorRemote);
					
					break;
				case MSG_TRANSLATE_FAILED:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(TranslatorActivity.this, "翻译失败，请您重新尝试", Toast.LENGTH_SHORT).show();
					break;
				case MSG_NETWORK_UNAVAILABLE:
					
					break;
				case MSG_SHOW_PROGRESS:
					progressBar.setVisibility(View.VISIBLE);
					break;
				case MSG_RESET_STATE:
					break;
				case MSG_NO_NETWORK:
					Toast.makeText(TranslatorActivity.this, "未检测到网络连接", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			// release progressbar
			sourceProgress.setVisibility(View.GONE);
			targetProgress.setVisibility(View.GONE);
			sourceVoiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.microphone, 0, 0, 0);
			targetVoiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.microphone, 0, 0, 0);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must find the views before initListeners attaches handlers to them; swapping
		// the two calls would hit null fields.
		super.onCreate(savedInstanceState);
		setContentView(evratix.android.activity.R.layout.activity_translatorhome);
		recorder = new SpeechRecorder();
		initSoundPool();
		initViews();
		initListeners();
		
		UmengEvents.logEvent(null, TranslatorActivity.this, UmengEvents.voiceTransHomeOpen);
	}
	
	private void initViews() {
		topBar = (LinearLayout)findViewById(evratix.android.activity.R.id.translator_topBar);
		backLayout = (LinearLayout)topBar.findViewById(evratix.android.activity.R.id.ll_translator_back);
		sourceSpinner = (Spinner)findViewById(evratix.android.activity.R.id.sp_localeSource);
		targetSpinner = (Spinner)findViewById(evratix.android.activity.R.id.sp_localeTarget);
		sourceVoiceButton = (Button)findViewById(evratix.android.activity.R.id.btn_voice_input1);
		targetVoiceButton = (Button)findViewById(evratix.android.activity.R.id.btn_voice_input2);
		sourceProgress = (ProgressBar)findViewById(evratix.android.activity.R.id.pb_thinking1);
		targetProgress = (ProgressBar)findViewById(evratix.android.activity.R.id.pb_thinking2);
		sessionList = (ListView)findViewById(evratix.android.activity.R.id.lv_session_items);
		progressBar = (ProgressBar)findViewById(evratix.android.activity.R.id.progressBar);
		
		// Loaded before the adapter is built, because the adapter and the handler must share this
		// one list instance.
		sessionItems = loadSession(SESSION_RECORD_FILE);
		sessionAdapter = new SessionAdapter(TranslatorActivity.this, sessionItems);
		sessionList.setAdapter(sessionAdapter);
		
		// Each callback only posts a message, so all view changes happen in the handler.
		translator = new SpeechClient(
				new SpeechClient.Callback() {
					
					@Override
					public void onStart() {
						handler.sendEmptyMessage(MSG_SHOW_PROGRESS); 

					}
					
					@Override
					public void onResult(TranslateItem item) {
						Message msg = new Message();
						msg.what = MSG_TRANSLATE_OK;
						msg.obj = item;
						handler.sendMessage(msg);
					}
					
					@Override
					public void onError(int httpStatusCode, String responseBody) {
						handler.sendEmptyMessage(MSG_TRANSLATE_FAILED);
					}
				}
			);
		
		// Only display names are kept here, so an entry "name;code" becomes "name"; the code
		// lookups read the resource array again.
		localeNames = getResources().getStringArray(R.array.translator_locale);
		for (int i = 0; i < localeNames.length; i++) {
			localeNames[i] = localeNames[i].split(";")[0];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, evratix.android.activity.R.layout.spinner_main, localeNames); 
		adapter.setDropDownViewResource(evratix.android.activity.R.layout.spinner_item);
		targetSpinner.setAdapter(adapter);
		sourceSpinner.setAdapter(adapter);
		// The source spinner starts at index 1 while the target keeps index 0, so the two begin on
		// different languages.
		sourceSpinner.setSelection(1);
	}
	
	private void initListeners() {
		// Back
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// target spinner event
		targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				UmengEvents.logEvent(String.valueOf(position), TranslatorActivity.this, UmengEvents.voiceTranTLangSelect);
				// if selected languages are not supported  for speech input
				if (5 < position) {
					targetVoiceButton.setText("暂不支持语音输入");
					targetVoiceButton.setBackgroundColor(getResources().getColor(R.color.gray));
					targetVoiceButton.setOnTouchListener(null);
				} else {
					// The button label shows a different name for the 简体中文 entry; every other
					// entry shows its own display name.
					String locale = localeNames[position].equals("简体中文") ? "普通话" : localeNames[position];
					targetVoiceButton.setText("按住说" + locale);
					targetVoiceButton.setClickable(true);
					targetVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_bg));
					targetVoiceButton.setOnTouchListener(new VoiceTouchListener());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// source spinner event
		sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				UmengEvents.logEvent(String.valueOf(position), TranslatorActivity.this, UmengEvents.voiceTranSLangSelect);
				// if selected languages are not supported  for speech input
				if (5 < position) {
					sourceVoiceButton.setText("暂不支持语音输入");
					sourceVoiceButton.setClickable(false);
					sourceVoiceButton.setBackgroundColor(getResources().getColor(R.color.gray));
					sourceVoiceButton.setOnTouchListener(null);
				} else { 
					String locale = localeNames[position].equals("简体中文") ? "普通话" : localeNames[position];
					sourceVoiceButton.setText("按住说" + locale);
					sourceVoiceButton.setClickable(true);
					sourceVoiceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_bg));
					sourceVoiceButton.setOnTouchListener(new VoiceTouchListener());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	/**
	 * [DAO]获取源语言代码
	 */
	public String getSourceLocaleCode() {
		// Returns the whole "name;code" entry at the selected index; callers split it on ';',
		// using part 1 as the code and part 0 as the name.
		int itemPos = sourceSpinner.getSelectedItemPosition();
		return getResources().getStringArray(R.array.translator_locale)[itemPos];
	}
	
	/**
	 * [DAO]获取目标语言代码
	 */
	public String getTargetLocaleCode() {
		int itemPos = targetSpinner.getSelectedItemPosition();
		return getResources().getStringArray(R.array.translator_locale)[itemPos];
	}
	
	/**
	 * [API]初始化按住发话按钮音效
	 */
	private void initSoundPool() {
		// Allows up to 10 simultaneous streams on the system stream. The start sound is loaded
		// first and the end sound second, and the touch listener plays them as IDs 1 and 2.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		soundPool.load(this, evratix.android.activity.R.raw.recording_start, 1);
		soundPool.load(this, evratix.android.activity.R.raw.recording_end, 1);
	}
	
	/**
	 * [API]播放音效
	 * @param soundId -音效ID
	 */
	private void playSound(int soundId) {
		// Plays at full volume on both channels, priority 0, no loop, normal rate.
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}
	
	/**
	 * [触屏事件实现]按住说话的点击事件回调
	 */
	private class VoiceTouchListener implements View.OnTouchListener { 
		/**
		 * Set on ACTION_DOWN and read on ACTION_UP. Each spinner selection installs a new
		 * listener, so both start null, and a release with no prior press that reached recording
		 * is ignored.
		 */
		String fromLocale = null;
		String toLocale = null;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Recreates the recorder if it is null, so the start and stop calls below have an
			// instance.
			if (recorder == null) {
				recorder = new SpeechRecorder();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// have no network
				if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(TranslatorActivity.this))
				{
					// With no network, a toast is posted and the switch is left before any sound,
					// mode change or recording.
					handler.sendEmptyMessage(MSG_NO_NETWORK);
					break;
				}
				
				// play sound
				playSound(1);
				
				// The first button records the source language for translation into the target
				// (VISITOR); the other button reverses the direction (GUIDE).
				if (v.getId() == evratix.android.activity.R.id.btn_voice_input1) {
					currentMode = TranslateType.VISITOR;
					fromLocale = getSourceLocaleCode();
					toLocale = getTargetLocaleCode();
				} else {
					currentMode = TranslateType.GUIDE;
					fromLocale = getTargetLocaleCode();
					toLocale = getSourceLocaleCode();
				}
				v.setPressed(true);
				// The current height is fixed before the icon is removed, so the button keeps its
				// size while pressed.
				int height = v.getHeight();
				Button b = (Button)v;
				b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				b.setHeight(height);
				// update progress bar
				if (v.getId() == evratix.android.activity.R.id.btn_voice_input1) {
					sourceProgress.setVisibility(View.VISIBLE);
				} else {
					targetProgress.setVisibility(View.VISIBLE);
				}
				
				recorder.startRecording();
				UmengEvents.logEvent("Start", TranslatorActivity.this, UmengEvents.voiceTranRecordStart);
				break;
			case MotionEvent.ACTION_UP:
				// have no network
				if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(TranslatorActivity.this) || fromLocale == null)
				{
					// Releasing with no network, or without a press that set the locales, sends
					// nothing.
					break;
				}
				
				v.setPressed(false);
				
				// play sounds
				playSound(2);				
				
				// Recording is stopped before getRecordedData reads it into the request.
				recorder.stopRecording();
				UmengEvents.logEvent("Stop", TranslatorActivity.this, UmengEvents.voiceTranRecordStart);
				
				// The request carries the recorded audio and the code part of the source entry.
				com.microsoft.bing.a.b_2 request = 
						new com.microsoft.bing.a.b_2(recorder.getRecordedData(), fromLocale.split(";")[1]);
				// The response is handled only by posting messages or calling translate, never by
				// touching views.
				HttpThreadPool.getInstance().execute(request, new HttpResponseListener(){
					@Override
					public void onResponse(HttpResponse response) {
						// A recognised, non-empty text is translated; a failure or silence is shown.
						if (response.getStatus() != HttpResponse.STATUS_SUCCESS) {
							handler.sendEmptyMessage(MSG_RECOGNIZE_FAILED);
							return;
						}
						
						com.microsoft.bing.a.c_2 result = (com.microsoft.bing.a.c_2) response;
						if (result.a().f()) {
							if (result.a().d().length() <= 0) {
								handler.sendEmptyMessage(MSG_NO_SPEECH);
							} else {
								// locale entries are "display name;code"
								translator.translate(result.a().d(), fromLocale.split(";")[1], fromLocale.split(";")[0],
										toLocale.split(";")[1], toLocale.split(";")[0]);
							}
						} else {
							handler.sendEmptyMessage(MSG_RECOGNIZE_FAILED);
						}
					}
				});
				
				break;			
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				break;
			}
			// Returning true consumes ACTION_DOWN, which keeps the ACTION_UP of the same gesture
			// coming to this listener.
			return true;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same name.
		MobclickAgent.onPageStart("TranslatorHomeActivity"); // 统计页面
	}
	
	@Override
	protected void onPause() {
		// Saving on every pause keeps the history on disk even if the activity is stopped or
		// killed afterwards.
		saveSession();
		super.onPause();
		MobclickAgent.onPageEnd("TranslatorHomeActivity");
	}
	
	private void saveSession() {
		try {
			// getDir creates the private directory if it doesn't exist yet.
			File dir = getDir(TRANSLATOR_DIR, Context.MODE_PRIVATE);
			File file = new File(dir.getAbsolutePath(), SESSION_RECORD_FILE);
			
			// Opening the stream truncates the file, so the whole list replaces the old contents;
			// any exception is printed and the save is abandoned.
			FileOutputStream fos = new FileOutputStream(file);
			TranslateExporter.writeTranslateItems(sessionItems, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing file gives an empty list, and so does a file that opening or parsing throws on.
	 */
	private List<TranslateItem> loadSession(String recordType) {
		List<TranslateItem> items = null;
		
		File dir = getDir(TRANSLATOR_DIR, Context.MODE_PRIVATE);
		File file = new File(dir.getAbsolutePath(), recordType);
		
		if (!file.exists()) {  // If no file, just return empty list
			return new LinkedList<TranslateItem>();
		}
		
		try {
			InputStream fis = new FileInputStream(file);
			items = TranslateItemParser.parseTranslateItems(fis);
			fis.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// A null result from the parser also yields an empty list, so callers never receive null.
		return items != null ? items : new LinkedList<TranslateItem>();
	}

}
