/*
 * Runs a two-way speech translation screen in which each of two push-to-talk buttons records
 * speech in one language of a pair chosen with two spinners. Pressing a button starts the recorder
 * and releasing it stops recording and sends the audio for recognition; recognised text goes to
 * the translator, whose callbacks post messages to a main-thread handler. The handler shows
 * progress and toasts, appends each translated item to a session list of at most 100 entries, and
 * speaks the translation aloud. The session list is loaded from a private file in onCreate and
 * written back to it in onPause.
 */
package valnevia.android.translator.activity;

import android.app.Activity;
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

import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;

import valnevia.android.valnevia_translator.R;
import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.translator.adapter.SessionTranslateItemAdapter;
import valnevia.android.translator.parser.TranslateItemParser;
import valnevia.android.translator.translation.IRequestCallback;
import valnevia.android.translator.translation.TranslateItem;
import valnevia.android.translator.translation.TranslateItemType;
import valnevia.android.translator.translation.Translator;
import valnevia.android.translator.tts.NonstopVoiceRecorder;
import valnevia.android.translator.tts.TTS;
import valnevia.android.translator.utility.TranslatorUtils;

import com.microsoft.bing.aria.SpeechboxResult;
import com.microsoft.bing.aria.VoiceSearchSpeechboxRequest;
import com.microsoft.bing.aria.VoiceSpeechboxResponseParser;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseBase;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool;
import com.microsoft.mobileexperiences.bing.httpthreadpool.IHttpResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Setup order matters: initView must create the spinners, buttons and translator before
 * subscription attaches listeners to them.
 */
public class TranslatorHomeActivity extends Activity {

	private LinearLayout ll_backbtn;
	private Spinner sp_localeSource;
	private Spinner sp_localeTarget;
	private ListView lv_sessionItems;
	private Button btn_voice_input1;
	private Button btn_voice_input2;
	private PopupWindow listenPop;

