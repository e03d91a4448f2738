/*
 * Shows the result screen for one dictionary lookup, built from a local word table, an in-memory
 * cache or a download manager. search() resets the screen, renders any local entry through
 * refreshLoc(), and then either renders a cached ResultSet or hands the word to DownloadManager
 * according to the network setting. The public refresh methods (refreshLex, refreshSents,
 * refreshBothNull, refreshAllNull, refreshMachine) fill the eight foldable sections or the
 * fallback frames, and refreshLex runs one private renderer per section. Clickable words reuse the
 * top bar through WordClickable, and the activity relies on a MainActivity parent for navigation,
 * fonts, colours and the layout inflater.
 */
package evratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;
import zendezo.android.instrumentation.SendingType;

import evratix.android.component.TopBar;
import valnevia.android.dataMng.DataCache;
import evratix.android.dataMng.DownloadManager;
import evratix.android.dataMng.LocalDictionary;
import valnevia.android.dataMng.SentenceManager;
import evratix.android.parser.LocParser;
import valnevia.android.query.schema.COLLS;
import valnevia.android.query.schema.LC;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.LOC;
import valnevia.android.query.schema.PRON;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.schema.SEN;
import valnevia.android.query.schema.SENS;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.SUGG;
import valnevia.android.query.schema.THES;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosted inside MainActivity: onKeyDown, the menu handlers and WordClickable cast getParent() to
 * MainActivity, so it must run as that activity's child.
 */
public class DictActivity extends Activity {

	// menu items
	private MenuItem settingMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem exitMenuItem;

	// note that: the 8 frames' Ids listed below are corresponding
	private int[] wFramesIDs = { R.id.dict_engChiPart, R.id.dict_engEngPart,
			R.id.dict_chiEngPart, R.id.dict_netExpPart, R.id.dict_phraPart,
			R.id.dict_synPart, R.id.dict_antPart, R.id.dict_sentsPart };
	/**
	 * With wFramesIDs, tFramesIDs and arrawIDs these four arrays are parallel: position i in each
	 * names the whole frame, content frame, title bar and arrow of one section. initView relies on
	 * equal lengths, refreshLex fills positions 0 through 6 in order, and position 7 is the
	 * example-sentence section.
	 */
	private int[] cFramesIDs = { R.id.dict_engChiContent,
			R.id.dict_engEngContent, R.id.dict_chiEngContent,
			R.id.dict_netExpContent, R.id.dict_phraContent,
			R.id.dict_synContent, R.id.dict_antContent,
			R.id.dict_sentsContent };
	private int[] tFramesIDs = { R.id.dict_engChiTitle, R.id.dict_engEngTitle,
			R.id.dict_chiEngTitle, R.id.dict_netExpTitle, R.id.dict_phraTitle,
			R.id.dict_synTitle, R.id.dict_antTitle, R.id.dict_sentsTitle, };
	private int[] arrawIDs = { R.id.title_arrawImg01, R.id.title_arrawImg02,
			R.id.title_arrawImg03, R.id.title_arrawImg04, R.id.title_arrawImg05,
			R.id.title_arrawImg06, R.id.title_arrawImg07, R.id.title_arrawImg08 };

	/**
	 * Loaded once in initView from MainActivity's resources; TitleOnClickListener swaps them onto
	 * a section's arrow as it folds or unfolds.
	 */
	private Drawable foldImg;
	private Drawable unfoldImg;

	private TextView wordTv, proTv, infsTv, infsTitle, catheInf;

	private TextView titleAntTv;
	private TextView titleChiEngTv;
	private TextView titleEngChiTv;
	private TextView titleEngEngTv;
	private TextView titlePhraTv;
	private TextView titleSentTv;
	private TextView titleSynTv;
	private TextView titleWebExpTv;

	private LinearLayout machFrame;
	private TextView machInputTv;
	private TextView machTransTv;

	private LinearLayout bothNullFrame;
	private TextView bothNullTv;

	private RelativeLayout allNullFrame;
	private TextView allNullTv;

	private ScrollView scrollView = null;
	private LinearLayout contentFrame = null;
	private LinearLayout locFrame = null;
	private LinearLayout webFrame = null;
	private Button moreSenBtn = null;
	private Button connectWebBtn = null;
	private Button bingSearchBtn = null;
	private Button audioBtn = null;
	private TextView machineTitleTv;
	/**
	 * Running count of sentence views already shown, passed to SentenceManager so appended
	 * sentences continue the numbering; refreshSents resets it to 0 on a fresh list.
	 */
	private int senNumOffset = 0;
	private LinearLayout infsFrame = null;

	/**
	 * Filled by the loop in initView in the same order as the ID arrays, so get(i) on any of these
	 * lists addresses section i.
	 */
	private ArrayList<LinearLayout> wholeFrames = null;
	private ArrayList<LinearLayout> contentFrames = null;
	private ArrayList<RelativeLayout> titleFrames = null;
	private ArrayList<ImageView> arrawImgs = null;
	private TextView skipReminderTv = null;
	private LinearLayout skipReminderFrame = null;
	/**
	 * Set by refreshLoc when a local entry redirects to another word; the next refreshLoc call
	 * (the recursive search) consumes it to keep the redirect notice visible, then clears it.
	 */
	private boolean skipTime = false;

	private LinearLayout adviceFrame;
	private DownloadManager downMng = null;
	private DataCache cache = null;

	/**
	 * Extra pixels added to a measured part-of-speech label width so the text does not touch the
	 * label's edges.
	 */
	private final int expWidth = 10;
	/**
	 * True once the current word was found in LocalDictionary.engMap; replaceLocPartly keeps the
	 * local frame visible only when this is true.
	 */
	private boolean isInLocal = false;
	/**
	 * The word the screen currently shows; may be replaced by a redirect target in refreshLoc, and
	 * is read by the Bing button, the retry button, refreshInfs and the fallback messages.
	 */
	private String curSearchWord;
	private TextView downLoadingTv;
	private Bitmap logoBitmap;

	private LinearLayout audioLoadingFrame;
	private Bitmap backBitmap;

	MediaPlayer mp = null;

	private InstrumentationLogger mlogger = null;
	/**
	 * Runs on the UI thread's looper; a message with what == 0 starts mp if it has been set, every
	 * other message is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mp != null)
					mp.start();
				break;
			default:
				break;
			}

		}

	};
	/**
	 * Set per search from DictUtil.containsChinese; decides which of the English-Chinese or
	 * Chinese-English sections is shown and whether the pronunciation button is offered.
	 */
	private boolean isChi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before initView because the click listeners wired there call downMng;
		// mlogger is assigned afterwards, which works because it is used only inside those
		// listeners, after creation has finished.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict);
		initData();
		initView();

