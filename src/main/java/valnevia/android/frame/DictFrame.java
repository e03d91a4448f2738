/*
 * Drives the dictionary result panel inside the parent fragment's result view: the constructor
 * finds and wires every widget once, and the other methods then fill those widgets as lookup
 * results arrive. A lookup enters through search. search first renders the local dictionary entry
 * through refreshLoc, then either replays a cached ResultSet or, depending on the network setting,
 * asks QuerySearchProxy to go online. The public refresh methods then render a full lexicon,
 * sample sentences, suggestions, a no-result message or a machine translation. The eight
 * collapsible sections are reached through Const.Col indexes into parallel lists of whole, content
 * and title views, and their fold state is saved on onPause and restored at construction. Fields
 * such as curSearchWord, isChi, isInLocal, skipTime and senNumOffset carry state from search into
 * the later refresh calls, so those calls assume search has already run for the same word.
 */
package valnevia.android.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.dataMng.DataCache;
import valnevia.android.dataMng.LocalDictionary;
import valnevia.android.dataMng.QuerySearchProxy;
import valnevia.android.dataMng.SentenceManager;
import valnevia.android.fragment.MainFragment;
import valnevia.android.parser.LocParser;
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
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import superapp.android.SaUtility;

public class DictFrame {
	/**
	 * Extra pixels added to every measured part-of-speech or relation label width, so the label
	 * box is a little wider than its text; for example, a label measuring 31 px is given width 41.
	 */
	private final int expWidth = 10;
	private InstrumentationLogger mlogger;
	/**
	 * Online query helper; search and the buttons use it to fetch results, load more sentences and
	 * reset its paging state when a cached result is replayed.
	 */
	private QuerySearchProxy downMng = null;
	private DataCache cache = null;
	public View mParentView;

	/**
	 * Word the panel currently shows. search sets it, and a type-5 local entry in refreshLoc may
	 * replace it with its main word. The word-list, search-engine and connect buttons read it when
	 * clicked, and the fallback panels put it in their messages.
	 */
	private String curSearchWord;
	private LinearLayout audioLoadingFrame;
	private TextView wordTv;
	private Button btnAddWord;

	private TextView proTv;
	private TextView infsTv;

	private LinearLayout locFrame;

	private TextView skipReminderTv = null;
	private LinearLayout skipReminderFrame = null;
	/**
	 * Set when refreshLoc meets a type-5 entry. The next refreshLoc call, made by the repeated
	 * search for the main word, keeps the reminder frame visible once and then clears the flag.
	 */
	private boolean skipTime = false;

	private TextView infsTitle;
	private TextView catheInf;

	private TextView machineTitleTv;
	private TextView doYouMeanTv;
	private TextView downLoadingTv;

	private LinearLayout machFrame;
	private TextView machInputTv;
	private TextView machTransTv;

	private LinearLayout bothNullFrame;
	private RelativeLayout allNullFrame;
	private TextView bothNullTv;
	private TextView allNullTv;
	private LinearLayout adviceFrame;
	private ScrollView scrollView = null;
	private LinearLayout contentFrame = null;

	private LinearLayout webFrame = null;
	private LinearLayout noteLayout = null;
	private Button moreSenBtn = null;
	private Button connectWebBtn = null;
	private Button bingSearchBtn = null;
	private Button audioBtn = null;
	/**
	 * Number of sample-sentence views now in the sentence section. refreshSents resets it to 0 for
	 * a fresh list and hands it to SentenceManager on append, so that new items follow the
	 * existing ones.
	 */
	private int senNumOffset = 0;

	private LinearLayout infsFrame = null;

	/**
	 * Three lists filled together by initView, one entry per Const.Col index: the whole section,
	 * its foldable content and its clickable title.
	 */
	private ArrayList<LinearLayout> wholeFrames = null;
	private ArrayList<LinearLayout> contentFrames = null;
	private ArrayList<RelativeLayout> titleFrames = null;

	private RelativeLayout localSentTitleLayout;
	private LinearLayout localSentContentLayout;
	private ImageView localSentFoldingImg;
	private Drawable foldImg;
	private Drawable unfoldImg;

	private TextView titleEngChiTv;
	private TextView titleEngEngTv;
	private TextView titleChiEngTv;
	private TextView titleWebExpTv;
	private TextView titlePhraTv;
	private TextView titleSynTv;
	private TextView titleAntTv;
	private TextView titleSentTv;

	private MenuItem settingMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem exitMenuItem;

	/**
	 * True after refreshLoc rendered a local entry, and false when it showed the
	 * no-local-definition notice; replaceLocPartly keeps the local definitions visible only while
	 * this is true.
	 */
	private boolean isInLocal = false;

	MediaPlayer mp = null;

	/*生词本功能代理*/
	private WordListProxy mWordListProxy;

	public boolean inputState;
	/**
	 * Main-thread handler: message code 0 starts the media player when one has been set, and any
	 * other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mp != null) {
					mp.start();
				}
				break;
			}
		}
	};

	/**
	 * Whether the current query contains Chinese characters. It selects the Chinese-English
	 * section in place of the English ones and suppresses the pronunciation audio button.
	 */
	private boolean isChi = false;

	/**
	 * The four ID arrays are parallel and ordered by Const.Col. initView reads index i of each
	 * array together, so an entry added or moved in one array must be added or moved at the same
	 * place in the others.
	 */
	private int[] wFramesIDs = { R.id.dict_engChiPart, R.id.dict_engEngPart,
			R.id.dict_chiEngPart, R.id.dict_netExpPart, R.id.dict_phraPart,
			R.id.dict_synPart, R.id.dict_antPart, R.id.dict_sentsPart, };

	private int[] cFramesIDs = { R.id.dict_engChiContent, R.id.dict_engEngContent,
			R.id.dict_chiEngContent, R.id.dict_netExpContent,
			R.id.dict_phraContent, R.id.dict_synContent, R.id.dict_antContent,
			R.id.dict_sentsContent, };

	private int[] tFramesIDs = { R.id.dict_engChiTitle, R.id.dict_engEngTitle,
			R.id.dict_chiEngTitle, R.id.dict_netExpTitle, R.id.dict_phraTitle,
			R.id.dict_synTitle, R.id.dict_antTitle, R.id.dict_sentsTitle, };

	private int[] arrawIDs = { R.id.title_arrawImg01, R.id.title_arrawImg02,
			R.id.title_arrawImg03, R.id.title_arrawImg04, R.id.title_arrawImg05,
			R.id.title_arrawImg06, R.id.title_arrawImg07, R.id.title_arrawImg08,

	};

	/**
	 * Owning fragment; it supplies the root view and the action bar used to fill the search box
	 * and to start new searches.
	 */
	MainFragment mParentFragment = null;

	public DictFrame(MainFragment parentFragment) {
		super();
		mParentFragment = parentFragment;
		this.mParentView = parentFragment.mParentView
				.findViewById(R.id.resultframe);
		// Order matters here. initData creates the proxy, logger and word-list helper that the
		// listeners use, and initView must fill contentFrames before loadItemsExpandState restores
		// their visibility.
		this.initData();
		this.initView();
		this.loadItemsExpandState();
	}

	public void initData() {
		// Helpers are built from the static MainActivity.activityInstance rather than from the
		// fragment.
		downMng = new QuerySearchProxy(mParentFragment);
		this.mlogger = InstrumentationLogger
				.getInstance(MainActivity.activityInstance);
		cache = new DataCache();
		mWordListProxy = WordListProxy
				.getInstance(MainActivity.activityInstance);
	}

	private void initView() {
		/* 本地例句 */
		localSentTitleLayout = (RelativeLayout) mParentView
				.findViewById(R.id.dict_local_sent_title);
		localSentContentLayout = (LinearLayout) mParentView
				.findViewById(R.id.dict_local_sent_content);
		localSentFoldingImg = (ImageView) mParentView
				.findViewById(R.id.dict_local_sent_tital_arrowImg);

		audioLoadingFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_title_loading_frame);