	/**
	 * When one more item is added after the list already holds 100, the oldest is dropped, so the
	 * count stays at 100.
	 */
	private static final int MAX_HISTORY_CAPACITY = 100;
	/**
	 * Set on each press-down that starts recording and read when a translation result arrives, so
	 * a result is tagged with the kind of the latest press, not necessarily the press that
	 * produced it.
	 */
	private TranslateItemType translateType = TranslateItemType.COMMON;
	private static final String TRANSLATE_DIR_NAME = "translatorDir";
	private static final String TRANSLATE_SESSIONFILE_NAME = "sessionRecord";
	private static final String TRANSLATE_COMMONFILE_NAME = "commonRecord";
	/**
	 * Backs the list view through sessionAdapter; the handler's changes must be followed by
	 * notifyDataSetChanged.
	 */
	private List<TranslateItem> sessionList;
	private SessionTranslateItemAdapter sessionAdapter;
	private Translator mTranslator;
	private NonstopVoiceRecorder voiceRecorder;
	private LinearLayout mTransHeader;
	/**
	 * Message codes that callbacks send through mHandler so the UI work runs on the main thread.
	 */
	public final static int MSG_RECSPEAK_SUCCESS = 1;// 语音录入成功
	public final static int MSG_RECSPEAK_FAILED = 2; // 语音录入失败
	public final static int MSG_RECSPEAK_EMPTY = 3;//未检测到语音
	public final static int MSG_TRANSLATE_SUCCESS = 4; //翻译成功
	public final static int MSG_TRANSLATE_FAILED  = 5; //翻译失败
	public final static int MSG_INPUT_EMPTY       = 5; //输入为空
	public final static int MSG_TTS_SUCCESS  = 6; //语音合成成功
	public final static int MSG_TTS_FAILED  = 7; //语音合成失败
	public final static int MSG_TRANSLATE_START = 8;
	public final static int MSG_NO_NET = 16;
	private String[] localeNames;
	private ProgressBar translating_progress;
	private SoundPool soundPool;//声音播放;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translatorhome);
		// Created before the touch listeners exist; onTouch also recreates it if it is null.
		voiceRecorder = new NonstopVoiceRecorder();
		initSoundPool();
		initView();
		subscription();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Logs a start event each time the screen becomes visible, paired with the finish event in
		// onStop.
		LoggerWithQuasar.getInstance().onStart(this);
		LoggerWithQuasar.getInstance().addClickEvent("voiceTranStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().addClickEvent("voiceTranFinish");
		LoggerWithQuasar.getInstance().onStop();
	}
	private void initView() {

		mTransHeader 		= (LinearLayout) findViewById(R.id.translator_topBar);
		ll_backbtn = (LinearLayout) mTransHeader
				.findViewById(R.id.ll_translator_back);
		sp_localeSource = (Spinner) findViewById(R.id.sp_localeSource);
		sp_localeTarget = (Spinner) findViewById(R.id.sp_localeTarget);
		btn_voice_input1 = (Button) findViewById(R.id.btn_voice_input1);
		btn_voice_input2 = (Button) findViewById(R.id.btn_voice_input2);
		lv_sessionItems = (ListView) findViewById(R.id.lv_session_items);
		translating_progress = (ProgressBar) findViewById(R.id.progressBar);
		
		// Reads the same file that saveTranlateItems writes in onPause, so history survives
		// leaving and returning to the screen.
		sessionList = getHistoryItems(TRANSLATE_SESSIONFILE_NAME);
		sessionAdapter = new SessionTranslateItemAdapter(this,sessionList);		
		lv_sessionItems.setAdapter(sessionAdapter);

		// The translator callbacks may run off the main thread, so each one only posts a message;
		// onRequestEnd passes its result as msg.obj.
		mTranslator = new Translator(new IRequestCallback() {

			@Override
			public void onRequestStart() {
				//doing show animation
				mHandler.sendEmptyMessage(MSG_TRANSLATE_START);
			}

			@Override
			public void onRequestFail(int code) {
				mHandler.sendEmptyMessage(MSG_TRANSLATE_FAILED);
			}

			@Override
			public void onRequestEnd(Object obj) {
				TranslateItem item = (TranslateItem) obj;
				Message msg = new Message();
				msg.what = MSG_TRANSLATE_SUCCESS;
				msg.obj = item;
				mHandler.sendMessage(msg);			
			}

		});

		// Each resource entry holds fields separated by ";"; this loop keeps only the first field
		// as the spinner label, while getSourceLocaleCode and getTargetLocaleCode reread the full
		// entries.
		localeNames = getResources().getStringArray(R.array.translator_locale);
		for (int i = 0; i < localeNames.length; i++) {
			String[] s = localeNames[i].split(";");
			localeNames[i] = s[0];
		}

		ArrayAdapter localeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_main, localeNames);
		localeAdapter.setDropDownViewResource(R.layout.spinner_item);

		sp_localeTarget.setAdapter(localeAdapter);
		sp_localeSource.setAdapter(localeAdapter);