		// Initialize logger
		mlogger = InstrumentationLogger
				.getInstance(this);
	}

	public void initData() {
		downMng = new DownloadManager(this);
		cache = new DataCache();
	}

	/**
	 * Looks up every view once and stores it in fields, builds the per-section lists, and attaches
	 * the click listeners; all later refresh methods assume these fields are non-null.
	 */
	private void initView() {
		audioLoadingFrame = (LinearLayout) findViewById(R.id.dict_title_loading_frame);

		skipReminderTv = (TextView) this
				.findViewById(R.id.dict_skipInf_TextView);
		skipReminderFrame = (LinearLayout) this
				.findViewById(R.id.dict_skipInf_frame);
		scrollView = (ScrollView) findViewById(R.id.dict_scrollView);

		machFrame = (LinearLayout) findViewById(R.id.dict_machineFrame);
		machInputTv = (TextView) findViewById(R.id.dict_machineInputText);
		machTransTv = (TextView) findViewById(R.id.dict_machineTranslateText);

		bothNullFrame = (LinearLayout) findViewById(R.id.dict_bothNullFrame);
		allNullFrame = (RelativeLayout) findViewById(R.id.dict_allNullFrame);
		bothNullTv = (TextView) findViewById(R.id.dict_bothNull_sorry);
		allNullTv = (TextView) findViewById(R.id.dict_allNull_sorry);
		adviceFrame = (LinearLayout) findViewById(R.id.dict_bothNull_advice);
		infsFrame = (LinearLayout) findViewById(R.id.dict_transformation);
		contentFrame = (LinearLayout) findViewById(R.id.dict_layoutFrame);
		locFrame = (LinearLayout) findViewById(R.id.dict_LocalLayout);
		webFrame = (LinearLayout) findViewById(R.id.dict_webPartFrame);

		wholeFrames = new ArrayList<LinearLayout>();
		contentFrames = new ArrayList<LinearLayout>();
		titleFrames = new ArrayList<RelativeLayout>();

		moreSenBtn = (Button) findViewById(R.id.dict_moreSenBtn);
		// Asks the download manager for further sentences, then records a batch click event named
		// moresent.
		moreSenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downMng.downLoadMoreSentences();

				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("T", InstrumentEvents.CIClick);
				dataMap.put("Client", InstrumentEvents.CurrentClient);
				dataMap.put("name", "moresent");
				dataMap.put("class", "App");
				mlogger.log(SendingType.Batch, dataMap,
						InstrumentEvents.GeneralEventName);
			}

		});

		// Builds the section lists in ID order and gives each title bar a fold toggle bound to its
		// own content frame and arrow.
		for (int i = 0; i < wFramesIDs.length; i++) {
			LinearLayout wholeLayout = (LinearLayout) findViewById(wFramesIDs[i]);

			LinearLayout contentLayout = (LinearLayout) findViewById(cFramesIDs[i]);
			RelativeLayout titleLayout = (RelativeLayout) findViewById(tFramesIDs[i]);

			ImageView arrawImg = (ImageView) findViewById(arrawIDs[i]);
			// Only the sentence section passes moreSenBtn, so folding that section also hides the
			// more-sentences button and unfolding shows it again.
			if (i == 7) {
				titleLayout.setOnClickListener(new TitleOnClickListener(
						contentLayout, arrawImg, moreSenBtn, i));
			} else
				titleLayout.setOnClickListener(new TitleOnClickListener(
						contentLayout, arrawImg, null, i));

			wholeFrames.add(wholeLayout);
			contentFrames.add(contentLayout);
			titleFrames.add(titleLayout);
		}

		wordTv = (TextView) findViewById(R.id.dict_wordText);
		proTv = (TextView) findViewById(R.id.dict_pronText);
		proTv.setTypeface(MainActivity.value.tf);
		infsTv = (TextView) findViewById(R.id.dict_infsTextView);
		audioBtn = (Button) findViewById(R.id.dict_proButton);
		bingSearchBtn = (Button) findViewById(R.id.dict_bingSearchBtn);
		// Logs the click first, then either warns that there is no network or opens an external
		// Bing search for the current word.
		bingSearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("T", InstrumentEvents.CIClick);
				dataMap.put("Client", InstrumentEvents.CurrentClient);
				dataMap.put("name", "searchingbing");
				dataMap.put("class", "App");
				mlogger.log(SendingType.Batch, dataMap,
						InstrumentEvents.GeneralEventName);

				// The warning text comes from UIString.uiStrs, a table indexed first by the
				// language setting and then by the string index.
				if (DictUtil.getNetworkType(DictActivity.this) == Const.Web_State.NO_NET) {
					int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
					String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
					Toast.makeText(getApplicationContext(), temp,
							Toast.LENGTH_LONG).show();
				} else {
					// Uri.encode escapes the word so spaces and Chinese characters survive as a
					// query parameter; the VIEW intent lets the system pick a browser.
					Uri uri = Uri
							.parse("http://m.cn.bing.com/search?mkt=zh-CN&form=BDBNAD&q="
									+ Uri.encode(curSearchWord));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}

		});
		connectWebBtn = (Button) findViewById(R.id.dict_connectWebBtn);
		// Manual online lookup used when the network setting did not search automatically; it does
		// nothing while curSearchWord is null or empty.
		connectWebBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curSearchWord != null && !curSearchWord.equals("")) {

					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("T", InstrumentEvents.CIClick);
					dataMap.put("Client", InstrumentEvents.CurrentClient);
					dataMap.put("name", "searchOnline");
					dataMap.put("class", "App");
					mlogger.log(SendingType.Batch, dataMap,
							InstrumentEvents.GeneralEventName);

					// The button disappears only when the download manager reports that the search
					// was started; on false it stays so the user can retry.
					if (downMng.search(curSearchWord))
						connectWebBtn.setVisibility(View.GONE);
				}
			}

		});
		foldImg = MainActivity.value.r.getDrawable(R.drawable.fold);
		unfoldImg = MainActivity.value.r.getDrawable(R.drawable.unfold);

		titleAntTv = (TextView) findViewById(R.id.dict_title_ant);
		titleChiEngTv = (TextView) findViewById(R.id.dict_title_chiEng);
		titleEngChiTv = (TextView) findViewById(R.id.dict_title_engCHi);
		titleEngEngTv = (TextView) findViewById(R.id.dict_title_engEng);
		titlePhraTv = (TextView) findViewById(R.id.dict_title_phra);
		titleSentTv = (TextView) findViewById(R.id.dict_title_sent);
		titleSynTv = (TextView) findViewById(R.id.dict_title_syn);
		titleWebExpTv = (TextView) findViewById(R.id.dict_title_webExp);
		infsTitle = (TextView) findViewById(R.id.dict_infsTitle);

		catheInf = (TextView) findViewById(R.id.dict_catheInf);

		doYouMeanTv = (TextView) findViewById(R.id.dict_doYouMeanTv);

		machineTitleTv = (TextView) findViewById(R.id.dict_machineTv);

		downLoadingTv = (TextView) findViewById(R.id.dict_downloadingTv);
		// Raising the flag here makes the first onResume run refreshUiText and fill every
		// localized label.
		SettingUtil.resultRefresh = true;
	}

	private TextView doYouMeanTv;

	/**
	 * Index 7 of wholeFrames is the sentence section; search hides it and refreshSents shows it
	 * again when sentences arrive.
	 */
	private void hideSentWholeFrame() {
		wholeFrames.get(7).setVisibility(View.GONE);
	}

	private void showSentWholeFrame() {
		wholeFrames.get(7).setVisibility(View.VISIBLE);
	}

	// 大方向分支
	@SuppressWarnings("deprecation")
	public void search(String words) {

		// Every lookup starts by hiding all fallback frames, the Bing button and the loading
		// indicator, so leftovers from the previous word never show beside new results.
		bothNullFrame.setVisibility(View.GONE);
		allNullFrame.setVisibility(View.GONE);
		machFrame.setVisibility(View.GONE);
		bingSearchBtn.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.dict_loadingProgress))
				.setVisibility(View.GONE);

		hideSentWholeFrame();
		// Stops any pronunciation still playing for the previous word.
		DictUtil.stopAudio();

		curSearchWord = words;

		// Decided from the raw input before any redirect, since it picks which sections can appear
		// for this lookup.
		isChi = DictUtil.containsChinese(words);
		Log.e("isChi", String.valueOf(isChi));
		Log.e("isChi", String.valueOf(words));

		scrollView.smoothScrollTo(0, 0);

		// refreshLoc returns true only for a local redirect entry, after replacing curSearchWord
		// with the target word; search then restarts on that word. Example: a query whose local
		// entry has type 5 and main word "go" re-runs search("go"), and the skipTime flag set
		// during the first pass keeps the redirect notice visible on the second.
		if (refreshLoc(words)) {
			search(curSearchWord);
		} else {
			webFrame.setVisibility(View.GONE);
			// A cache hit is rendered directly: lexicon, then sentences as a fresh list, and the
			// download manager's offset and keyword are reset to this word so a later
			// more-sentences request pages from the start.
			if (DataCache.isInCache(words)) {
				ResultSet result = DataCache.getCacheValue(words);

				refreshLex(result.getLexicon());
				refreshSents(result.getSentences(), false);
				connectWebBtn.setVisibility(View.GONE);
				downMng.refreshOffset();
				downMng.setKeyWord(words);
			} else {
				// With no cache entry the network setting decides: WIFI searches only while
				// connected by Wi-Fi, AUTO always searches, NONE never does. Where no search
				// starts, the Bing and retry buttons are shown instead; any other setting value
				// leaves the screen with only the local part.
				switch (SettingUtil.getSettingValue(Const.Setting_Value_Index.NET)) {
				case Const.Web_Choice.WIFI:
					if (DictUtil.getNetworkType(this) == Const.Web_State.WIFI) {
						downMng.search(words);

						connectWebBtn.setVisibility(View.GONE);
					} else {
						bingSearchBtn.setVisibility(View.VISIBLE);
						connectWebBtn.setVisibility(View.VISIBLE);
					}
					break;
				case Const.Web_Choice.AUTO:
					connectWebBtn.setVisibility(View.GONE);
					downMng.search(words);
					break;
				case Const.Web_Choice.NONE:
					connectWebBtn.setVisibility(View.VISIBLE);
					bingSearchBtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

	}

	/**
	 * Renders the local dictionary entry for words and returns whether search must restart on a
	 * redirect target. It also hides the pronunciation button, which only refreshProBtn shows
	 * again once web data arrives.
	 */
	public boolean refreshLoc(String words) {
		boolean needSearch = false;
		audioBtn.setVisibility(View.GONE);
		// The redirect notice stays visible for exactly one call after a redirect; any other call
		// hides it.
		if (skipTime) {
			skipReminderFrame.setVisibility(View.VISIBLE);
			skipTime = false;
		} else {
			skipReminderFrame.setVisibility(View.GONE);
		}

		// Absent words get an explanatory message only when no online search will follow, using
		// the same network tests as search(); otherwise the local frame is simply hidden to make
		// room for web results.
		if (!LocalDictionary.engMap.containsKey(words)) {
			// 本地没有的信息
			wordTv.setVisibility(View.GONE);
			infsFrame.setVisibility(View.GONE);
			proTv.setVisibility(View.GONE);

			if (SettingUtil.getSettingValue(Const.Setting_Value_Index.NET) == Const.Web_Choice.WIFI
					&& DictUtil.getNetworkType(this) == Const.Web_State.WIFI) {
				locFrame.setVisibility(View.GONE);
			} else if (SettingUtil.getSettingValue(Const.Setting_Value_Index.NET) == Const.Web_Choice.AUTO
					&& DictUtil.getNetworkType(this) != Const.Web_State.NO_NET) {
				locFrame.setVisibility(View.GONE);
			} else {
				// Message is built as No_Local_Def_1 + word + No_Local_Def_2 from the language row
				// of UIString.uiStrs.
				locFrame.removeAllViews();
				locFrame.setVisibility(View.VISIBLE);
				isInLocal = false;

				TextView infTv = new TextView(this);
				int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
				String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Local_Def_1];
				temp += words;
				temp += UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Local_Def_2];
				infTv.setText(temp);
				infTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MainActivity.value.getContentSize());
				locFrame.addView(infTv);
			}
		} else {
			// 本地有的词条信息
			isInLocal = true;
			// The raw entry string is parsed by LocParser; its type chooses between rendering (any
			// type but 5) and redirecting (type 5).
			String locSrc = LocalDictionary.engMap.get(words);
			final LOC loc = LocParser.getLoc(locSrc);

			if (loc.getType() != 5) {

				// 是相似词
				if (loc.getType() == 3 || loc.getType() == 4) {
					// Types 3 and 4 still render this entry but add a tappable notice that
					// searches the main word LocParser extracts from the entry.
					skipReminderTv.setText(LocParser.getInformation(loc));
					skipReminderFrame.setVisibility(View.VISIBLE);
					skipReminderFrame.setClickable(true);
					skipReminderFrame
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String word = LocParser.getMainWord(loc);

									search(word);
								}
							});
				}

				wordTv.setText(loc.getWord());
				wordTv.setVisibility(View.VISIBLE);
				// An empty pronunciation hides the field instead of showing an empty bracket; a
				// present one is shown as US:[...] with a trailing space.
				if (!loc.getPro().equals("")) {
					proTv.setVisibility(View.VISIBLE);
					proTv.setText("US:[" + loc.getPro() + "] ");
				} else {
					proTv.setVisibility(View.GONE);
				}
				locFrame.removeAllViews();
				locFrame.setVisibility(View.VISIBLE);
				locFrame.setOrientation(LinearLayout.VERTICAL);

				// getSens() is a flat list alternating labels and explanations: even positions are
				// labels, odd ones their text, so it must hold an even count for get(i + 1) to
				// stay in range. This first pass measures only the labels to find the widest one,
				// so every row can use one column width.
				TextView posTv = new TextView(this);
				posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MainActivity.value.getPosSize());
				TextPaint paint = posTv.getPaint();
				float posTvWidth = 0;
				int i = 0;
				for (i = 0; i < loc.getSens().size(); i += 2) {
					float temp = paint.measureText(loc.getSens().get(i));
					if (posTvWidth < temp)
						posTvWidth = temp;
				}

				posTvWidth += expWidth;

				// Example: ["n.", "a dog", "v.", "to follow"] gives two rows, each label column
				// set to the wider of the two measured labels plus 10 px.
				for (i = 0; i < loc.getSens().size(); i += 2) {
					LinearLayout itemFrame = (LinearLayout) MainActivity.value.mInflater
							.inflate(R.layout.exp_loc_item, null);
					TextView posTv1 = (TextView) itemFrame
							.findViewById(R.id.exp_loc_pos);
					TextView expTv = (TextView) itemFrame
							.findViewById(R.id.exp_loc_content);

					posTv1.setWidth((int) posTvWidth);

					posTv1.setText(loc.getSens().get(i));
					posTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getPosSize());

					expTv.setText(loc.getSens().get(i + 1));
					expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());

					locFrame.addView(itemFrame);
				}

				// Inflections from the local entry are shown now; replaceLocPartly replaces them
				// later if web data arrives.
				refreshInfs(loc.getInfs());

			} else {

				// Type 5 entries are not drawn: the main word becomes the current word and the
				// notice text is prepared but made not clickable, since the restarted search
				// already goes there.
				curSearchWord = LocParser.getMainWord(loc);
				skipReminderTv.setText(LocParser.getInformation(loc));
				skipReminderFrame.setClickable(false);
				skipTime = true;
				needSearch = true;
			}
		}

		return needSearch;

	}

	// 显示去重后的变形词，不含当前查询词
	private void refreshInfs(ArrayList<String> infsList) {

		// Keeps the inflections in input order, dropping any that equal the current word ignoring
		// case, and any that exactly equal an earlier entry. Example with curSearchWord "run":
		// ["runs", "Run", "ran", "runs"] keeps "runs" and "ran"; "Run" matches the current word
		// and the last "runs" repeats position 0.
		ArrayList<String> newInfsList = new ArrayList<String>();

		for (int i = 0; i < infsList.size(); i++) {
			boolean isSame = false;
			if (infsList.get(i).equalsIgnoreCase(curSearchWord))
				continue;
			else {
				for (int j = i - 1; j >= 0; j--) {
					// The duplicate test looks back over the original list, including entries
					// skipped above, and is case-sensitive.
					if (infsList.get(j).equals(infsList.get(i))) {
						isSame = true;
						break;
					}
				}
				if (isSame)
					continue;
				else
					newInfsList.add(infsList.get(i));
			}
		}

		// With nothing left the whole inflection block is hidden rather than shown with an empty
		// line.
		if (newInfsList.size() != 0) {
			infsFrame.setVisibility(View.VISIBLE);
			infsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.value.getContentSize());
			infsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					MainActivity.value.getContentSize());

			// LinkMovementMethod is what lets the ClickableSpans below receive taps; without it
			// the words would render but not respond.
			infsTv.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			for (int i = 0; i < newInfsList.size(); i++) {
				String item = newInfsList.get(i);
				SpannableString ss = new SpannableString(item);
				// Each inflection is one span over its own text; passing true makes a tap start a
				// new search for that form, and two spaces separate the forms.
				ss.setSpan(new WordClickable(item, MainActivity.value.Color_click_link,
						true), 0, item.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss);
				ssb.append("  ");
			}
			infsTv.setText(ssb);
		} else {
			infsFrame.setVisibility(View.GONE);
		}
	}

	// 刷新词典结构
	public void refreshLex(LEX lex) {
		// A null lexicon leaves every section as it was and only shows the Bing button. Otherwise
		// sections 0 through 6 are rebuilt in the index order of the frame arrays, then the word
		// header is replaced with web data.
		bingSearchBtn.setVisibility(View.VISIBLE);
		if (lex != null) {
			refreshEngChi(lex, contentFrames.get(0));
			refreshEngEng(lex, contentFrames.get(1));
			refreshChieng(lex, contentFrames.get(2));
			refreshWebExp(lex, contentFrames.get(3));
			refreshPhra(lex, contentFrames.get(4));
			refreshSyn(lex, contentFrames.get(5));
			refreshAnti(lex, contentFrames.get(6));
			webFrame.setVisibility(View.VISIBLE);
			refreshProBtn(lex);
			replaceLocPartly(lex);
		}
	}

	// 刷新网络发音按钮
	public void refreshProBtn(LEX lex) {
		// Chinese queries never get the audio button. Otherwise the lexicon's signature decides:
		// null or empty hides it, any other value builds an mp3 path on a remote media host from
		// the signature.
		if (!isChi) {
			String sig = lex.getSignature();
			if (sig == null || sig.equalsIgnoreCase("")) {
				audioBtn.setVisibility(View.GONE);
			} else {
				Log.e("AudioBtn Sig", sig);
				audioBtn.setVisibility(View.VISIBLE);
				final String audioPath = "http://media.engkoo.com:8129/en-us/"
						+ sig + ".mp3";

				// The listener is replaced on every refresh, so the button always plays the audio
				// of the latest word; DictUtil.playAudio gets the loading frame to show while the
				// audio loads.
				audioBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("T", InstrumentEvents.CIClick);
						dataMap.put("Client", InstrumentEvents.CurrentClient);
						dataMap.put("name", "headwordtts");
						dataMap.put("class", "App");
						mlogger.log(SendingType.Batch, dataMap,
								InstrumentEvents.GeneralEventName);

						DictUtil.playAudio(DictActivity.this, audioPath,
								audioLoadingFrame);
					}

				});

			}
		}
	}

	/**
	 * Overwrites the locally rendered header with web data: pronunciation, headword and a fresh
	 * inflection list, which refreshInfs may hide again when it ends up empty.
	 */
	public void replaceLocPartly(LEX lex) {
		refreshPro(lex);
		wordTv.setVisibility(View.VISIBLE);
		wordTv.setText(lex.getWord());
		infsFrame.setVisibility(View.VISIBLE);
		refreshInfs(lex.getInflections());
		// A local definition stays on screen alongside web results; the placeholder message for
		// words not in the local table is hidden.
		if (!isInLocal) {
			locFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @param sents
	 * @param isAppend
	 *            is the content appended to the existing frame or not
	 */
	public void refreshSents(ArrayList<SENT_P> sents, boolean isAppend) {

		// A fresh, empty list hides the sentence section; an append of an empty list keeps it
		// shown with its existing sentences.
		showSentWholeFrame();
		if (!isAppend && sents.size() == 0) {
			wholeFrames.get(7).setVisibility(View.GONE);
		} else {
			wholeFrames.get(7).setVisibility(View.VISIBLE);
			// The more-sentences button appears only when this batch has at least 3 sentences and
			// the section is unfolded. Example: a batch of 2 hides it even if older sentences are
			// on screen.
			if (sents.size() < 3
					|| contentFrames.get(7).getVisibility() == View.GONE) {
				moreSenBtn.setVisibility(View.GONE);
			} else {
				moreSenBtn.setVisibility(View.VISIBLE);
			}

			// A fresh list clears the frame and restarts numbering; appending keeps both, so
			// numbering continues from senNumOffset.
			if (!isAppend) {
				contentFrames.get(7).removeAllViews();
				senNumOffset = 0;// initialize
			}
			// SentenceManager builds the sentence views, starting its numbering at senNumOffset.
			SentenceManager senMng = new SentenceManager(sents, this,
					contentFrames.get(7), senNumOffset, isChi);
			// Tapping a word inside a sentence only copies it into the top bar's edit field; it
			// does not start a search.
			senMng.onWordClickedCallback = new SentenceManager.OnWordClickedCallback() {
				@Override
				public void OnWordClicked(String word) {
					TopBar.setEditText(word);
				}
			};
			ArrayList<View> views = senMng.getItemsView();

			// The offset grows by one per added view, so the next appended batch continues where
			// this one ended.
			for (View item : views) {
				contentFrames.get(7).addView(item);
				senNumOffset++;
			}
		}

	}

	// 英汉模块
	private void refreshEngChi(LEX lex, LinearLayout ll) {
		// Shows the section only for non-Chinese queries with at least one sense group whose
		// part-of-speech is not "web"; web senses belong to the web-definition section.
		ll.removeAllViews();

		boolean hasCross = false;
		for (SENS sens : lex.getCrossSenses()) {
			if (!sens.getPos().equalsIgnoreCase("web"))
				hasCross = true;
		}

		// 中文不刷新
		if (!isChi && hasCross) {
			wholeFrames.get(0).setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getCrossSenses(), ll, false);
		} else {
			wholeFrames.get(0).setVisibility(View.GONE);
		}
	}

	// 英英模块
	private void refreshEngEng(LEX lex, LinearLayout ll) {
		ll.removeAllViews();

		// English definitions come from the home senses and are rendered with clickable words
		// (isEngEng true); hidden for Chinese queries or when there are none.
		boolean hasHome = false;
		if (lex.getHomeSenses().size() > 0)
			hasHome = true;

		if (!isChi && hasHome) {
			wholeFrames.get(1).setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getHomeSenses(), ll, true);
		} else {
			wholeFrames.get(1).setVisibility(View.GONE);
		}
	}

	// 汉英模块
	private void refreshChieng(LEX lex, LinearLayout ll) {
		// Mirror of refreshEngChi for Chinese queries. Visibility depends on the query language,
		// but the content is rebuilt either way, so an unfolded hidden frame still holds current
		// data.
		ll.removeAllViews();

		boolean hasCross = false;
		for (SENS sens : lex.getCrossSenses()) {
			if (!sens.getPos().equalsIgnoreCase("web"))
				hasCross = true;
		}

		if (isChi && hasCross) {
			wholeFrames.get(2).setVisibility(View.VISIBLE);
		} else {
			wholeFrames.get(2).setVisibility(View.GONE);
		}

		refreshCrossHelp(lex.getCrossSenses(), ll, false);
	}

	// 网络释义模块
	private void refreshWebExp(LEX lex, LinearLayout ll) {
		ll.removeAllViews();

		boolean hasWeb = false;
		SENS webSens = null;

		// If more than one group is labelled "web", the last one in the list is the one shown.
		for (SENS sens : lex.getCrossSenses()) {
			if (sens.getPos().equalsIgnoreCase("web")) {
				webSens = sens;
				hasWeb = true;
			}
		}

		if (hasWeb) {
			wholeFrames.get(3).setVisibility(View.VISIBLE);
			// 只显示前三条

			int count = 0;

			// Only the first three web senses are listed, numbered 1 to 3; the loop stops at the
			// fourth.
			for (SEN sen : webSens.getSenses()) {
				if (++count <= 3) {
					LinearLayout webExpFrame = (LinearLayout) MainActivity.value.mInflater
							.inflate(R.layout.web_web_item, null);
					webExpFrame.setLayoutParams(MainActivity.value.item_paddingBottom);
					TextView numTv = (TextView) webExpFrame
							.findViewById(R.id.web_web_numTextView);
					TextView expTv = (TextView) webExpFrame
							.findViewById(R.id.web_web_expTextView);
					TextView urlTv = (TextView) webExpFrame
							.findViewById(R.id.web_web_urlTextView);

					// 序号
					numTv.setText(count + " ");
					numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());

					// 网络释义
					expTv.setText(sen.getDefinition());
					expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());

					// 网络释义链接
					urlTv.setText(DictUtil.cutUrl(sen.getUrl()));
					urlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getUrlSize());
					ll.addView(webExpFrame);
				} else {
					break;
				}
			}
		} else {
			wholeFrames.get(3).setVisibility(View.GONE);
		}
	}

	// 短语
	private void refreshPhra(LEX lex, LinearLayout ll) {
		ll.removeAllViews();

		TextView phraTv = new TextView(this);
		phraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

		TextPaint paint = phraTv.getPaint();

		// No collocation groups hides the section; otherwise each group gets a spacer line, a bold
		// relation label sized to its text, and a line of clickable phrases.
		if (lex.getLexCollocations().size() == 0) {
			wholeFrames.get(4).setVisibility(View.GONE);
		} else {
			wholeFrames.get(4).setVisibility(View.VISIBLE);

			for (COLLS colls : lex.getLexCollocations()) {
				// 短语间距
				TextView spaceLine = new TextView(this);
				spaceLine.setText("");
				spaceLine.setTextSize(10);
				ll.addView(spaceLine);
				// 词性标签
				String relStr = colls.getRelation();

				TextView relTv = new TextView(this);// relation

				relTv.setBackgroundColor(MainActivity.value.Color_back0);
				relTv.setTextColor(MainActivity.value.Color_back3);
				relTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());

				TextPaint paint1 = relTv.getPaint();
				paint1.setFakeBoldText(true);

				// The label is exactly as wide as its bold text plus expWidth, so labels differ in
				// width from group to group.
				relTv.setWidth((int) paint1.measureText(relStr)+expWidth);

				relTv.setText(relStr);
				relTv.setGravity(Gravity.CENTER);
				relTv.setLayoutParams(MainActivity.value.wrap_wrap);
				ll.addView(relTv);

				// 短语内容
				TextView conTv = new TextView(this);
				conTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MainActivity.value.getContentSize());
				conTv.setTextColor(MainActivity.value.Color_click_link);

				// Up to five phrases per group, each built as term1 + space + term2 and each
				// starting a new search when tapped.
				conTv.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				int count = 0;
				for (LC lc : colls.getLexCollocations()) {

					if (++count > 5)
						break;
					String temp = lc.getTerm1() + " " + lc.getTerm2();

					SpannableString ss = new SpannableString(temp);
					ss.setSpan(new WordClickable(temp, MainActivity.value.Color_click_link,
							true), 0, temp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// A separator follows a phrase only while more phrases remain and fewer than
					// five have been written. Example: 3 phrases give "a;  b;  c"; 8 phrases give
					// five with separators after the first four, and the loop exits at the sixth.
					ssb.append(ss);

					// 加上分隔符
					if (count < colls.getLexCollocations().size()
							&& count < 5)
						ssb.append(";  ");
				}

				conTv.setText(ssb);
				ll.addView(conTv);
			}
		}
	}

	private void refreshSyn(LEX lex, LinearLayout ll) {
		ll.removeAllViews();

		boolean hasSyn = false;

		// The section shows only if some thesaurus group has synonyms; groups without synonyms are
		// skipped in the drawing loop.
		for (THES thes : lex.getThesaurus()) {
			if (thes.getSyns().size() > 0)
				hasSyn = true;
		}
		if (!hasSyn) {
			wholeFrames.get(5).setVisibility(View.GONE);
		} else {
			wholeFrames.get(5).setVisibility(View.VISIBLE);
			for (THES thes : lex.getThesaurus()) {
				if (thes.getSyns().size() == 0)
					continue;
				else {

					// 词性间距
					TextView spaceLine = new TextView(this);
					spaceLine.setText("");
					spaceLine.setTextSize(16);
					ll.addView(spaceLine);

					// 同义词集合
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					// 词性标签

					String posStr = thes.getPos();

					TextView posTv = new TextView(this);// part of speech

					posTv.setLayoutParams(MainActivity.value.item_paddingBottom);
					posTv.setLayoutParams(MainActivity.value.wrap_wrap);
					posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getPosSize());
					posTv.setBackgroundColor(MainActivity.value.Color_back0);

					posTv.setGravity(Gravity.CENTER);
					posTv.setTextColor(MainActivity.value.Color_back3);

					TextPaint paint = posTv.getPaint();
					paint.setFakeBoldText(true);
					// Width is the bold label text plus expWidth; the second setLayoutParams call
					// replaces the first, so wrap_wrap is what applies.
					float width = paint.measureText(posStr)+expWidth;
					posTv.setWidth((int) width);

					posTv.setText(posStr);

					ll.addView(posTv);

					int count = 0;
					for (String item : thes.getSyns()) {

						// At most ten synonyms per group; the separator follows the same rule as
						// in refreshPhra, with 10 as the limit and " ; " as the separator.
						if (++count > 10)
							break;
						SpannableString ss = new SpannableString(item);
						ss.setSpan(new WordClickable(item,
								MainActivity.value.Color_click_link, true), 0, item.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(ss);
						if (count < thes.getSyns().size() && count < 10)
							ssb.append(" ; ");
					}

					// 内容
					TextView wordsTv = new TextView(this);
					wordsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());
					wordsTv.setMovementMethod(LinkMovementMethod.getInstance());
					wordsTv.setTextColor(MainActivity.value.Color_click_link);

					wordsTv.setText(ssb);
					ll.addView(wordsTv);
				}
			}
		}
	}

	private void refreshAnti(LEX lex, LinearLayout ll) {
		ll.removeAllViews();

		boolean hasAnti = false;

		// Same construction as refreshSyn, reading the antonym lists of the same thesaurus groups
		// and filling section 6.
		for (THES thes : lex.getThesaurus()) {
			if (thes.getAnts().size() > 0)
				hasAnti = true;
		}
		if (!hasAnti) {
			wholeFrames.get(6).setVisibility(View.GONE);
		} else {
			wholeFrames.get(6).setVisibility(View.VISIBLE);
			for (THES thes : lex.getThesaurus()) {
				if (thes.getAnts().size() == 0)
					continue;
				else {

					// 词性间距
					TextView spaceLine = new TextView(this);
					spaceLine.setText("");
					spaceLine.setTextSize(16);
					ll.addView(spaceLine);

					// 反义词集合
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					// 词性标签

					String posStr = thes.getPos();

					TextView posTv = new TextView(this);// part of speech

					posTv.setLayoutParams(MainActivity.value.item_paddingBottom);
					posTv.setLayoutParams(MainActivity.value.wrap_wrap);
					posTv.setTextColor(MainActivity.value.Color_back3);
					posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getPosSize());
					posTv.setBackgroundColor(MainActivity.value.Color_back0);
					posTv.setGravity(Gravity.CENTER);

					TextPaint paint = posTv.getPaint();
					paint.setFakeBoldText(true);

					float width = paint.measureText(posStr)+expWidth;
					posTv.setWidth((int) width);

					posTv.setText(posStr);

					ll.addView(posTv);

					int count = 0;
					// Up to ten clickable antonyms per group, separated by " ; " except after the
					// last one shown.
					for (String item : thes.getAnts()) {

						if (++count > 10)
							break;
						SpannableString ss = new SpannableString(item);
						ss.setSpan(new WordClickable(item,
								MainActivity.value.Color_click_link, true), 0, item.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(ss);
						if (count < thes.getAnts().size() && count < 10)
							ssb.append(" ; ");
					}

					// 内容
					TextView wordsTv = new TextView(this);
					wordsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());
					wordsTv.setMovementMethod(LinkMovementMethod.getInstance());
					wordsTv.setTextColor(MainActivity.value.Color_click_link);

					wordsTv.setText(ssb);
					ll.addView(wordsTv);
				}
			}
		}
	}

	// 示例句子
	private void refreshSent(LEX lex, LinearLayout ll) {

	}

	/**
	 * Shows every pronunciation as category:[value] when the first one has a category; a null
	 * category there hides the line. A null or empty list leaves the line as refreshLoc left it.
	 */
	private void refreshPro(LEX lex) {
		if (lex.getPronunciations() != null
				&& lex.getPronunciations().size() != 0) {
			String flag = lex.getPronunciations().get(0).getCategory();
			if (flag != null) {
				proTv.setVisibility(View.VISIBLE);
				String proStr = "";
				for (PRON pron : lex.getPronunciations()) {
					proStr += pron.getCategory() + ":[" + pron.getValue()
							+ "]  ";
				}
				proTv.setText(proStr);
			} else {
				proTv.setVisibility(View.GONE);
			}
		}
	}

	// 中英和英英的释义
	@SuppressWarnings("deprecation")
	private void refreshCrossHelp(ArrayList<SENS> sensList, LinearLayout ll,
			boolean isEngEng) {

		// An unattached TextView supplies a paint at the label text size so labels can be measured
		// before any row exists.
		TextView tempView = new TextView(this);
		tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());

		float posTvWidth = 0;
		TextPaint paint = tempView.getPaint();
		for (SENS sens : sensList) {
			if (!sens.getPos().equalsIgnoreCase("web")) {
				String str = sens.getPos();
				float temp = paint.measureText(str);
				if (posTvWidth < temp)
					posTvWidth = temp;
			}
		}

		// All rows in one call share the widest non-web label width plus expWidth, which lines up
		// the definitions in a column.
		posTvWidth = posTvWidth + expWidth;

		// Each non-web group becomes one inflated row: label on the left, up to ten numbered
		// definitions stacked in its frame.
		for (SENS sens : sensList) {
			if (!sens.getPos().equalsIgnoreCase("web")) {
				LinearLayout posFrame = (LinearLayout) MainActivity.value.mInflater.inflate(
						R.layout.exp_web_item, null);
				posFrame.setLayoutParams(MainActivity.value.item_paddingBottom);

				TextView posTv = (TextView) posFrame
						.findViewById(R.id.exp_web_pos);
				posTv.setWidth((int) posTvWidth);

				posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
				posTv.setText(sens.getPos());

				LinearLayout expFrame = (LinearLayout) posFrame
						.findViewById(R.id.exp_web_frame);

				int count = 0;
				for (SEN sen : sens.getSenses()) {
					if (++count > 10)
						break;
					LinearLayout expItemLayout = new LinearLayout(this);
					expItemLayout.setOrientation(LinearLayout.HORIZONTAL);

					TextView numTv = new TextView(this);
					numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());
					numTv.setText(count + " ");
					expItemLayout.addView(numTv);
					TextView expTv = new TextView(this);
					expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							MainActivity.value.getContentSize());
					expTv.setTextColor(MainActivity.value.Color_definition);

					// English-English definitions are split on single spaces and each piece
					// becomes its own span; false means a tap only fills the top bar and starts no
					// search.
					if (isEngEng) {

						expTv.setMovementMethod(LinkMovementMethod.getInstance());
						SpannableStringBuilder ssb = new SpannableStringBuilder();

						String src = sen.getDefinition();
						String[] strs = src.split(" ");

						for (String word : strs) {
							// '0' marks that no trailing character was removed. A non-letter last
							// character is taken off the span and appended as plain text. Example:
							// "large dog." gives spans "large" and "dog", then "." and a space.
							char sig = '0';

							// 末尾的非字母符号不参与点击
							if (word.length() > 0
									&& !DictUtil.isLetter(word.charAt(word
											.length() - 1))) {
								sig = word.charAt(word.length() - 1);
								word = word.substring(0, word.length() - 1);
							}

							SpannableString ss = new SpannableString(word);
							ss.setSpan(new WordClickable(word,
									MainActivity.value.Color_definition, false), 0,
									word.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(ss);
							if (sig != '0') {
								ssb.append(sig);
							}
							ssb.append(" ");
						}
						expTv.setText(ssb);
					} else {
						expTv.setText(sen.getDefinition());
					}

					expItemLayout.addView(expTv);
					expFrame.addView(expItemLayout);
				}
				ll.addView(posFrame);
			}
		}
	}

	/**
	 * Used when neither dictionary produced an entry but suggestions exist: hides the word block,
	 * shows the not-found message built as No_Web_Def_1 + word + No_Web_Def_2, and lists each
	 * suggestion as a tappable word that starts a new search.
	 */
	public void refreshBothNull(ArrayList<SUGG> suggs) {

		hideLEX();
		bingSearchBtn.setVisibility(View.VISIBLE);
		bothNullFrame.setVisibility(View.VISIBLE);
		bingSearchBtn.setVisibility(View.VISIBLE);
		allNullFrame.setVisibility(View.GONE);
		machFrame.setVisibility(View.GONE);

		int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);

		String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_1];
		temp += curSearchWord;
		temp += UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_2];
		bothNullTv.setText(temp);

		// Cleared first so suggestions from an earlier word never stack up.
		adviceFrame.removeAllViews();

		for (SUGG sugg : suggs) {
			String suggStr = sugg.getWord();
			TextView suggTv = new TextView(this);

			suggTv.setMovementMethod(LinkMovementMethod.getInstance());
			suggTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
			SpannableString ss = new SpannableString(suggStr);
			ss.setSpan(new WordClickable(suggStr, MainActivity.value.Color_click_link, true),
					0, suggStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			suggTv.setText(ss);
			adviceFrame.addView(suggTv);
		}
	}

	/**
	 * Same not-found message as refreshBothNull but in its own frame and with no suggestions
	 * listed.
	 */
	public void refreshAllNull() {
		hideLEX();
		bingSearchBtn.setVisibility(View.VISIBLE);
		bothNullFrame.setVisibility(View.GONE);
		bingSearchBtn.setVisibility(View.VISIBLE);
		allNullFrame.setVisibility(View.VISIBLE);
		machFrame.setVisibility(View.GONE);

		int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
		String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_1];
		temp += curSearchWord;
		temp += UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_2];
		allNullTv.setText(temp);
	}

	/**
	 * Shows a machine translation in place of dictionary content, pairing the current word with
	 * the translated text.
	 */
	public void refreshMachine(String transStr) {
		hideLEX();
		bothNullFrame.setVisibility(View.GONE);
		allNullFrame.setVisibility(View.GONE);

		machFrame.setVisibility(View.VISIBLE);
		bingSearchBtn.setVisibility(View.VISIBLE);
		machInputTv.setText(curSearchWord);
		machTransTv.setText(transStr);
	}

	// 显示词典结构
	private void showLEX() {
		wordTv.setVisibility(View.VISIBLE);
		proTv.setVisibility(View.VISIBLE);
		locFrame.setVisibility(View.VISIBLE);
		infsFrame.setVisibility(View.VISIBLE);
		webFrame.setVisibility(View.VISIBLE);
	}

	// 隐藏词典结构
	private void hideLEX() {
		// Hides the word, pronunciation, local, inflection and web blocks together; each fallback
		// view calls this so only its own frame is left.
		wordTv.setVisibility(View.GONE);
		proTv.setVisibility(View.GONE);
		locFrame.setVisibility(View.GONE);
		infsFrame.setVisibility(View.GONE);
		webFrame.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sends the parent to the home tab and top-bar home state instead of
		// closing this child activity; other keys go to the default handling.
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			((MainActivity) this.getParent()).topBar.changeTab("HomePage");
			((MainActivity) this.getParent()).topBar.toHomeState();

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Toggles the outer content frame as a whole, leaving the visibility of the frames inside it
	 * untouched.
	 */
	public void showLayout() {
		contentFrame.setVisibility(View.VISIBLE);
	}

	public void hideLayout() {
		contentFrame.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.activity_home, menu);
		// Item titles come from UIString so they follow the language setting; refreshUiText
		// updates them again once the items exist.
		settingMenuItem = menu.findItem(R.id.menu_settings);
		settingMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Settings));
		settingMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						((MainActivity) DictActivity.this.getParent())
								.changeTab("SettingPage");

						((MainActivity) DictActivity.this.getParent()).topBar
								.toSettingState();

						// Returning false lets the menu's normal processing continue after the tab
						// switch.
						return false;
					}
				});

		aboutMenuItem = menu.findItem(R.id.menu_about);
		aboutMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.About));
		aboutMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						((MainActivity) DictActivity.this.getParent())
								.changeTab("AboutPage");

						((MainActivity) DictActivity.this.getParent()).topBar
								.toAboutState();
						return false;
					}
				});

		exitMenuItem = menu.findItem(R.id.menu_exit);
		exitMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Quit));
		exitMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						((MainActivity) DictActivity.this.getParent()).finish();
						// Finishing the parent closes the whole tab host, including this activity.
						return false;
					}
				});

		return true;
	}

	@Override
	protected void onResume() {
		// Labels are refreshed on every resume so a language change made on the settings page
		// shows on return.
		super.onResume();
		refreshUiText();
	}

	private void refreshUiText() {
		// Runs only while SettingUtil.resultRefresh is set; the menu items are null until
		// onCreateOptionsMenu has run, hence the checks.
		if (SettingUtil.resultRefresh) {

			titleEngChiTv.setText(UIString.getUIString(UIString.StrIndex.En_Ch));
			titleAntTv.setText(UIString.getUIString(UIString.StrIndex.Anto));
			titleChiEngTv.setText(UIString.getUIString(UIString.StrIndex.Ch_En));
			titleEngEngTv.setText(UIString.getUIString(UIString.StrIndex.En_En));
			titlePhraTv.setText(UIString.getUIString(UIString.StrIndex.Phra));
			titleSentTv.setText(UIString.getUIString(UIString.StrIndex.Sample_Sen));
			titleSynTv.setText(UIString.getUIString(UIString.StrIndex.Syno));
			titleWebExpTv.setText(UIString.getUIString(UIString.StrIndex.Web_Def));
			catheInf.setText(UIString.getUIString(UIString.StrIndex.Buffer));
			infsTitle.setText(UIString.getUIString(UIString.StrIndex.Inflections));
			machineTitleTv.setText(UIString.getUIString(UIString.StrIndex.Machine_Trans));
			doYouMeanTv.setText(UIString.getUIString(UIString.StrIndex.Sugg));
			connectWebBtn.setText(UIString.getUIString(UIString.StrIndex.More_Def));
			downLoadingTv.setText(UIString.getUIString(UIString.StrIndex.Data_Loading));

			if (settingMenuItem != null) {
				settingMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Settings));
			}
			if (aboutMenuItem != null) {
				aboutMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.About));
			}
			if (exitMenuItem != null) {
				exitMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Quit));
			}
			// The Bing and more-sentences icons are images that carry text, so each language
			// setting has its own drawable.
			if (SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE) == Const.Language.CHINESE) {
				bingSearchBtn.setBackgroundResource(R.drawable.bing_search_icon);
				moreSenBtn.setBackgroundResource(R.drawable.more_sentences_icon);
			} else {
				bingSearchBtn.setBackgroundResource(R.drawable.bing_search_eng_icon);
				moreSenBtn.setBackgroundResource(R.drawable.more_sentences_eng_icon);
			}
			SettingUtil.resultRefresh = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 先关闭input中的输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any touch on the screen closes the keyboard and drops focus from the shared top-bar edit
		// field before normal touch handling.
		imm.hideSoftInputFromWindow(TopBar.editText.getWindowToken(), 0);
		TopBar.editText.clearFocus();

		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops audio and hides the loading indicator when the screen leaves the foreground, then
		// asks the logger to send batched events under its Wi-Fi sending condition.
		DictUtil.stopAudio();
		((LinearLayout) findViewById(R.id.dict_loadingProgress))
				.setVisibility(View.GONE);
		mlogger.SubmitPendingLogs(SendingCondition.WIFI);
	}

	/**
	 * Fold toggle for one section title: it flips the content frame between GONE and VISIBLE,
	 * swaps the arrow image, and carries the more-sentences button along for the sentence section.
	 */
	class TitleOnClickListener implements View.OnClickListener {
		private LinearLayout layout = null;
		private ImageView arrawImg = null;
		private Button moreSentence = null;
		/**
		 * Section position from the frame arrays; 0 and 1 also record their open state in
		 * ExtraSettingUtil.
		 */
		private int frameIndex = -1;

		public TitleOnClickListener(LinearLayout ll, ImageView img, Button btn,
				int index) {
			layout = ll;
			arrawImg = img;
			moreSentence = btn;
			frameIndex = index;

		}

		@Override
		public void onClick(View v) {

			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("T", InstrumentEvents.CIClick);
			dataMap.put("Client", InstrumentEvents.CurrentClient);
			dataMap.put("class", "App");

			// Only GONE and VISIBLE are handled; a frame in any other state is left alone apart
			// from the section entry below.
			if (layout.getVisibility() == View.GONE) {
				layout.setVisibility(View.VISIBLE);
				if (moreSentence != null)
					moreSentence.setVisibility(View.VISIBLE);
				arrawImg.setImageDrawable(unfoldImg);

				// 哪个没有折叠起来，哪个就是true
				if (frameIndex == 0) {
					ExtraSettingUtil.IsEnCnVisible = true;
				}
				if (frameIndex == 1) {
					ExtraSettingUtil.IsEnEnVisible = true;
				}
				dataMap.put("name", "unfold");

			} else if (layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
				if (moreSentence != null)
					moreSentence.setVisibility(View.GONE);
				arrawImg.setImageDrawable(foldImg);

				if (frameIndex == 0) {
					ExtraSettingUtil.IsEnCnVisible = false;
				}
				if (frameIndex == 1) {
					ExtraSettingUtil.IsEnEnVisible = false;
				}

				dataMap.put("name", "fold");
			}

			// The event attributes record fold or unfold and the section position as a string.
			dataMap.put("section", String.valueOf(frameIndex));
		}
	}

	/**
	 * A span for one clickable word: tapping copies the word into the top bar, and when isSkip is
	 * true also starts a search for it through the parent's top bar.
	 */
	class WordClickable extends ClickableSpan implements OnClickListener {

		private String word;
		private int colorInt;
		private boolean isSkip;

		public WordClickable(String text, int color, boolean skip) {
			word = text;
			colorInt = color;
			isSkip = skip;
		}

		@Override
		public void onClick(View widget) {
			TopBar.setEditText(word);

			// whether need start the query process or not.

			if (isSkip)
				((MainActivity) DictActivity.this.getParent()).topBar
						.searchByClick(word);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the word in its given colour without the default link underline, so clickable
			// text looks like ordinary text.
			ds.setColor(colorInt);
			ds.setUnderlineText(false);
		}
	}
}