		skipReminderTv = (TextView) mParentView
				.findViewById(R.id.dict_skipInf_TextView);
		skipReminderFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_skipInf_frame);
		scrollView = (ScrollView) mParentView
				.findViewById(R.id.dict_scrollView);

		machFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_machineFrame);
		machInputTv = (TextView) mParentView
				.findViewById(R.id.dict_machineInputText);
		machTransTv = (TextView) mParentView
				.findViewById(R.id.dict_machineTranslateText);

		bothNullFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_bothNullFrame);
		allNullFrame = (RelativeLayout) mParentView
				.findViewById(R.id.dict_allNullFrame);
		bothNullTv = (TextView) mParentView.findViewById(R.id.dict_bothNull_sorry);
		allNullTv = (TextView) mParentView.findViewById(R.id.dict_allNull_sorry);
		adviceFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_bothNull_advice);

		infsFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_transformation);

		contentFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_layoutFrame);

		locFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_LocalLayout);
		webFrame = (LinearLayout) mParentView
				.findViewById(R.id.dict_webPartFrame);
		noteLayout = (LinearLayout) mParentView
				.findViewById(R.id.dict_note_layout);

		// The lists start empty and the loop below fills them in the order of the ID arrays, so
		// each list index equals the Const.Col index.
		wholeFrames = new ArrayList<LinearLayout>();
		contentFrames = new ArrayList<LinearLayout>();
		titleFrames = new ArrayList<RelativeLayout>();
		moreSenBtn = (Button) mParentView.findViewById(R.id.dict_moreSenBtn);
		moreSenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the proxy for the next batch of sentences, then queues a batched click
				// event.
				downMng.downLoadMoreSentences();
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("T",
						InstrumentEvents.CIClick);
				dataMap.put("Client",
						InstrumentEvents.CurrentClient);
				dataMap.put("name", "moresent");
				dataMap.put("class", "App");
				mlogger.log(SendingType.Batch, dataMap,
						InstrumentEvents.GeneralEventName);
			}
		});
		for (int i = 0; i < wFramesIDs.length; i++) {
			LinearLayout wholeLayout = (LinearLayout) mParentView
					.findViewById(wFramesIDs[i]);
			LinearLayout contentLayout = (LinearLayout) mParentView
					.findViewById(cFramesIDs[i]);
			RelativeLayout titleLayout = (RelativeLayout) mParentView
					.findViewById(tFramesIDs[i]);
			ImageView arrawImg = (ImageView) mParentView
					.findViewById(arrawIDs[i]);

			// Only the sentence section's listener gets the more-sentences button, so folding that
			// section also hides the button and unfolding it shows the button again.
			if (i == Const.Col.SENT) {
				titleLayout
						.setOnClickListener(new TitleOnClickListener(
								contentLayout, arrawImg, moreSenBtn, i));
			} else {
				titleLayout.setOnClickListener(new TitleOnClickListener(
						contentLayout, arrawImg, null, i));
			}

			wholeFrames.add(wholeLayout);
			contentFrames.add(contentLayout);
			titleFrames.add(titleLayout);
		}

		wordTv = (TextView) mParentView.findViewById(R.id.dict_wordText);
		proTv = (TextView) mParentView.findViewById(R.id.dict_pronText);

		// Pronunciation text uses the typeface held in MainActivity.value.
		proTv.setTypeface(MainActivity.value.tf);

		infsTv = (TextView) mParentView.findViewById(R.id.dict_infsTextView);
		audioBtn = (Button) mParentView.findViewById(R.id.dict_proButton);
		
		btnAddWord = (Button)mParentView.findViewById(R.id.btn_addtowordlist);
		btnAddWord.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// Builds a unit from the current word and its local quick definition, then toggles
				// the word's membership in the default notebook. Each direction swaps the button
				// image and shows a matching toast.
				WordUnit wordUnit = new WordUnit();
				wordUnit.setHeadWord(curSearchWord);
				wordUnit.setQuickDefinition(LocalDictionary.getQuickDefinition(MainActivity.activityInstance,curSearchWord));
				//不在生词本中，则添加; 否则移除
				if(!mWordListProxy.IsInDefaultNotebook(wordUnit))
				{
					mWordListProxy.AddWordToDefaultNotebook(wordUnit);
					btnAddWord.setBackgroundDrawable(MainActivity.activityInstance.getResources()
							.getDrawable(R.drawable.in_wordlist));
					Toast.makeText(MainActivity.activityInstance, "已加入生词本", Toast.LENGTH_SHORT).show();
				}
				else
				{
					mWordListProxy.RemoveWordFromDefaultNotebook(wordUnit);
					btnAddWord.setBackgroundDrawable(MainActivity.activityInstance.getResources()
							.getDrawable(R.drawable.add_to_wordlist));
					Toast.makeText(MainActivity.activityInstance, "已从生词本删除", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		bingSearchBtn = (Button) mParentView.findViewById(R.id.dict_bingSearchBtn);
		bingSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("T",
						InstrumentEvents.CIClick);
				dataMap.put("Client",
						InstrumentEvents.CurrentClient);
				dataMap.put("name", "searchingbing");
				dataMap.put("class", "App");
				mlogger.log(SendingType.Batch, dataMap,
						InstrumentEvents.GeneralEventName);

				// Logs the click, then passes the current word to SaUtility.DoSearch.
				SaUtility.DoSearch(curSearchWord);
			}
		});

		connectWebBtn = (Button) mParentView
				.findViewById(R.id.dict_connectWebBtn);
		connectWebBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a current word the click does nothing and nothing is logged.
				if (curSearchWord == null || curSearchWord.equals("")) {
					return;
				}
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("T",
						InstrumentEvents.CIClick);
				dataMap.put("Client",
						InstrumentEvents.CurrentClient);
				dataMap.put("name", "searchOnline");
				dataMap.put("class", "App");
				mlogger.log(SendingType.Batch, dataMap,
						InstrumentEvents.GeneralEventName);
				// Starts an online lookup. Only when the proxy returns true are the connect button
				// and the local sample-sentence panel hidden.
				boolean isFound = downMng.search(curSearchWord);
				if (isFound) {
					connectWebBtn.setVisibility(View.GONE);
					localSentContentLayout.setVisibility(View.GONE);
					localSentTitleLayout.setVisibility(View.GONE);
				}
			}
		});

		// Fold and unfold arrows are loaded once and shared by every title listener and by the
		// local sentence toggle.
		foldImg = MainActivity.activityInstance.getResources().getDrawable(
				R.drawable.fold);
		unfoldImg = MainActivity.activityInstance.getResources().getDrawable(
				R.drawable.unfold);

		/* 以下为部分标题栏 */
		titleAntTv = (TextView) mParentView
				.findViewById(R.id.dict_title_ant);
		titleChiEngTv = (TextView) mParentView
				.findViewById(R.id.dict_title_chiEng);
		titleEngChiTv = (TextView) mParentView
				.findViewById(R.id.dict_title_engCHi);
		titleEngEngTv = (TextView) mParentView
				.findViewById(R.id.dict_title_engEng);
		titlePhraTv = (TextView) mParentView
				.findViewById(R.id.dict_title_phra);
		titleSentTv = (TextView) mParentView
				.findViewById(R.id.dict_title_sent);
		titleSynTv = (TextView) mParentView
				.findViewById(R.id.dict_title_syn);
		titleWebExpTv = (TextView) mParentView
				.findViewById(R.id.dict_title_webExp);

		infsTitle = (TextView) mParentView
				.findViewById(R.id.dict_infsTitle);
		catheInf = (TextView) mParentView
				.findViewById(R.id.dict_catheInf);
		doYouMeanTv = (TextView) mParentView
				.findViewById(R.id.dict_doYouMeanTv);

		machineTitleTv = (TextView) mParentView
				.findViewById(R.id.dict_machineTv);
		downLoadingTv = (TextView) mParentView
				.findViewById(R.id.dict_downloadingTv);

		// Makes the next refreshUiText apply the localized titles.
		SettingUtil.resultRefresh = true;

	}

	private void showUserNote() {
		// Shows the note only after a jump from the word list with a non-empty note. The static
		// note is then cleared, so it appears once; on every other call the note panel is hidden.
		if (MainFragment.JumpFromWordlist
				&& MainFragment.UserNote != null
				&& !MainFragment.UserNote.isEmpty()) {
			noteLayout.setVisibility(View.VISIBLE);
			TextView note = (TextView) mParentView
					.findViewById(R.id.dict_note_text);
			note.setText(MainFragment.UserNote);
			MainFragment.UserNote = null;
		} else {
			noteLayout.setVisibility(View.GONE);
		}
	}

	private void hideSentWholeFrame() {
		// The sentence section stays hidden from the start of each search until refreshSents shows
		// it.
		wholeFrames.get(Const.Col.SENT).setVisibility(View.GONE);
	}

	private void showSentWholeFrame() {
		wholeFrames.get(Const.Col.SENT).setVisibility(View.VISIBLE);
	}

	public void search(String words) {
		// Resets the panel for a new lookup. It hides the three fallback panels, the search-engine
		// button, the loading bar and the sentence section, stops any playing audio and scrolls to
		// the top before anything is rendered.
		inputState = false;
		bothNullFrame.setVisibility(View.GONE);
		allNullFrame.setVisibility(View.GONE);
		machFrame.setVisibility(View.GONE);
		bingSearchBtn.setVisibility(View.GONE);

		((LinearLayout) mParentView.findViewById(R.id.dict_loadingProgress)).setVisibility(
				View.GONE);
		hideSentWholeFrame();
		DictUtil.stopAudio();

		curSearchWord = words;
		// This flag then steers every later refresh call for this word.
		isChi = DictUtil.containsChinese(words);

		scrollView.smoothScrollTo(0, 0);

		/* 先查本地词库 */
		boolean state = refreshLoc(words);

		// refreshLoc returns true only for a type-5 entry, after replacing curSearchWord with the
		// entry's main word and setting skipTime. The call here then looks up that main word, and
		// its own refreshLoc shows the reminder. Any other entry returns false and falls through
		// to the cache or online step.
		if (state) {
			search(curSearchWord);
		} else {
			webFrame.setVisibility(View.GONE);
			// Cache hit: the stored lexicon and sentences are rendered with no network access. The
			// connect button and local sentences are hidden, and the proxy's offset and keyword
			// are reset to this word.
			if (DataCache.isInCache(words)) {
				ResultSet result = DataCache.getCacheValue(words);
				refreshLex(result.getLexicon());
				refreshSents(result.getSentences(), false);
				connectWebBtn.setVisibility(View.GONE);
				localSentContentLayout.setVisibility(View.GONE);
				localSentTitleLayout.setVisibility(View.GONE);

				downMng.refreshOffset();
				downMng.setKeyWord(words);
			} else {
				/* 根据设置确定是否在线查词 */
				switch (SettingUtil.getSettingValue(Const.Setting_Value_Index.NET)) {
				// WIFI setting: goes online only when the current connection is Wi-Fi. Otherwise
				// it offers the connect and search-engine buttons together with the local sample
				// sentences.
				case Const.Web_Choice.WIFI:
					if (DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.WIFI) {
						downMng.search(words);
						connectWebBtn.setVisibility(View.GONE);
						localSentContentLayout.setVisibility(View.GONE);
						localSentTitleLayout.setVisibility(View.GONE);
					} else {
						bingSearchBtn.setVisibility(View.VISIBLE);
						connectWebBtn.setVisibility(View.VISIBLE);
						localSentContentLayout.setVisibility(View.VISIBLE);
						localSentTitleLayout.setVisibility(View.VISIBLE);
					}
					break;
				// AUTO setting: always starts the online lookup and hides the offline controls.
				case Const.Web_Choice.AUTO:
					connectWebBtn.setVisibility(View.GONE);
					localSentContentLayout.setVisibility(View.GONE);
					localSentTitleLayout.setVisibility(View.GONE);
					downMng.search(words);
					break;
				// NONE setting: never goes online on its own; the user can still press the connect
				// button.
				case Const.Web_Choice.NONE:
					connectWebBtn.setVisibility(View.VISIBLE);
					bingSearchBtn.setVisibility(View.VISIBLE);
					localSentContentLayout.setVisibility(View.VISIBLE);
					localSentTitleLayout.setVisibility(View.VISIBLE);
					break;
				}
				// 显示单词时，按是否在生词本中设置按钮背景
				if(!wordTv.getText().equals("") && wordTv.getText() != null){
					// Sets the word-list button image only while a headword is shown, matching on
					// the queried word.
					WordUnit unit = new WordUnit();
					unit.setHeadWord(words);
					if (mWordListProxy.IsInDefaultNotebook(unit)){
						btnAddWord.setBackgroundDrawable(MainActivity.activityInstance.getResources().getDrawable(R.drawable.in_wordlist));
					}
					else{
						btnAddWord.setBackgroundDrawable(MainActivity.activityInstance.getResources().getDrawable(R.drawable.add_to_wordlist));
					}

				}

				// The local sentence panel may have been made visible above even when it holds no
				// rows, so it is hidden again in that case.
				if (localSentContentLayout.getChildCount() == 0) {
					localSentContentLayout.setVisibility(View.GONE);
					localSentTitleLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	public boolean refreshLoc(String words) {
		// Renders the local dictionary entry for words and returns whether search must repeat with
		// a redirected word. The audio button stays hidden until online data supplies a signature.
		audioBtn.setVisibility(View.GONE);

		// A reminder left by the preceding type-5 lookup is shown once more during the repeated
		// lookup, then the flag is cleared; in all other cases the reminder starts hidden.
		if (skipTime) {
			skipReminderFrame.setVisibility(View.VISIBLE);
			skipTime = false;
		} else {
			skipReminderFrame.setVisibility(View.GONE);
		}

		// Only the first row returned by the local database is parsed.
		ArrayList<String> results = MainActivity.activityInstance.locDictDB
				.selectWord(words);
		showUserNote();

		// Tapping a word in a local sample sentence only fills the search box; it does not start a
		// search.
		LocParser.callback = new LocParser.LocalSenWordClickCallback() {
			@Override
			public void onWordClick(String word) {
				mParentFragment.mActionbar.setEditText(word);
			}
		};
		LOC tempLoc = null;
		if (results != null && results.size() > 0 && results.get(0) != null) {
			tempLoc = LocParser.getLocFromXML(results.get(0), true);
		}
		if (tempLoc != null) {

			// Copied into a final local so that the click listener below can capture it.
			final LOC loc = tempLoc;
			isInLocal = true;
			if (loc.getWord() != null && loc.getQuickDefi() != null
					&& !loc.getWord().isEmpty() && !loc.getQuickDefi().isEmpty()) {
				// Stores the headword and quick definition joined by ##; for example, word cat
				// with definition n. small animal gives cat##n. small animal.
				String wq = loc.getWord() + "##" + loc.getQuickDefi();
				setWordAndQuickDefi(wq);
			}
			
			/* 该处为了处理跳转的情况 */
			if (loc.getType() == 5) {
				// Type 5 is handled as a redirect. curSearchWord becomes the main word and the
				// reminder shows as non-clickable. Returning true makes search repeat with the
				// main word without rendering this entry.
				curSearchWord = LocParser.getMainWord(loc);
				skipReminderTv.setText(LocParser.getInformation(loc,
						MainActivity.activityInstance));
				skipReminderFrame.setVisibility(View.VISIBLE);
				skipReminderFrame.setClickable(false);
				skipReminderFrame
						.setBackgroundDrawable(MainActivity.activityInstance
								.getResources().getDrawable(
										R.drawable.skip_tv_bg2));
				skipTime = true;
				return true;
			} else if (loc.getType() == 3 || loc.getType() == 4) {
				// Types 3 and 4 show a clickable reminder that searches the main word, and the
				// entry itself is still rendered below.
				skipReminderTv.setText(LocParser.getInformation(loc,
						MainActivity.activityInstance));
				skipReminderFrame.setVisibility(View.VISIBLE);
				skipReminderFrame.setClickable(true);
				skipReminderFrame
						.setBackgroundDrawable(MainActivity.activityInstance
								.getResources().getDrawable(
										R.drawable.skip_tv_bg_icon));
				skipReminderFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String word = LocParser.getMainWord(loc);
						mParentFragment.mActionbar.search(word);
					}
				});
			}
			wordTv.setText(loc.getWord());
			wordTv.setVisibility(View.VISIBLE);

			btnAddWord.setVisibility(View.VISIBLE);
			// The button image reflects whether curSearchWord, possibly replaced in an earlier
			// redirect, is in the default notebook.
			setAddToWordButtonStatus();

			// An empty pronunciation string hides the pronunciation line.
			if (!loc.getPro().equals("")) {
				proTv.setVisibility(View.VISIBLE);
				proTv.setText(loc.getPro());
			} else {
				proTv.setVisibility(View.GONE);
			}
			// 加载本地释义
			locFrame.removeAllViews();
			// Rebuilds the local definition list from scratch for this entry.
			locFrame.setVisibility(View.VISIBLE);
			locFrame.setOrientation(LinearLayout.VERTICAL);

			// 计算词性列宽度
			TextView tempView = new TextView(MainActivity.activityInstance);
			// getSens holds alternating part-of-speech and explanation strings, so only even
			// indexes are measured to find the widest part of speech. For example, widths of 24
			// and 31 px give a 41 px column after expWidth. Every row shares that width, so the
			// explanations line up.
			tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
			TextPaint paint = tempView.getPaint();
			float posTvWidth = 0;
			for (int i = 0; loc.getSens() != null && i < loc.getSens().size(); i = i + 2) {
				float temp = paint.measureText(loc.getSens().get(i));
				if (posTvWidth < temp) {
					posTvWidth = temp;
				}
			}
			posTvWidth = posTvWidth + expWidth;

			LinearLayout itemFrame;
			TextView posTv;
			TextView expTv;
			// 添加各个项
			for (int i = 0; loc.getSens()!=null && i < loc.getSens().size(); i = i + 2) {
				// One row per pair: element i is the part of speech and element i + 1 its
				// explanation, so the list is expected to have even length.
				itemFrame = (LinearLayout) LayoutInflater
						.from(MainActivity.activityInstance).inflate(
								R.layout.exp_loc_item, null);

				posTv = (TextView) itemFrame.findViewById(R.id.exp_loc_pos);
				expTv = (TextView) itemFrame.findViewById(R.id.exp_loc_content);
				posTv.setWidth((int) posTvWidth);
				posTv.setText(loc.getSens().get(i));
				posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
				expTv.setText(loc.getSens().get(i + 1));
				expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

				locFrame.addView(itemFrame);
			}
			if(loc.getSens() == null|| loc.getSens().size() <= 0){
				// With no senses, one row with an empty part of speech shows the quick definition,
				// or a fixed notice when the quick definition is blank too.
				itemFrame = (LinearLayout) LayoutInflater
						.from(MainActivity.activityInstance).inflate(
								R.layout.exp_loc_item, null);

				posTv = (TextView) itemFrame.findViewById(R.id.exp_loc_pos);
				expTv = (TextView) itemFrame.findViewById(R.id.exp_loc_content);
				posTv.setText("");
				if(loc.getQuickDefi()!=null && !loc.getQuickDefi().trim().isEmpty())
					expTv.setText(loc.getQuickDefi());
				else
					expTv.setText("本地暂无该词释义！");
				expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

				locFrame.addView(itemFrame);
			}
			// Inflections and local sample sentences complete the entry; returning false tells
			// search to go on to the cache or online step.
			refreshInfs(loc.getInfs(), loc.getWord());

			showLocalSampleSent(loc);

			return false;
		} else {
			// No local entry: the headword, button, inflections and pronunciation are hidden. The
			// local area is hidden too when an online lookup is about to run, meaning the WIFI
			// setting on Wi-Fi or the AUTO setting with any network. Otherwise it shows a
			// localized no-local-definition message.
			wordTv.setVisibility(View.GONE);
			btnAddWord.setVisibility(View.GONE);
			infsFrame.setVisibility(View.GONE);
			proTv.setVisibility(View.GONE);
			if (SettingUtil.getSettingValue(Const.Setting_Value_Index.NET) == Const.Web_Choice.WIFI
					&& DictUtil.getNetworkType(MainActivity.activityInstance) == Const.Web_State.WIFI) {
				locFrame.setVisibility(View.GONE);
			} else if (SettingUtil
					.getSettingValue(Const.Setting_Value_Index.NET) == Const.Web_Choice.AUTO
					&& DictUtil.getNetworkType(MainActivity.activityInstance) != Const.Web_State.NO_NET) {
				locFrame.setVisibility(View.GONE);
			} else {
				locFrame.removeAllViews();
				locFrame.setVisibility(View.VISIBLE);
				isInLocal = false;
				TextView infTv = new TextView(MainActivity.activityInstance);
				// The message is the two UIString fragments for the current language with the
				// query word placed between them.
				int LanguageSetValue = SettingUtil
						.getSettingValue(Const.Setting_Value_Index.LANGUAGE);

				String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Local_Def_1];
				temp = temp + words;
				temp = temp + UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Local_Def_2];

				infTv.setText(temp);
				infTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

				locFrame.addView(infTv);
			}

		}
		return false;
	}

	private void showLocalSampleSent(LOC loc) {
		// Fills the foldable local sample-sentence panel; with no sentences, both its title and
		// its content are hidden.
		localSentContentLayout.removeAllViews();

		List<SpannableStringBuilder> sent = loc.getSpannableSent();
		if (sent.size() == 0) {
			localSentContentLayout.setVisibility(View.GONE);
			localSentTitleLayout.setVisibility(View.GONE);
		} else {
			localSentTitleLayout.setVisibility(View.VISIBLE);
			// A tap on the title toggles the content and the arrow; this listener is replaced for
			// every entry shown.
			localSentTitleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (localSentContentLayout.getVisibility() == View.VISIBLE) {
						localSentContentLayout.setVisibility(View.GONE);
						localSentFoldingImg.setImageDrawable(foldImg);
					} else {
						localSentContentLayout.setVisibility(View.VISIBLE);
						localSentFoldingImg.setImageDrawable(unfoldImg);
					}
				}
			});

			// The content always starts folded, even if it was open for the previous word.
			localSentContentLayout.setVisibility(View.GONE);
			for (int i = 0; i < sent.size(); i++) {
				LinearLayout layout = new LinearLayout(
						MainActivity.activityInstance);
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				TextView sentNum = new TextView(MainActivity.activityInstance);
				sentNum.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				sentNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
				// Numbering is 1-based; for example, the third sentence is labeled 3 followed by
				// two spaces.
				sentNum.setText(String.valueOf(i + 1) + "  ");

				TextView content = new TextView(MainActivity.activityInstance);
				content.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				content.setText(sent.get(i));
				// Link movement lets the clickable spans inside the sentence respond to taps.
				content.setMovementMethod(LinkMovementMethod.getInstance());
				content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

				layout.addView(sentNum);
				layout.addView(content);
				layout.setPadding(0, 20, 0, 0);

				localSentContentLayout.addView(layout);
			}
		}
	}

	private void refreshInfs(ArrayList<String> infsList, String word) {
		// Drops forms equal to the headword (ignoring case) and exact repeats of an earlier form.
		// For example, run, ran, ran, Running with headword Run yields ran and Running. An empty
		// result hides the frame; otherwise each form becomes a link.
		ArrayList<String> newInfsList = new ArrayList<String>();
		for (int i = 0; i < infsList.size(); i++) {
			boolean isSame = false;
			if (!infsList.get(i).equalsIgnoreCase(word)) {
				// Scans earlier entries of the original list. This comparison is case-sensitive,
				// so Ran and ran would both stay.
				for (int j = i - 1; j >= 0; j--) {
					if (infsList.get(j).equals(infsList.get(i))) {
						isSame = true;
						break;
					}
				}
				if (!isSame) {
					newInfsList.add(infsList.get(i));
				}
			}
		}
		if (newInfsList.size() != 0) {
			infsFrame.setVisibility(View.VISIBLE);
			infsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
			infsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

			infsTv.setMovementMethod(LinkMovementMethod.getInstance());

			SpannableStringBuilder ssb = new SpannableStringBuilder();

			for (int i = 0; i < newInfsList.size(); i++) {
				String item = newInfsList.get(i);
				SpannableString ss = new SpannableString(item);
				// Each form is a tappable span that fills the search box and starts a search; two
				// spaces separate the forms.
				ss.setSpan(
						new WordClickable(
								item,
								MainActivity.activityInstance.getResources()
										.getColor(R.color.click_link), true),
						0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss);
				ssb.append("  ");
			}
			infsTv.setText(ssb);
		} else {
			infsFrame.setVisibility(View.GONE);
		}

	}

	public void refreshLex(LEX lex) {
		// Shows the search-engine button, then renders an online lexicon into the seven definition
		// sections, followed by the audio button, the headword line and the redirect reminder. A
		// null lex only shows the search-engine button.
		bingSearchBtn.setVisibility(View.VISIBLE);
		if (lex != null) {
			refreshEngChi(lex, contentFrames.get(Const.Col.ENG_CHI));
			refreshEngEng(lex, contentFrames.get(Const.Col.ENG_ENG));
			refreshChieng(lex, contentFrames.get(Const.Col.CHI_ENG));
			refreshWebExp(lex, contentFrames.get(Const.Col.WEB));
			refreshPhra(lex, contentFrames.get(Const.Col.PHRA));
			refreshSyn(lex, contentFrames.get(Const.Col.SYN));
			refreshAnti(lex, contentFrames.get(Const.Col.ANTI));

			webFrame.setVisibility(View.VISIBLE);
			refreshProBtn(lex);

			// The lexicon's headword, pronunciation and inflections replace those set by
			// refreshLoc.
			replaceLocPartly(lex);
			refreshSkipReminder(lex);
		}
	}

	public void refreshProBtn(LEX lex) {
		// Audio is offered only for non-Chinese queries with a non-empty signature, which becomes
		// the mp3 file name in the audio path. Each tap logs an event and asks DictUtil to play
		// the file while the loading frame is shown.
		if (!isChi) {
			String sig = lex.getSignature();
			if (sig == null || sig.equalsIgnoreCase("")) {
				audioBtn.setVisibility(View.GONE);
				return;
			}
			audioBtn.setVisibility(View.VISIBLE);
			final String audioPath = "http://media.engkoo.com:8129/en-us/" + sig
					+ ".mp3";

			audioBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("T",
							InstrumentEvents.CIClick);
					dataMap.put("Client",
							InstrumentEvents.CurrentClient);
					dataMap.put("name", "headwordtts");
					dataMap.put("class", "App");
					mlogger.log(SendingType.Batch, dataMap,
							InstrumentEvents.GeneralEventName);

					DictUtil.playAudio(MainActivity.activityInstance,
							audioPath, audioLoadingFrame);
				}
			});
		}
	}

	public void replaceLocPartly(LEX lex) {
		// Overwrites the top of the panel with the lexicon's pronunciation, headword and
		// inflections; the local definitions stay visible only when isInLocal is true.
		refreshPro(lex);

		wordTv.setVisibility(View.VISIBLE);
		btnAddWord.setVisibility(View.VISIBLE);
		setAddToWordButtonStatus();
		wordTv.setText(lex.getWord());
		infsFrame.setVisibility(View.VISIBLE);
		refreshInfs(lex.getInflections(), lex.getWord());
		if (!isInLocal) {
			locFrame.setVisibility(View.GONE);
		}
	}

	public void refreshSents(ArrayList<SENT_P> sents, boolean isAppend) {
		// With isAppend false, the section is cleared and numbering restarts at 0; with true, new
		// items go after the existing ones. An empty list that is not an append hides the section.
		showSentWholeFrame();
		if (isAppend || sents.size() != 0) {
			wholeFrames.get(Const.Col.SENT).setVisibility(View.VISIBLE);

			// More-sentences is offered only when this batch has at least 3 sentences and the
			// section is expanded; for example, a batch of 2 hides the button.
			if (sents.size() >= 3
					&& contentFrames.get(Const.Col.SENT).getVisibility() != View.GONE) {
				moreSenBtn.setVisibility(View.VISIBLE);
			} else {
				moreSenBtn.setVisibility(View.GONE);
			}

			if (!isAppend) {
				contentFrames.get(Const.Col.SENT).removeAllViews();
				senNumOffset = 0;
			}

			// SentenceManager builds the item views, starting after senNumOffset existing items;
			// taps on words in them only fill the search box.
			SentenceManager senMng = new SentenceManager(sents,
					MainActivity.activityInstance, contentFrames.get(Const.Col.SENT),
					senNumOffset, isChi);
			senMng.onWordClickedCallback = new SentenceManager.OnWordClickedCallback() {
				@Override
				public void OnWordClicked(String word) {
					mParentFragment.mActionbar.setEditText(word);
				}
			};
			
			ArrayList<View> views = senMng.getItemsView();
			// senNumOffset grows by one for each added view, so the next append continues from
			// there.
			for (View item : views) {
				contentFrames.get(Const.Col.SENT).addView(item);
				senNumOffset++;
			}
		} else {
			wholeFrames.get(Const.Col.SENT).setVisibility(View.GONE);
		}

	}

	private void refreshEngChi(LEX lex, LinearLayout ll) {
		// The English-Chinese section shows only for non-Chinese queries with at least one cross
		// sense whose part of speech is not web, since web senses go to their own section.
		ll.removeAllViews();
		boolean hasCross = false;
		for (SENS sens : lex.getCrossSenses()) {
			if (!sens.getPos().equalsIgnoreCase("web")) {
				hasCross = true;
			}
		}
		if (isChi || !hasCross) {
			wholeFrames.get(Const.Col.ENG_CHI).setVisibility(View.GONE);
		} else {
			wholeFrames.get(Const.Col.ENG_CHI).setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getCrossSenses(), ll, false);
		}
	}

	private void refreshEngEng(LEX lex, LinearLayout ll) {
		// The English-English section shows only for non-Chinese queries that have any home sense;
		// its definitions are rendered with tappable words.
		ll.removeAllViews();
		boolean hasHome = false;
		if (lex.getHomeSenses().size() > 0) {
			hasHome = true;
		}
		if (isChi || !hasHome) {
			wholeFrames.get(Const.Col.ENG_ENG).setVisibility(View.GONE);
		} else {
			wholeFrames.get(Const.Col.ENG_ENG).setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getHomeSenses(), ll, true);
		}
	}

	private void refreshChieng(LEX lex, LinearLayout ll) {
		// Mirror of refreshEngChi: visible only for Chinese queries with a non-web cross sense,
		// although the content is rebuilt either way.
		ll.removeAllViews();
		boolean hasCross = false;
		for (SENS sens : lex.getCrossSenses()) {
			if (!sens.getPos().equalsIgnoreCase("web")) {
				hasCross = true;
			}
		}
		if (isChi && hasCross) {
			wholeFrames.get(Const.Col.CHI_ENG).setVisibility(View.VISIBLE);
		} else {
			wholeFrames.get(Const.Col.CHI_ENG).setVisibility(View.GONE);
		}
		refreshCrossHelp(lex.getCrossSenses(), ll, false);
	}

	private void refreshWebExp(LEX lex, LinearLayout ll) {
		// Uses the last cross sense whose part of speech is web, ignoring case, and lists at most
		// its first 3 senses, each with a number, a definition and a shortened source URL.
		ll.removeAllViews();
		boolean hasWeb = false;
		SENS webSens = null;
		for (SENS sens : lex.getCrossSenses()) {
			if (sens.getPos().equalsIgnoreCase("web")) {
				webSens = sens;
				hasWeb = true;
			}
		}

		if (hasWeb) {
			wholeFrames.get(Const.Col.WEB).setVisibility(View.VISIBLE);
		} else {
			wholeFrames.get(Const.Col.WEB).setVisibility(View.GONE);
			return;
		}
		int count = 0;
		for (SEN sen : webSens.getSenses()) {
			// Pre-increment numbers the rows 1 to 3, and the fourth sense ends the loop.
			if (++count <= 3) {
				LinearLayout webExpFrame = (LinearLayout) LayoutInflater
						.from(MainActivity.activityInstance).inflate(
								R.layout.web_web_item, null);
				webExpFrame.setLayoutParams(MainActivity.value.item_paddingBottom);

				TextView numTv = (TextView) webExpFrame
						.findViewById(R.id.web_web_numTextView);
				TextView expTv = (TextView) webExpFrame
						.findViewById(R.id.web_web_expTextView);
				TextView urlTv = (TextView) webExpFrame
						.findViewById(R.id.web_web_urlTextView);

				numTv.setText(count + " ");
				numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
				expTv.setText(sen.getDefinition());
				expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
				urlTv.setText(DictUtil.cutUrl(sen.getUrl()));
				urlTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getUrlSize());

				ll.addView(webExpFrame);
			} else {
				break;
			}
		}
	}

	private void refreshPhra(LEX lex, LinearLayout ll) {
		// For each collocation relation, adds a bold shaded label sized to its text plus expWidth,
		// then one line of up to 5 collocations as search links.
		ll.removeAllViews();

		TextView phraTv = new TextView(MainActivity.activityInstance);
		phraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
		phraTv.getPaint();
		if (lex.getLexCollocations().size() == 0) {
			wholeFrames.get(Const.Col.PHRA).setVisibility(View.GONE);
		} else {
			wholeFrames.get(Const.Col.PHRA).setVisibility(View.VISIBLE);
			for (COLLS colls : lex.getLexCollocations()) {
				String relStr = colls.getRelation();
				TextView relTv = new TextView(MainActivity.activityInstance);
				relTv.setBackgroundColor(MainActivity.activityInstance
						.getResources().getColor(R.color.back0));
				relTv.setTextColor(MainActivity.activityInstance.getResources()
						.getColor(R.color.back3));
				relTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
				TextPaint paint1 = relTv.getPaint();
				paint1.setFakeBoldText(true);
				relTv.setWidth((int) paint1.measureText(relStr) + expWidth);
				relTv.setText(relStr);
				relTv.setGravity(Gravity.CENTER);
				relTv.setLayoutParams(MainActivity.value.item_paddingBottom);
				ll.addView(relTv);

				TextView conTv = new TextView(MainActivity.activityInstance);
				conTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
				conTv.setTextColor(MainActivity.activityInstance.getResources()
						.getColor(R.color.click_link));
				conTv.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				int count = 0;
				for (LC lc : colls.getLexCollocations()) {
					// Stops after the fifth collocation of this relation.
					if (++count > 5) {
						break;
					}
					String temp = lc.getTerm1() + " " + lc.getTerm2();
					SpannableString ss = new SpannableString(temp);
					ss.setSpan(
							new WordClickable(
									temp,
									MainActivity.activityInstance
											.getResources().getColor(
													R.color.click_link), true),
							0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(ss);

					// A separator goes between items but not after the last one shown. With 7
					// collocations, items 1 to 5 are shown and separators follow items 1 to 4;
					// with 2, only item 1 gets one.
					if (count < colls.getLexCollocations().size() && count < 5) {
						ssb.append(";  ");
					}
				}
				conTv.setText(ssb);

				ll.addView(conTv);

			}

		}
	}

	private void refreshSyn(LEX lex, LinearLayout ll) {
		// The section is visible when any thesaurus entry has synonyms. Each such entry adds a
		// part-of-speech label and a line of up to 10 synonym links.
		ll.removeAllViews();
		boolean hasSyn = false;
		for (THES thes : lex.getThesaurus()) {
			if (thes.getSyns().size() > 0) {
				hasSyn = true;
			}
		}
		if (!hasSyn) {
			wholeFrames.get(Const.Col.SYN).setVisibility(View.GONE);
		} else {
			wholeFrames.get(Const.Col.SYN).setVisibility(View.VISIBLE);

			for (THES thes : lex.getThesaurus()) {
				if (thes.getSyns().size() != 0) {
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					String posStr = thes.getPos();

					TextView posTv = new TextView(
							MainActivity.activityInstance);
					posTv.setLayoutParams(MainActivity.value.item_paddingBottom);

					posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
					posTv.setBackgroundColor(MainActivity.activityInstance
							.getResources().getColor(R.color.back0));

					posTv.setGravity(Gravity.CENTER);
					posTv.setTextColor(MainActivity.activityInstance
							.getResources().getColor(R.color.back3));
					TextPaint paint = posTv.getPaint();
					paint.setFakeBoldText(true);
					float width = paint.measureText(posStr);
					width = width + expWidth;

					posTv.setWidth((int) width);
					posTv.setText(posStr);
					ll.addView(posTv);

					int count = 0;
					for (String item : thes.getSyns()) {
						// Same limit and separator rule as the collocations, with 10 in place of
						// 5.
						if (++count > 10) {
							break;
						}

						SpannableString ss = new SpannableString(item);
						ss.setSpan(
								new WordClickable(
										item,
										MainActivity.activityInstance
												.getResources().getColor(
														R.color.click_link),
										true), 0, item.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(ss);
						if (count < thes.getSyns().size() && count < 10) {
							ssb.append(";  ");
						}
					}

					TextView wordsTv = new TextView(
							MainActivity.activityInstance);
					wordsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
					wordsTv.setMovementMethod(LinkMovementMethod.getInstance());
					wordsTv.setTextColor(MainActivity.activityInstance
							.getResources().getColor(R.color.click_link));

					wordsTv.setText(ssb);
					ll.addView(wordsTv);
				}
			}
		}
	}

	private void refreshAnti(LEX lex, LinearLayout ll) {
		// Same layout as refreshSyn but built from antonyms; the link line takes its color from
		// MainActivity.value.
		ll.removeAllViews();
		boolean hasAnti = false;

		for (THES thes : lex.getThesaurus()) {
			if (thes.getAnts().size() > 0) {
				hasAnti = true;
			}
		}
		if (!hasAnti) {
			wholeFrames.get(Const.Col.ANTI).setVisibility(View.GONE);
		} else {
			wholeFrames.get(Const.Col.ANTI).setVisibility(View.VISIBLE);
			for (THES thes : lex.getThesaurus()) {
				if (thes.getAnts().size() != 0) {
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					String posStr = thes.getPos();

					TextView posTv = new TextView(
							MainActivity.activityInstance);
					posTv.setLayoutParams(MainActivity.value.item_paddingBottom);

					posTv.setTextColor(MainActivity.activityInstance
							.getResources().getColor(R.color.back3));
					posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
					posTv.setBackgroundColor(MainActivity.activityInstance
							.getResources().getColor(R.color.back0));
					posTv.setGravity(Gravity.CENTER);
					TextPaint paint = posTv.getPaint();
					paint.setFakeBoldText(true);
					float width = paint.measureText(posStr);
					width = width + expWidth;
					posTv.setWidth((int) width);
					posTv.setText(posStr);
					ll.addView(posTv);
					int count = 0;
					for (String item : thes.getAnts()) {
						if (++count > 10) {
							break;
						}

						SpannableString ss = new SpannableString(item);
						ss.setSpan(
								new WordClickable(
										item,
										MainActivity.activityInstance
												.getResources().getColor(
														R.color.click_link),
										true), 0, item.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(ss);
						if (count < thes.getAnts().size() && count < 10) {
							ssb.append(";  ");
						}
					}

					TextView wordsTv = new TextView(
							MainActivity.activityInstance);
					wordsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
					wordsTv.setMovementMethod(LinkMovementMethod.getInstance());
					wordsTv.setTextColor(MainActivity.value.Color_click_link);

					wordsTv.setText(ssb);
					ll.addView(wordsTv);
				}
			}
		}
	}

	private void refreshSent(LEX lex, LinearLayout ll) {
	}

	private void refreshPro(LEX lex) {
		// With no pronunciations, the line is left as refreshLoc set it. Otherwise, if the first
		// pronunciation has a category, each entry is written as category:[value], and a line
		// break follows any value longer than 15 characters unless it is the last entry. A null
		// first category hides the line.
		if (lex.getPronunciations() == null
				|| lex.getPronunciations().size() == 0) {
			return;
		}
		String firstCategory = lex.getPronunciations().get(0).getCategory();
		if (firstCategory != null) {
			proTv.setVisibility(View.VISIBLE);
			String proStr = "";
			int pronCount = 0;
			for (PRON pron : lex.getPronunciations()) {
				proStr = proStr + pron.getCategory() + ":[" + pron.getValue()
						+ "]" + "  ";
				pronCount++;
				// 较长的音标之后换行（最后一项除外）
				if (pronCount != lex.getPronunciations().size()) {
					// For example, with two entries whose first value has 20 characters, the
					// second entry starts on a new line.
					if (pron.getValue().length() > 15) {
						proStr = proStr + "\n";
					}
				}
			}

			proTv.setText(proStr);
		} else {
			proTv.setVisibility(View.GONE);
		}

	}

	private void refreshCrossHelp(final ArrayList<SENS> sensList,
			LinearLayout ll, boolean isEngEng) {
		// Lays out the senses whose part of speech is not web: one inflated block per part of
		// speech, with at most 8 numbered definitions in each. The column width is taken from the
		// widest label plus expWidth and shared by all blocks.
		TextView tempView = new TextView(MainActivity.activityInstance);
		tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());
		TextPaint paint = tempView.getPaint();
		float posTvWidth = 0;
		for (SENS sens : sensList) {
			if (!sens.getPos().equalsIgnoreCase("web")) {
				float temp = paint.measureText(sens.getPos());
				if (posTvWidth < temp) {
					posTvWidth = temp;
				}
			}
		}

		posTvWidth += expWidth;
		for (SENS sens : sensList) {
			if (!sens.getPos().equalsIgnoreCase("web")) {
				LinearLayout posFrame = (LinearLayout) LayoutInflater.from(
						MainActivity.activityInstance).inflate(
						R.layout.exp_web_item, null);
				
				posFrame.setLayoutParams(MainActivity.value.item_paddingBottom);
				
				TextView posTv = (TextView) posFrame.findViewById(R.id.exp_web_pos);
				posTv.setWidth((int) posTvWidth);
				posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getPosSize());

				posTv.setText(sens.getPos());
				LinearLayout expFrame = (LinearLayout)posFrame.findViewById(R.id.exp_web_frame);
				int count = 0;
				LinearLayout expItemLayout;
				TextView numTv;
				TextView expTv;
				for (SEN sen : sens.getSenses()) {
					// Definitions after the eighth are dropped.
					if (++count > 8) {
						break;
					}
					expItemLayout = new LinearLayout(
							MainActivity.activityInstance);
					expItemLayout.setOrientation(LinearLayout.HORIZONTAL);
					numTv = new TextView(MainActivity.activityInstance);
					numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
					numTv.setText(count + " ");
					expItemLayout.addView(numTv);
					expTv = new TextView(MainActivity.activityInstance);
					expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
					expTv.setTextColor(MainActivity.activityInstance
							.getResources().getColor(R.color.definition));
					// Every word of an English-English definition becomes tappable; a tap fills
					// the search box without starting a search.
					if (isEngEng) {
						expTv.setMovementMethod(LinkMovementMethod
								.getInstance());
						String src = sen.getDefinition();
						SpannableStringBuilder ssb = new SpannableStringBuilder(
								src);

						// Splits on whitespace, comma, square brackets, period, angle brackets,
						// double quote, semicolon, parentheses and equals; empty pieces produced
						// by adjacent separators are skipped below.
						String fenGeFu = "\\s|,|\\[|\\]|\\.|\\<|\\>|\"|;|\\(|\\)|=";
						String strs[] = src.split(fenGeFu);
						int index = 0;
						for (String str : strs) {
							if (str.length() == 0) {
								continue;
							}
							// Finds each piece by searching from index, the summed length of the
							// earlier pieces. Separators are not counted, so index never exceeds
							// the piece's real start; for example, in a cat, cat is searched from
							// 1 and found at 2.
							int location = src.indexOf(str, index);
							index += str.length();
							ssb.setSpan(new WordClickable(
									str,
									MainActivity.activityInstance
											.getResources().getColor(
													R.color.definition), false),
									location, str.length() + location,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

	public void refreshBothNull(ArrayList<SUGG> suggs) {
		// Replaces the lexicon with the suggestion panel. It shows a localized message around
		// curSearchWord and one search link per suggested word, and hides the other two fallback
		// panels.
		hideLEX();
		bingSearchBtn.setVisibility(View.VISIBLE);
		bothNullFrame.setVisibility(View.VISIBLE);
		bingSearchBtn.setVisibility(View.VISIBLE);
		allNullFrame.setVisibility(View.GONE);
		machFrame.setVisibility(View.GONE);

		int LanguageSetValue = SettingUtil
				.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
		// The message is two localized fragments with the word between them, the same text
		// refreshAllNull uses.
		String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_1];

		temp = temp + curSearchWord;
		temp = temp + UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_2];

		bothNullTv.setText(temp);
		bothNullTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

		adviceFrame.removeAllViews();
		for (SUGG sugg : suggs) {
			String suggStr = sugg.getWord();
			TextView suggTv = new TextView(MainActivity.activityInstance);
			suggTv.setMovementMethod(LinkMovementMethod.getInstance());
			suggTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());

			SpannableString ss = new SpannableString(suggStr);
			ss.setSpan(new WordClickable(suggStr,
					MainActivity.activityInstance.getResources().getColor(
							R.color.click_link), true), 0, suggStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			suggTv.setText(ss);
			adviceFrame.addView(suggTv);
		}
	}

	public void refreshAllNull() {
		// Replaces the lexicon with the plain no-result panel and hides the suggestion and
		// machine-translation panels.
		hideLEX();
		bingSearchBtn.setVisibility(View.VISIBLE);
		bothNullFrame.setVisibility(View.GONE);
		bingSearchBtn.setVisibility(View.VISIBLE);
		allNullFrame.setVisibility(View.VISIBLE);
		machFrame.setVisibility(View.GONE);

		int LanguageSetValue = SettingUtil
				.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
		String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_1];

		temp = temp + curSearchWord;
		temp = temp + UIString.uiStrs[LanguageSetValue][UIString.StrIndex.No_Web_Def_2];

		allNullTv.setText(temp);
		allNullTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
	}

	public void refreshMachine(String transStr) {
		// Replaces the lexicon with the machine-translation panel, showing curSearchWord above the
		// given translation.
		hideLEX();
		bothNullFrame.setVisibility(View.GONE);
		allNullFrame.setVisibility(View.GONE);
		machFrame.setVisibility(View.VISIBLE);
		bingSearchBtn.setVisibility(View.VISIBLE);

		machInputTv.setText(curSearchWord);
		machInputTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
		machTransTv.setText(transStr);
		machTransTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.value.getContentSize());
	}

	private void showLEX() {
		wordTv.setVisibility(View.VISIBLE);
		btnAddWord.setVisibility(View.VISIBLE);
		setAddToWordButtonStatus();
		proTv.setVisibility(View.VISIBLE);
		locFrame.setVisibility(View.VISIBLE);
		infsFrame.setVisibility(View.VISIBLE);
		webFrame.setVisibility(View.VISIBLE);
	}

	private void hideLEX() {
		// Hides the headword area, local definitions, inflections and the online section
		// container; each fallback panel method calls this first.
		wordTv.setVisibility(View.GONE);
		btnAddWord.setVisibility(View.GONE);
		proTv.setVisibility(View.GONE);
		locFrame.setVisibility(View.GONE);
		infsFrame.setVisibility(View.GONE);
		webFrame.setVisibility(View.GONE);
	}

	public void showLayout() {
		contentFrame.setVisibility(View.VISIBLE);
	}

	public void hideLayout() {
		contentFrame.setVisibility(View.GONE);
	}

	public void onResume() {
		// Reapplies the localized titles when the screen resumes.
		refreshUiText();
	}

	private void refreshUiText() {
		// Runs only while resultRefresh is set. It applies the current language's titles and
		// labels, sets menu titles for menu items that are non-null, and picks the Chinese or
		// English icon set for the search-engine and more-sentences buttons.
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

			if (SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE) == Const.Language.CHINESE) {
				bingSearchBtn.setBackgroundResource(R.drawable.bing_search_icon);
				moreSenBtn.setBackgroundResource(R.drawable.more_sentences_icon);
			} else {
				bingSearchBtn
						.setBackgroundResource(R.drawable.bing_search_eng_icon);
				moreSenBtn
						.setBackgroundResource(R.drawable.more_sentences_eng_icon);
			}
			SettingUtil.resultRefresh = true;
		}
	}

	public void onPause() {
		// On pause it saves each section's fold state, stops audio, hides the loading bar and
		// submits pending log events under the Wi-Fi sending condition.
		mParentFragment.mActionbar.onPause();
		saveItemsExpandState();
		DictUtil.stopAudio();
		((LinearLayout) MainActivity.activityInstance
				.findViewById(R.id.dict_loadingProgress)).setVisibility(View.GONE);
		mlogger.SubmitPendingLogs(SendingCondition.WIFI);
	}

	/**
	 * Toggles one section between GONE and VISIBLE, and any other visibility value leaves it
	 * untouched. Folding or unfolding the English-Chinese or English-English section also records
	 * that in ExtraSettingUtil. Every tap is logged at once with the section index.
	 */
	class TitleOnClickListener implements View.OnClickListener {
		private LinearLayout layout = null;
		private ImageView arrawImg = null;
		private Button moreSentence = null;
		/**
		 * Const.Col index of the section, stored as -1 until the constructor sets it.
		 */
		private int frameIndex = -1;

		public TitleOnClickListener(LinearLayout ll, ImageView img, Button btn,
				int index) {
			this.layout = ll;
			this.arrawImg = img;
			this.moreSentence = btn;
			this.frameIndex = index;
		}

		@Override
		public void onClick(View v) {
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("T", InstrumentEvents.CIClick);
			dataMap.put("Client", InstrumentEvents.CurrentClient);
			dataMap.put("class", "App");

			// The more-sentences button, present only for the sentence section, follows the
			// content's visibility.
			if (layout.getVisibility() == View.GONE) {
				layout.setVisibility(View.VISIBLE);
				if (moreSentence != null) {
					moreSentence.setVisibility(View.VISIBLE);
				}
				arrawImg.setImageDrawable(unfoldImg);

				if (frameIndex == Const.Col.ENG_CHI) {
					ExtraSettingUtil.IsEnCnVisible = true;
				}
				if (frameIndex == Const.Col.ENG_ENG) {
					ExtraSettingUtil.IsEnEnVisible = true;
				}

				dataMap.put("name", "unfold");
			} else if (layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
				if (moreSentence != null) {
					moreSentence.setVisibility(View.GONE);
				}
				arrawImg.setImageDrawable(foldImg);

				if (frameIndex == Const.Col.ENG_CHI) {
					ExtraSettingUtil.IsEnCnVisible = false;
				}
				if (frameIndex == Const.Col.ENG_ENG) {
					ExtraSettingUtil.IsEnEnVisible = false;
				}

				dataMap.put("name", "fold");
			}

			// When the visibility was neither GONE nor VISIBLE, no name is put in the event, but
			// the section is still logged.
			dataMap.put("section", String.valueOf(frameIndex));

			mlogger.log(SendingType.Immediate, dataMap,
					InstrumentEvents.GeneralEventName);
		}
	}

	/**
	 * Span that puts its word in the search box when tapped and, when isSkip is true, also
	 * searches for it; it draws in the given color without an underline.
	 */
	class WordClickable extends ClickableSpan implements
			View.OnClickListener {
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
			mParentFragment.mActionbar.setEditText(word);
			if (isSkip) {
				mParentFragment.mActionbar.search(word);
			}

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(colorInt); // 设置链接颜色
			ds.setUnderlineText(false);
		}
	}

	
	private void setAddToWordButtonStatus(){
		// Sets the button image to match whether curSearchWord is in the default notebook.
		WordUnit wordUnit = new WordUnit();
		wordUnit.setHeadWord(curSearchWord);
		if(!mWordListProxy.IsInDefaultNotebook(wordUnit)){
			btnAddWord.setBackgroundDrawable(MainActivity.activityInstance.getResources().getDrawable(R.drawable.add_to_wordlist));
		}
		else{
			btnAddWord.setBackgroundDrawable(MainActivity.activityInstance.getResources().getDrawable(R.drawable.in_wordlist));
		}
	}
	
	/* 保存每一项的展开状态 */
	private void saveItemsExpandState() {

		// Stores each content frame's visibility in the dict_itemstate preferences under the key
		// item plus its index, so the sentence section uses item7. commit writes the values
		// synchronously.
		SharedPreferences sp = MainActivity.activityInstance
				.getSharedPreferences("dict_itemstate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < contentFrames.size(); i++) {
			editor.putInt("item" + i, contentFrames.get(i).getVisibility());
		}
		editor.commit();
	}

	/* 加载每一项的展开状态 */
	private void loadItemsExpandState() {

		// Restores each section's stored visibility, falling back to its layout value when nothing
		// is stored, and sets the matching arrow; it needs contentFrames already filled by
		// initView.
		SharedPreferences sp = MainActivity.activityInstance
				.getSharedPreferences("dict_itemstate", Context.MODE_PRIVATE);
		int curstate = 0;
		int state = 0;
		for (int i = 0; i < contentFrames.size(); i++) {
			curstate = contentFrames.get(i).getVisibility();
			state = sp.getInt("item" + i, curstate);
			ImageView foldimg = (ImageView) mParentView
					.findViewById(arrawIDs[i]);
			contentFrames.get(i).setVisibility(state);

			// Any stored value other than VISIBLE (GONE is 8) shows the folded arrow.
			if (View.VISIBLE == state) {
				foldimg.setImageDrawable(MainActivity.activityInstance
						.getResources().getDrawable(R.drawable.unfold));
			} else {
				foldimg.setImageDrawable(MainActivity.activityInstance
						.getResources().getDrawable(R.drawable.fold));
			}

		}

	}

	/* 跳转提醒 */
	public void refreshSkipReminder(LEX lex) {
		// Shows a non-clickable reminder when the query word exactly equals an inflection that
		// differs, ignoring case, from the headword. For example, query went with headword go and
		// inflections went and gone shows it; a null lex does nothing.
		if (lex != null) {
			boolean showFrame = false;
			for (String infle : lex.getInflections()) {
				if (infle.equals(lex.getQueryword())
						&& !infle.equalsIgnoreCase(lex.getWord())) {
					showFrame = true;
					break;
				}
			}

			if (showFrame) {
				skipReminderTv.setText(LocParser.getInformation(lex,
						MainActivity.activityInstance));
				skipReminderFrame.setVisibility(View.VISIBLE);
				skipReminderFrame.setClickable(false);
				skipReminderFrame
						.setBackgroundDrawable(MainActivity.activityInstance
								.getResources().getDrawable(
										R.drawable.skip_tv_bg2));
			}
		}
	}

	/**
	 * Headword and quick definition as word##definition, set by refreshLoc from a local entry; it
	 * stays null until a local entry with both parts has been shown.
	 */
	private String wordAndQuickDefi = null;

	public String getWordAndQuickDefi() {
		return wordAndQuickDefi;
	}

	public void setWordAndQuickDefi(String wordAndQuickDefi) {
		if (this.wordAndQuickDefi == null) {
			this.wordAndQuickDefi = new String();
		}
		this.wordAndQuickDefi = wordAndQuickDefi;
	}

}