		// default source language
		sp_localeSource.setSelection(1);

	}

	private void subscription() {
		ll_backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sp_localeTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions 0 to 5 get a voice button; for example position 6 greys it out
				// and removes the touch listener, so holding it does nothing.
				if (5 < position)// 不支持语音输入的语言
				{
					btn_voice_input2.setText("暂不支持语音输入");
					btn_voice_input2.setBackgroundColor(getResources()
							.getColor(R.color.gray));
					btn_voice_input2.setOnTouchListener(null);

				} else {
					// The label shown comes from localeNames at the same position, with one name
					// swapped for another before building the button text.
					String local = localeNames[position];
					if (local.equals("简体中文")) {
						local = "普通话";
					}
					btn_voice_input2.setText("按住说" + local);
					btn_voice_input2.setClickable(true);
					btn_voice_input2.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_bg));
					// A fresh listener is attached on every selection, which also clears the codes
					// remembered by the previous one.
					btn_voice_input2.setOnTouchListener(new VoiceRecoListener());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_localeSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (5 < position)// 不支持语音输入的语言
				{
					btn_voice_input1.setText("暂不支持语音输入");
					btn_voice_input1.setClickable(false);
					btn_voice_input1.setBackgroundColor(getResources()
							.getColor(R.color.gray));
					btn_voice_input1.setOnTouchListener(null);
				} else {
					String local = localeNames[position];
					if (local.equals("简体中文")) {
						local = "普通话";
					}
					btn_voice_input1.setText("按住说" + local);
					btn_voice_input1.setClickable(true);
					btn_voice_input1.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_bg));
					btn_voice_input1.setOnTouchListener(new VoiceRecoListener());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


	}

	/**
	 * Shared by both voice buttons and distinguishes them by view ID; it always returns true so it
	 * receives the up event after down.
	 */
	private class VoiceRecoListener implements View.OnTouchListener {

		/**
		 * Stay null until a press-down with a network connection, and the up branch sends nothing
		 * while sourceCode is null.
		 */
		String sourceCode = null;
		String targetCode = null;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (voiceRecorder == null)
				voiceRecorder = new NonstopVoiceRecorder();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// With no network the press only shows a toast and recording never starts.
				if (NetworkUtility.getNetworkType(TranslatorHomeActivity.this) == NetworkUtil.NETWORK_NONE) {
					mHandler.sendEmptyMessage(MSG_NO_NET);
				} else {

					// sound ID 1: recording start
					playSoundEffect(1);

					// The first button translates from the source spinner's language to the
					// target's; the second swaps the pair so the other speaker's words go the
					// opposite way.
					if (v.getId() == R.id.btn_voice_input1) {
						translateType = TranslateItemType.VISITOR;
						sourceCode = getSourceLocaleCode();
						targetCode = getTargetLocaleCode();
					} else {
						translateType = TranslateItemType.GUIDE;
						sourceCode = getTargetLocaleCode();
						targetCode = getSourceLocaleCode();

					}
					v.setPressed(true);
					voiceRecorder.start();
				}
				break;
			case MotionEvent.ACTION_UP:
				// The network is checked again on release, so if it dropped during recording the
				// recorder is left running and no request is sent.
				if (NetworkUtility.getNetworkType(TranslatorHomeActivity.this) != NetworkUtil.NETWORK_NONE && sourceCode != null) {
					v.setPressed(false);
					// sound ID 2: recording end
					playSoundEffect(2);
					voiceRecorder.stop();
					// Sends the recorded audio with the second ";"-separated field of the full
					// locale entry as the recognition language; for an entry "A;b" that argument
					// is "b".
					HttpThreadPool.instance().sendRequest(
							new VoiceSearchSpeechboxRequest(voiceRecorder
									.getData(), sourceCode.split(";")[1]),
							new IHttpResult() {
								public void onResult(HttpResponseBase response) {

									if (response.getStatusCode() != HttpResponseBase.SUCCESS) {
										// recognition request failed
										mHandler.sendEmptyMessage(MSG_RECSPEAK_FAILED);
									} else {
										VoiceSpeechboxResponseParser res = (VoiceSpeechboxResponseParser) response;
										if (res.getRecognitionResult()
												.isSuccess()) {
											SpeechboxResult speechboxResult = res
													.getRecognitionResult();
											String recoText = speechboxResult
													.getRecoTextWithProfanityStripped();
											// Empty recognised text is reported as no speech
											// detected instead of being translated; non-empty text
											// goes to doTranslate, whose result returns through
											// the IRequestCallback set up in initView.
											if (recoText.length() > 0) {
												mTranslator.doTranslate(
														recoText, sourceCode,
														targetCode);
											} else {
												// Do failed with 未检测到声音
												mHandler.sendEmptyMessage(MSG_RECSPEAK_EMPTY);
											}
										} else {
											// Do failed
											mHandler.sendEmptyMessage(MSG_RECSPEAK_FAILED);
										}

									}

								}
							});
				}
				break;

			}
			return true;
		}
	}

	/**
	 * Re-reads the resource array because localeNames was cut down to display names; returns the
	 * whole entry at the selected position.
	 */
	public String getSourceLocaleCode() {
		int position = sp_localeSource.getSelectedItemPosition();
		String[] localeCodes = getResources().getStringArray(
				R.array.translator_locale);
		return localeCodes[position];
	}

	public String getTargetLocaleCode() {
		int position = sp_localeTarget.getSelectedItemPosition();
		String[] localeCodes = getResources().getStringArray(
				R.array.translator_locale);
		return localeCodes[position];
	}
	
	private void initSoundPool(){
		// Allows up to 10 simultaneous streams on the system audio stream; the two clips are
		// loaded at creation so they can be played by ID during touches.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		soundPool.load(this, R.raw.recording_start, 1);
		soundPool.load(this, R.raw.recording_end, 1);
	}



	private void playSoundEffect(int soundID)
	{
		// Plays at full left and right volume, priority 0, no loop, normal rate.
		soundPool.play(soundID, 1, 1, 0, 0, 1);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		// Saving before super.onPause persists the session each time the screen leaves the
		// foreground.
		saveTranlateItems();
		super.onPause();
	}

	private void saveTranlateItems() {
		try {
			// Uses the app-private directory that getHistoryItems reads from; any failure is
			// printed and the list is not saved.
			File filesDir = this.getDir(TRANSLATE_DIR_NAME, Context.MODE_PRIVATE);
			File sessionFile = new File(filesDir.getAbsolutePath(),
					TRANSLATE_SESSIONFILE_NAME);
			OutputStream outputStream = new FileOutputStream(sessionFile);
			TranslatorUtils.saveTranslateItems(sessionList, outputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file yields an empty list; if reading or parsing throws, the result is also an empty list.
	 */
	private List<TranslateItem> getHistoryItems(String fileName) {
		// Only the session file name is passed in this class, though the method accepts any name
		// inside the private directory.
		File filesDir = this.getDir(TRANSLATE_DIR_NAME, Context.MODE_PRIVATE);
		File sessionFile = new File(filesDir.getAbsolutePath(), fileName);
		if (!sessionFile.exists()) {
			return new LinkedList<TranslateItem>();
		}
		List<TranslateItem> list = null;
		try {
			InputStream inputStream = new FileInputStream(sessionFile);
			list = TranslateItemParser.getTranslateItems(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list != null ? list : new LinkedList<TranslateItem>();
	}


	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views directly.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_RECSPEAK_FAILED:
				Toast.makeText(TranslatorHomeActivity.this, "语音识别失败，请您重新尝试",Toast.LENGTH_SHORT).show();
				break;
			case MSG_RECSPEAK_EMPTY:
				Toast.makeText(TranslatorHomeActivity.this, "未检测到声音，请你重新尝试",Toast.LENGTH_SHORT).show();
				break;
			case MSG_TRANSLATE_SUCCESS:
				translating_progress.setVisibility(View.GONE);
				TranslateItem item = (TranslateItem) msg.obj;
				// The translator's item does not know which button produced it, so the type is
				// filled in here from translateType.
				item.type = translateType;
				sessionList.add(item);
				// Example: with 100 items stored, adding the 101st makes size 101, so index 0, the
				// oldest, is removed.
				if (MAX_HISTORY_CAPACITY < sessionList.size()) {
					sessionList.remove(0);	// 最多保留100条记录
				}
				sessionAdapter.notifyDataSetChanged();
				// Speaks the translated text in the target language after the list has been
				// updated.
				TTS.getInstance().textToSpeech(TranslatorHomeActivity.this, item.target, item.targetCode);
				break;
			case MSG_TTS_SUCCESS:
				break;
			case MSG_TRANSLATE_START:
				//文字翻译请求开始
				translating_progress.setVisibility(View.VISIBLE);
				break;
			case MSG_TRANSLATE_FAILED:
				translating_progress.setVisibility(View.GONE);
				Toast.makeText(TranslatorHomeActivity.this, "翻译失败，请您重新尝试",Toast.LENGTH_SHORT).show();
				break;
			case MSG_NO_NET:
				Toast.makeText(TranslatorHomeActivity.this, "未检测到网络连接",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
