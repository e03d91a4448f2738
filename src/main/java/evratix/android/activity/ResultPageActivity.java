/*
 * Shows the result of a dictionary lookup on three swipeable pages: definitions, example
 * sentences, and phrases with synonyms and antonyms. A query can come from the launching intent,
 * the search box, a suggestion or a clickable word. Each one goes through search(), which clears
 * the views, pushes the previous query on a backstack and asks DictQueryClient for results, whose
 * callbacks fill the page sections through the refresh methods. When PersonalData.allowNetwork
 * rejects the current network type and the query is not cached, only the local lexicon is read and
 * a button offers the online result instead. mLastQuery is the shared state that sharing, the word
 * list button, sentence paging and back navigation all read, and initView must run before
 * initMembers, both before any search.
 */
package evratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.ListPagerAdapter;
import evratix.android.personalization.LanguageSetting;
import evratix.android.personalization.PersonalData;
import evratix.android.personalization.SettingUtility;
import evratix.android.utility.AlertDialogUtility;
import evratix.android.utility.DeviceUtility;
import evratix.android.utility.MediaUtility;
import evratix.android.utility.NetworkUtility;
import evratix.android.utility.NotificationUtility;
import evratix.android.utility.SharingUtil;
import evratix.android.utility.StartupHelper;
import evratix.android.utility.TextUtility;
import evratix.android.ux.assist.ResultViewPagerIndicator;
import evratix.android.ux.assist.ResultViewPagerIndicator.ViewPagerChangedListener;
import evratix.android.ux.assist.SentencesAssistant;
import evratix.android.ux.assist.SuggestionContainer;
import evratix.android.wordlist.WordListProxy;

import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.query.DictQueryClient;
import valnevia.android.query.listener.QueryListener;
import valnevia.android.query.listener.QueryLocalLexiconListener;
import valnevia.android.query.schema.HW;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.PRON;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.schema.SEN;
import valnevia.android.query.schema.SENS;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.SUGG;
import valnevia.android.query.schema.THES;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.Stack;

import superapp.android.SaUtility;

public class ResultPageActivity extends Activity {
	private final int expWidth = 10;

	/**
	 * Null until initMembers takes the DictQueryClient singleton, so search() must not run before
	 * initMembers.
	 */
	private DictQueryClient client = null;
	/**
	 * Content containers that the refresh methods fill with generated rows and clearView empties
	 * with removeAllViews; the matching _frame layouts below are what get shown or hidden for each
	 * section.
	 */
	private LinearLayout ll_localLexicon = null;
	private LinearLayout ll_enenLexicon = null;
	private LinearLayout ll_encnLexicon = null;
	private LinearLayout ll_cnenLexicon = null;
	private LinearLayout ll_internetdefi = null;
	private LinearLayout ll_relatedwords = null;
	private LinearLayout ll_phrase = null;
	private LinearLayout ll_synoym = null;
	private LinearLayout ll_antonym = null;
	/**
	 * Section wrappers whose visibility decides whether a section appears; clearView hides all of
	 * them and each refresh method shows its own only when it has something to put in it.
	 */
	private LinearLayout ll_cnenLexicon_frame = null;
	private LinearLayout ll_enenLexicon_frame = null;
	private LinearLayout ll_encnLexicon_frame = null;
	private LinearLayout ll_internetdefi_frame = null;
	private LinearLayout ll_relatedwords_frame = null;
	private LinearLayout ll_phrase_frame = null;
	private LinearLayout ll_synoym_frame = null;
	private LinearLayout ll_antonym_frame = null;

	private LinearLayout ll_sentences = null;
	private LinearLayout ll_inflection = null;
	private LinearLayout ll_nolexiconprompt = null;
	private LinearLayout ll_nolocallexiconprompt = null;
	private LinearLayout ll_suggestions = null;
	private LinearLayout ll_suggestions_frame = null;
	private LinearLayout ll_nosentenceprompt = null;
	private LinearLayout ll_nocollocationprompt = null;
	private LinearLayout ll_suggcontainer = null;
	private LinearLayout ll_result_container = null;
	private LinearLayout ll_usernote = null;
	private ProgressBar pb_loading = null;
	private LinearLayout ll_pron = null;

	private RelativeLayout rl_navigationbar = null;
	private RelativeLayout rl_actionbar = null;
	private RelativeLayout rl_suggnavigationbar = null;

	/**
	 * The pager pages in index order: 0 is the definition page, 1 the sentence page, 2 the
	 * collocation page; onPageSelected relies on index 1 being the sentences.
	 */
	private ArrayList<View> mPageViews;

	/**
	 * Queries replaced by later searches; search() pushes the query it replaces and the back key
	 * pops one to return to it.
	 */
	private Stack<String> mQueryBackstack;

	private Button btn_moreSents = null;
	private Button btn_addtowordlist = null;

	private TextView tv_navi_header = null;

	private EditText et_actionbar = null;
	private Button btn_search_actionbar = null;
	private ImageButton btn_share_actionbar = null;
	private ImageButton btn_bingsearch_navigationbar = null;
	private Button btn_clearText = null;
	private Button btn_getonlineresult = null;

	/**
	 * Loaded from the app assets in initMembers and applied to the pronunciation text views.
	 */
	private Typeface mTf;
	private TextView tv_headword = null;
	private TextView tv_pron_US = null;
	private TextView tv_pron_UK = null;
	private TextView tv_usernote = null;
	private TextView tv_inflectionheader = null;
	private TextView tv_inflection = null;

	private ViewPager mPager;
	private SuggestionContainer mSuggContainer = null;

	private ResultViewPagerIndicator mViewPagerIndicator;
	private Button btn_pron_US = null;
	private Button btn_pron_UK = null;
	private SettingUtility mSettingUtility = null;
	
	/**
	 * Chooses the definition sections: when false the English-English and English-Chinese sections
	 * may appear and the Chinese-English one stays hidden, when true the reverse; it is also
	 * handed to SentencesAssistant.
	 */
	private boolean isChi = false;
	/**
	 * Count of sentence views already added for the current query, used as the start offset of the
	 * next sentence request; for example, after two pages of five it is 10 and the next request
	 * starts at 10. clearView resets it to 0.
	 */
	private int mSentOffsite = 0;
	/**
	 * Sentences requested per page; refreshSentences treats a later page returning fewer than this
	 * as the last one.
	 */
	private final int mMoreSentCount = 5;
	
	/**
	 * Trimmed text of the last accepted query, empty until the first search; sharing, the word
	 * list, more sentences, the online result button and the back key all act on it.
	 */
	private String mLastQuery = "";
	/**
	 * Holds the "p" query parameter of a VIEW intent's data URI, read in getParameterFormWeb.
	 */
	private String mWebWord = null;

	/**
	 * Set when sentences are first fetched so that swiping back to page 1 does not request them
	 * again; clearView resets it so a new query fetches its own sentences.
	 */
	private boolean mSentenceRequested = false;

	private Resources mRes = null;
	private WordListProxy mWordlistProxy = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultpage);
		StartupHelper.initActivity(this);
		LanguageSetting.initLanguage(this);
		// initView must run before initMembers, because initMembers attaches listeners to the
		// views initView finds. The web parameter and the "query" extra are read last because
		// search needs the client, resources, backstack and suggestion container that initMembers
		// creates. They are searched once per page, not again each time it returns to the front.
		initView();
		initMembers();
		this.getParameterFormWeb();
		handleIntentExtra();
	}

	@Override
	public void onResume() {
		// Re-reads the word list on every resume so the button drawable matches the default
		// notebook even if the notebook changed while this page was in the background.
		refreshAddToWordlistButton();
		super.onResume();
		LoggerWithQuasar.getInstance().addClickEvent("wordSearch");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LoggerWithQuasar.getInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LoggerWithQuasar.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		// Asks the shared client to save its query history before the activity goes away.
		DictQueryClient.getInstance(ResultPageActivity.this).saveHistory();
		super.onDestroy();
	}

	/**
	 * Searches the "query" extra when it is present and non-empty; a missing or empty extra leaves
	 * the page unchanged. It runs after getParameterFormWeb, so if both supply a word, the extra
	 * is searched second and the web word ends up on the backstack.
	 */
	private void handleIntentExtra() {
		Intent intent = getIntent();
		String query = intent.getStringExtra("query");
		if (query != null && !query.equalsIgnoreCase("")) {
			search(query);

		}

	}

	/**
	 * Finds the bar views through the activity, but inflates the three page layouts with no parent
	 * and finds their section views inside each inflated tree, because those trees are not
	 * attached to the window until the pager adapter takes them.
	 */
	private void initView() {
		rl_navigationbar = (RelativeLayout) findViewById(R.id.actionbar_resultpage_top);
		rl_suggnavigationbar = (RelativeLayout) findViewById(R.id.actionbar_sugg);
		rl_actionbar = (RelativeLayout) findViewById(R.id.actionbar_resultpage_bottom);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		et_actionbar = (EditText) rl_actionbar
				.findViewById(R.id.editText_homeappbar);
		btn_search_actionbar = (Button) rl_actionbar.findViewById(R.id.btn_search);
		btn_bingsearch_navigationbar = (ImageButton) rl_navigationbar
				.findViewById(R.id.btn_bingsearch);
		btn_share_actionbar = (ImageButton) rl_navigationbar
				.findViewById(R.id.btn_share);
		tv_navi_header = (TextView) rl_navigationbar
				.findViewById(R.id.tv_navi_header);
		btn_clearText = (Button) rl_actionbar.findViewById(R.id.btn_clearText);

		LayoutInflater inflater = getLayoutInflater();
		// The indicator wraps its own layout; taps on it are routed to the pager by the listener
		// set in initMembers.
		LinearLayout ll_indicator = (LinearLayout) findViewById(R.id.frame_result_indicator);
		mViewPagerIndicator = new ResultViewPagerIndicator(ll_indicator, this);
		ll_suggcontainer = (LinearLayout) findViewById(R.id.ll_sugg_container);
		ll_result_container = (LinearLayout) findViewById(R.id.ll_result_container);
		LinearLayout ll_resultdefinition = (LinearLayout) inflater.inflate(
				R.layout.frame_result_definition, null);
		btn_addtowordlist = (Button) ll_resultdefinition
				.findViewById(R.id.btn_addtowordlist);
		tv_headword = (TextView) ll_resultdefinition
				.findViewById(R.id.tv_headword);
		tv_pron_US = (TextView) ll_resultdefinition
				.findViewById(R.id.tv_pron_US);
		tv_pron_UK = (TextView) ll_resultdefinition
				.findViewById(R.id.tv_pron_UK);
		btn_pron_UK = (Button) ll_resultdefinition
				.findViewById(R.id.btn_pron_UK);
		btn_pron_US = (Button) ll_resultdefinition
				.findViewById(R.id.btn_pron_US);
		ll_pron = (LinearLayout) ll_resultdefinition.findViewById(R.id.ll_pron);
		tv_usernote = (TextView) ll_resultdefinition.findViewById(R.id.tv_usernote);
		tv_inflectionheader = (TextView) ll_resultdefinition.findViewById(R.id.tv_inflectionheader);
		tv_inflection = (TextView) ll_resultdefinition
				.findViewById(R.id.tv_inflection);
		btn_getonlineresult = (Button) ll_resultdefinition
				.findViewById(R.id.btn_getonlineresult);

		// The sentence and collocation pages both contain a view with id ll_noresultprompt;
		// looking each up in its own inflated tree gives two distinct prompt views.
		LinearLayout ll_resultsentence = (LinearLayout) inflater.inflate(
				R.layout.frame_result_sentence, null);
		LinearLayout ll_resultphrase = (LinearLayout) inflater.inflate(
				R.layout.frame_result_collocation, null);

		ll_internetdefi = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_internetdefi);
		ll_localLexicon = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_locallexicon);
		ll_enenLexicon = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_enenLexicon);
		ll_encnLexicon = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_encnLexicon);
		ll_cnenLexicon = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_cnenLexicon);
		ll_relatedwords = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_relatedwords);
		ll_usernote = (LinearLayout) ll_resultdefinition.findViewById(R.id.ll_usernote);
		ll_inflection = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_inflection);
		ll_nolocallexiconprompt = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_nolocallexiconprompt);
		ll_nolexiconprompt = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_nolexiconprompt);
		ll_sentences = (LinearLayout) ll_resultsentence
				.findViewById(R.id.ll_sentences);
		ll_phrase = (LinearLayout) ll_resultphrase
				.findViewById(R.id.ll_phrase);
		ll_phrase_frame = (LinearLayout) ll_resultphrase
				.findViewById(R.id.ll_phrase_frame);
		ll_antonym = (LinearLayout) ll_resultphrase
				.findViewById(R.id.ll_antonym);
		ll_antonym_frame = (LinearLayout) ll_resultphrase
				.findViewById(R.id.ll_antonym_frame);
		ll_synoym = (LinearLayout) ll_resultphrase.findViewById(R.id.ll_synoym);
		ll_synoym_frame = (LinearLayout) ll_resultphrase
				.findViewById(R.id.ll_synoym_frame);
		ll_internetdefi_frame = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_internetdefi_frame);
		ll_cnenLexicon_frame = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_cnenLexicon_frame);
		ll_enenLexicon_frame = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_enenLexicon_frame);
		ll_encnLexicon_frame = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_encnLexicon_frame);
		ll_relatedwords_frame = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_relatedwords_frame);
		ll_suggestions = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_suggestions);
		ll_suggestions_frame = (LinearLayout) ll_resultdefinition
				.findViewById(R.id.ll_suggestions_frame);
		ll_nosentenceprompt = (LinearLayout) ll_resultsentence
				.findViewById(R.id.ll_noresultprompt);
		ll_nocollocationprompt=(LinearLayout) ll_resultphrase.findViewById(R.id.ll_noresultprompt);
		btn_moreSents = (Button) ll_resultsentence
				.findViewById(R.id.btn_moreSents);

		// Adding order fixes the page indices used by setCurrentItem and onPageSelected.
		mPageViews = new ArrayList<View>();
		mPageViews.add(ll_resultdefinition);
		mPageViews.add(ll_resultsentence);
		mPageViews.add(ll_resultphrase);
		mPager = (ViewPager) findViewById(R.id.vp_result);
		mPager.setAdapter(new ListPagerAdapter(mPageViews));
		// Starts on the definition page; search() also resets to page 0 for each new query.
		mPager.setCurrentItem(0);
	}

	/**
	 * Handler of the online result button: hides the button, shows progress and asks the client
	 * for the lexicon of the query, with results going to lexiconCompleteQueryListener; it returns
	 * true in every case.
	 */
	private boolean getonlineResult(String query) {
		this.showProgressbar();
		this.btn_getonlineresult.setVisibility(View.GONE);
		client.getLexicon(query, lexiconCompleteQueryListener, false);
		return true;
	}

	/**
	 * Receives the full lexicon, both from the online branch of search() and from getonlineResult.
	 * An empty result hands off to getAllonlineResults, which keeps the progress bar until its own
	 * reply; otherwise the header, every definition and collocation section, and the progress bar
	 * are updated here.
	 */
	private QueryListener lexiconCompleteQueryListener = new QueryListener() {
		@Override
		public void onQueryComplete(String query, ResultSet resultSet) {
			btn_getonlineresult.setVisibility(View.GONE);
			ll_nolocallexiconprompt.setVisibility(View.GONE);
			// No lexicon, or home plus cross senses adding up to zero (say 0 + 0), counts as not
			// found and triggers the suggestion lookup instead of filling sections.
			if (resultSet.getLexicon() == null || resultSet.getLexicon().getHomeSenses().size() +resultSet.getLexicon().getCrossSenses().size()== 0) {
				getAllonlineResults();
			} else {
				if(resultSet.getLexicon().getHeadWord() != null && resultSet.getLexicon().getHeadWord().getValue() != null)
					refreshSearchHeaderDisplay(query, 
						resultSet.getLexicon().getHeadWord().getValue());
				refreshLexiconDisplay(resultSet);
				hideProgressbar();
			}
		}

		@Override
		public void onQueryError(String query, String errorMsg) {
			// The button comes back on failure so the user can retry the online lookup.
			btn_getonlineresult.setVisibility(View.VISIBLE);
			errorHandler(errorMsg);
		}
	};

	/**
	 * Shorthand for a search that records history and runs even when the query equals mLastQuery.
	 */
	private boolean search(String query) {
		return search(query, false);
	}

	private boolean search(String query, boolean ignoreHistory) {
		return search(query, ignoreHistory, true);
	}

	/**
	 * Returns true when a lookup was started, false when the query was rejected as illegal or
	 * skipped. A skip happens only when ignoreLastQuery is false and the raw query equals
	 * mLastQuery; the raw text is compared with the trimmed one, so "cat " still differs from
	 * "cat".
	 */
	private boolean search(String query, boolean ignoreHistory,
			boolean ignoreLastQuery) {
		
		boolean result = false;
		
		if (!query.equals(mLastQuery) || ignoreLastQuery) {

			final String trimmedQuery = query.trim();
			// isQueryLegal returns false for unacceptable input. Such input only shows a
			// toast and changes nothing else.
			if (!TextUtility
					.isQueryLegal(trimmedQuery)) {
				NotificationUtility.showShortToastNotification(mRes
						.getString(R.string.IllegalInputError));
			} else {
				/******************** Frame Init *********************/
				if (mSuggContainer != null) {
					// The suggestion list overlays the results, so it is closed before new results
					// appear.
					mSuggContainer.hideSuggContainer();
				}
				mPager.setCurrentItem(0);
				showProgressbar();
				// Pushes the replaced query when the stack is empty, or when the new query differs
				// from it. For example, searching "cat" then "dog" leaves ["cat"]; repeating "cat"
				// with an empty stack pushes "cat" once, and further repeats push nothing.
				if (mLastQuery.length() > 0 && mQueryBackstack.size() == 0)
					mQueryBackstack.push(mLastQuery);
				else if (mLastQuery.length() > 0 && !trimmedQuery.equals(mLastQuery))
					mQueryBackstack.push(mLastQuery);

				// mLastQuery is updated before clearView and the header refresh, so the word list
				// button and later callbacks act on the new query.
				mLastQuery = trimmedQuery;
				clearView();
				// Turning off touch focus takes focus from the search box after a search; the
				// touch listener in initMembers turns it back on.
				et_actionbar.setFocusableInTouchMode(false);
				// The header first shows the query itself; the lexicon callbacks replace it with
				// the headword when one comes back.
				refreshSearchHeaderDisplay(trimmedQuery, trimmedQuery);
				/******************** Frame Init *********************/

				int state = NetworkUtility.getNetworkType(this);
				// The online lookup is used when the current network type is allowed, or when the
				// client already holds this query in its cache.
				if (PersonalData.allowNetwork(state)||client.isInCache(trimmedQuery)) {
					// Two listeners take the results: lexiconCompleteQueryListener handles the
					// full lexicon, while the inline local listener fills related words, header,
					// pronunciations, the local lexicon rows and inflections.
					client.getDictionaryResult(trimmedQuery, lexiconCompleteQueryListener,
						new QueryLocalLexiconListener() {
							@Override
							public void onQueryComplete(String query,
									final ResultSet resultSet) {
								if (resultSet.getLexicon() != null) {
									if (resultSet.getRelatedWords().size() > 0)
										refreshRelatedWords(resultSet
												.getRelatedWords());

									if (resultSet.getLexicon().getHeadWord() != null 
											&& resultSet.getLexicon().getHeadWord().getValue() != null
										)
										refreshSearchHeaderDisplay(
												query,
												resultSet.getLexicon()
														.getHeadWord()
														.getValue());
									refreshPron(resultSet.getLexicon());
									refreshLocalLexiconDisplay(resultSet
											.getLexicon());
									refreshInflection(resultSet.getLexicon());
								}
							}

							@Override
							public void onQueryError(final String query,
									final String errorMsg) {
								errorHandler(errorMsg);
							}
						}, false, true, ignoreHistory);
					// Updates the word list button for the new mLastQuery without waiting for
					// results.
					refreshAddToWordlistButton();
					result = true;
				} else {
					// Offline branch: only the local dictionary is read, so progress is hidden at
					// once and the online button is offered.
					btn_getonlineresult.setVisibility(View.VISIBLE);
					hideProgressbar();
					client.getLocalLexicon(trimmedQuery, new QueryLocalLexiconListener() {
							@Override
							public void onQueryComplete(String query,
									final ResultSet resultSet) {

								if (resultSet.getRelatedWords().size() > 0)
									refreshRelatedWords(resultSet
											.getRelatedWords());

								// The "nothing local" prompt appears only when there is neither a
								// lexicon nor any related word.
								if (resultSet.getLexicon() == null
										&& resultSet.getRelatedWords().size() == 0) {
									ll_nolocallexiconprompt
											.setVisibility(View.VISIBLE);
								}

								// A local lexicon with zero senses is left undisplayed, so the
								// header keeps the query text.
								if (resultSet.getLexicon() != null
										&& resultSet.getLexicon()
												.getCrossSenses().size() + resultSet.getLexicon().getHomeSenses().size() != 0) {

									if (resultSet.getLexicon() != null && 
											resultSet.getLexicon()
											.getHeadWord() != null
											&& resultSet.getLexicon()
													.getHeadWord().getValue() != null
										)
										refreshSearchHeaderDisplay(
											query,
											resultSet.getLexicon()
													.getHeadWord().getValue());
									refreshPron(resultSet.getLexicon());
									refreshLocalLexiconDisplay(resultSet
											.getLexicon());
									refreshInflection(resultSet.getLexicon());
								}  
							}

							@Override
							public void onQueryError(final String query,
									final String errorMsg) {
								errorHandler(errorMsg);
							}
						}, ignoreHistory);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Chooses the in-list or add drawable by asking whether the word unit for mLastQuery is in the
	 * default notebook.
	 */
	private void refreshAddToWordlistButton() {
		WordUnit wordUnit = this.mWordlistProxy.getEmptyWordUnit(mLastQuery);
		if (this.mWordlistProxy.IsInDefaultNotebook(wordUnit)) {
			this.btn_addtowordlist.setBackgroundDrawable(this.mRes.getDrawable(R.drawable.in_wordlist));
		} else {
			this.btn_addtowordlist.setBackgroundDrawable(this.mRes.getDrawable(R.drawable.add_to_wordlist));
		}
	}
	
	/**
	 * Hides progress first, then maps each known error code to its toast; any other code just
	 * stops the progress bar with no message.
	 */
	private void errorHandler(String errorMsg) {
		this.hideProgressbar();
		if (errorMsg.equals("notnetworks")) {
			NotificationUtility.showShortToastNotification(mRes
					.getString(R.string.NoNetworkError));
		}
		if (errorMsg.equals("serviceerror")) {
			NotificationUtility.showShortToastNotification(mRes
					.getString(R.string.DictionaryServiceError));
		}
		if (errorMsg.equals("localdicterror")) {
			NotificationUtility.showShortToastNotification(mRes
					.getString(R.string.LocalDictionaryError));
		}
		if (errorMsg.equals("unknownerror")) {
			NotificationUtility.showShortToastNotification(mRes
					.getString(R.string.UnknownError));
		}
	}

	/**
	 * Fallback when the lexicon has no senses: requests the online results for mLastQuery, then
	 * shows the no-lexicon prompt and any spelling suggestions, each clickable to search it.
	 */
	private void getAllonlineResults() {
		this.showProgressbar();
		this.ll_nolocallexiconprompt.setVisibility(View.GONE);
		client.getAllOnlineResults(mLastQuery, new QueryListener() {
			@Override
			public void onQueryComplete(String query, ResultSet resultSet) {
				refreshNoLexiconPrompt();
				refreshSuggestions(resultSet.getSuggestions());
				btn_getonlineresult.setVisibility(View.GONE);
				hideProgressbar();
			}

			@Override
			public void onQueryError(String query, String errorMsg) {
				errorHandler(errorMsg);
			}
		});
	}

	/**
	 * Requests the next mMoreSentCount sentences starting at mSentOffsite. The first page (offset
	 * 0) may be served from cache, while later pages, for example offset 5, pass ignoreCache true.
	 */
	private void searchForSentences(String query) {
		this.showProgressbar();
		mSentenceRequested = true;
		boolean ignoreCache = false;
		if(mSentOffsite > 0){
			ignoreCache = true;
		}
		client.getSentences(query, mSentOffsite, mMoreSentCount, ignoreCache,
				new QueryListener() {
					@Override
					public void onQueryComplete(String query,
							final ResultSet sens) {
						refreshSentences(sens.getSentences());
						hideProgressbar();
					}

					@Override
					public void onQueryError(String query, String errorMsg) {
						errorHandler(errorMsg);
						// The more button is shown again on failure so the same page can be
						// requested again.
						btn_moreSents.setVisibility(View.VISIBLE);
					}
				});
	}

	private void showProgressbar() {
		pb_loading.setVisibility(View.VISIBLE);
	}

	private void hideProgressbar() {
		pb_loading.setVisibility(View.GONE);
	}

	/**
	 * On gaining focus, opens the suggestion list, shows the clear button only if the box already
	 * holds text, and selects all text so typing replaces it.
	 */
	private OnFocusChangeListener mOnFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mSuggContainer.showSuggContainer();
				String str = et_actionbar.getText().toString();
				if (str == null || str.isEmpty()) {
					btn_clearText.setVisibility(View.INVISIBLE);
				} else {
					btn_clearText.setVisibility(View.VISIBLE);
				}
				et_actionbar.selectAll();
			}
		}
	};

	/**
	 * Puts the headword on the definition page and the query in the navigation header, trimmed by
	 * TextUtility.trimText with 20. When query and headword differ ignoring case, for example
	 * "ran" and "run", the header is prefixed with the queryword label.
	 */
	private void refreshSearchHeaderDisplay(String queryWord, String headword) {
		tv_headword.setText(headword);
		if (!queryWord.equalsIgnoreCase(headword))
			tv_navi_header.setText(mRes.getString(R.string.queryword) 
				+ TextUtility.trimText(queryWord, 20));
		else 
			tv_navi_header.setText(TextUtility.trimText(queryWord, 20));
		
		// The word list button appears only for a non-empty query; clearView hides it at the start
		// of each search.
		if(queryWord != null && queryWord.length() > 0)
			btn_addtowordlist.setVisibility(View.VISIBLE);

		// A non-empty user note stored with the headword in the default notebook is shown; the
		// note section is hidden only by clearView, not here.
		WordUnit unit = this.mWordlistProxy
				.GetWordFromDefaultNotebook(headword);
		if (unit != null) {
			String usernote = unit.getUserNote();
			if (!usernote.equals("")) {
				tv_usernote.setText(usernote);
				ll_usernote.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets everything tied to the previous query: sentence paging and the fetched flag, every
	 * section wrapper and prompt, the generated rows and the keyboard. The refresh methods only
	 * add rows, so skipping this would mix old and new results.
	 */
	private void clearView() {
		mSentOffsite = 0;
		mSentenceRequested = false;
		btn_addtowordlist.setVisibility(View.GONE);
		tv_pron_US.setVisibility(View.GONE);
		tv_pron_UK.setVisibility(View.GONE);
		btn_pron_UK.setVisibility(View.GONE);
		btn_pron_US.setVisibility(View.GONE);
		ll_inflection.setVisibility(View.GONE);
		ll_nolocallexiconprompt.setVisibility(View.GONE);
		ll_nolexiconprompt.setVisibility(View.GONE);
		ll_nosentenceprompt.setVisibility(View.GONE);
		ll_nocollocationprompt.setVisibility(View.GONE);
		ll_suggestions_frame.setVisibility(View.GONE);
		ll_internetdefi_frame.setVisibility(View.GONE);
		ll_internetdefi_frame.setVisibility(View.GONE);
		ll_enenLexicon_frame.setVisibility(View.GONE);
		ll_cnenLexicon_frame.setVisibility(View.GONE);
		ll_encnLexicon_frame.setVisibility(View.GONE);
		ll_relatedwords_frame.setVisibility(View.GONE);
		ll_phrase_frame.setVisibility(View.GONE);
		ll_antonym_frame.setVisibility(View.GONE);
		ll_synoym_frame.setVisibility(View.GONE);
		btn_moreSents.setVisibility(View.GONE);
		ll_usernote.setVisibility(View.GONE);

		ll_localLexicon.removeAllViews();
		ll_internetdefi.removeAllViews();
		ll_enenLexicon.removeAllViews();
		ll_cnenLexicon.removeAllViews();
		ll_encnLexicon.removeAllViews();
		ll_sentences.removeAllViews();
		ll_relatedwords.removeAllViews();
		ll_phrase.removeAllViews();
		DeviceUtility.HideKeyboard(this);
	}

	/**
	 * Returns early when there are no pronunciations or the first one has no category. Otherwise
	 * it hooks the shared MediaUtility audio callbacks to the progress bar and writes each US or
	 * UK pronunciation (category compared ignoring case) into its text view.
	 */
	private void refreshPron(LEX lex) {
		if (lex.getPronunciations() == null
				|| lex.getPronunciations().size() == 0)
			return;
		String flag = lex.getPronunciations().get(0).getCategory();
		if (flag == null)
			return;

		MediaUtility.getInstance(this).mOnAudioPreparingCallback = new MediaUtility.OnAudioPreparingCallback() {
			@Override
			public void OnAudioPreparing() {
				showProgressbar();
			}
		};

		MediaUtility.getInstance(this).mOnAudioPreparedCallback = new MediaUtility.OnAudioPreparedCallback() {
			@Override
			public void OnAudioPrepared() {
				hideProgressbar();
			}
		};

		for (final PRON pron : lex.getPronunciations()) {
			String proStr = "";
			// Builds the label as category, colon, bracketed value and two spaces; category "US"
			// with value "kat" gives "US:[kat]  ", ten characters.
			proStr = proStr + pron.getCategory() + ":[" + pron.getValue()
					+ "]  ";
			if (lex.getSignature() != "") {
				final String signature = lex.getSignature();

				if (pron.getCategory().equalsIgnoreCase("US")) {
					tv_pron_US.setText(proStr);
					tv_pron_US.setTypeface(mTf);
					tv_pron_US.setVisibility(View.VISIBLE);
					btn_pron_US.setVisibility(View.VISIBLE);
					btn_pron_US.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The US button passes true to playAudio and the UK button below
							// passes false, both with the lexicon signature.
							MediaUtility.getInstance(ResultPageActivity.this)
									.playAudio(signature, true);

						}
					});
				}
				if (pron.getCategory().equalsIgnoreCase("UK")) {
					tv_pron_UK.setText(proStr);
					tv_pron_UK.setVisibility(View.VISIBLE);
					tv_pron_UK.setTypeface(mTf);
					btn_pron_UK.setVisibility(View.VISIBLE);
					btn_pron_UK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MediaUtility.getInstance(ResultPageActivity.this)
									.playAudio(signature, false);

						}
					});
				}
			} else {
				if (pron.getCategory().equalsIgnoreCase("US")) {
					tv_pron_US.setText(proStr);
					tv_pron_US.setTypeface(mTf);
					tv_pron_US.setVisibility(View.VISIBLE);
				}
				if (pron.getCategory().equalsIgnoreCase("UK")) {
					tv_pron_UK.setText(proStr);
					tv_pron_UK.setVisibility(View.VISIBLE);
					tv_pron_UK.setTypeface(mTf);
				}
			}
			// The check runs for every pronunciation, so the last one decides: "US:[kat]  " (10
			// characters) keeps the row horizontal, while a label over 15 characters stacks the
			// two vertically.
			if (proStr.length() > 15) {
				ll_pron.setOrientation(LinearLayout.VERTICAL);
			} else {
				ll_pron.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
	}

	/**
	 * Measures the widest part-of-speech label plus "." at the configured font size, so every
	 * row's label column has the same width. It then adds one row per cross sense showing only its
	 * first definition, which assumes each cross sense holds at least one sense. It finishes by
	 * refreshing inflections and the English-English section.
	 */
	private void refreshLocalLexiconDisplay(LEX lex) {
		TextView posTv = new TextView(getApplicationContext());
		posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mSettingUtility.getPosTextFontSize());
		TextPaint paint = posTv.getPaint();
		float posTvWidth = 0;
		for (int i = 0; lex.getCrossSenses() != null
				&& i < lex.getCrossSenses().size(); i++) {
			float temp = paint.measureText(lex.getCrossSenses().get(i).getPos() + ".");
			if (posTvWidth < temp)
				posTvWidth = temp;
		}
		// Adds 10 pixels of padding to the widest measured label.
		posTvWidth += 10;

		for (int i = 0; lex.getCrossSenses() != null
				&& i < lex.getCrossSenses().size(); i++) {
			LinearLayout itemFrame = (LinearLayout) LayoutInflater
					.from(getApplicationContext()).inflate(
							R.layout.exp_loc_item, null);

			TextView posTv1 = (TextView) itemFrame
					.findViewById(R.id.exp_loc_pos);
			TextView expTv = (TextView) itemFrame
					.findViewById(R.id.exp_loc_content);

			posTv1.setWidth((int) posTvWidth);
			posTv1.setText(lex.getCrossSenses().get(i).getPos() + ".");
			posTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getPosTextFontSize());
			expTv.setText(lex.getCrossSenses().get(i).getSenses().get(0)
					.getDefinition());
			expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			ll_localLexicon.addView(itemFrame);
		}
		refreshInflection(lex);
		refreshEnEnDefinition(lex);
	}

	/**
	 * Lists related words that have fewer than three space-separated words, as clickable entries
	 * that search directly, each followed by its definition. The word column width is the widest
	 * bold measurement plus 10, plus another 10 after the loop.
	 */
	private void refreshRelatedWords(ArrayList<HW> relatedWords) {
		ll_relatedwords.removeAllViews();
		if (relatedWords.size() == 0) {
			this.ll_relatedwords_frame.setVisibility(View.GONE);
			return;
		}

		this.ll_relatedwords_frame.setVisibility(View.VISIBLE);
		LayoutParams item_margin = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		item_margin.setMargins(5, 7, 5, 0);
		float phraWidth = 0;

		int counter = 0;
		for (final HW hw : relatedWords) {
			// "apple tree bark" splits into three parts and is skipped in both the measuring and
			// the building loop.
			String[] strs = hw.getValue().split(" ");
			if (strs.length >= 3)
				continue;
			if (counter > 5)
				break;
			TextView phraTv = new TextView(this);
			phraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			TextPaint paint = phraTv.getPaint();
			paint.setFakeBoldText(true);
			float width = paint.measureText(hw.getValue()) + 10;
			if (phraWidth < width)
				phraWidth = width;
		}
		phraWidth += 10;
		int count = 0;
		int realelement = 0;
		for (final HW hw : relatedWords) {
			String[] strs = hw.getValue().split(" ");
			if (strs.length >= 3)
				continue;
			// count++ > 5 lets counts 0 through 5 pass, so at most six rows are built; the seventh
			// qualifying entry stops the loop.
			if (count++ > 5)
				break;

			LinearLayout ll_phrase_value_defi = new LinearLayout(this);
			ll_phrase_value_defi.setOrientation(LinearLayout.HORIZONTAL);
			ll_phrase_value_defi.setLayoutParams(item_margin);
			String content = hw.getValue();
			TextView phraTv = new TextView(this);
			phraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			phraTv.setTextColor(mRes.getColor(R.color.click_link));
			phraTv.setWidth((int) phraWidth);

			// LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
			// is not clickable.
			phraTv.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableString ss = new SpannableString(content);
			ss.setSpan(
					new WordClickable(content, mRes
							.getColor(R.color.click_link), true), 0,
					content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			phraTv.setText(ss);

			TextView expTv = new TextView(this);
			expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			expTv.setTextColor(mRes.getColor(R.color.definition));
			expTv.setText(hw.getDefinition());

			ll_phrase_value_defi.addView(phraTv);
			ll_phrase_value_defi.addView(expTv);
			ll_relatedwords.addView(ll_phrase_value_defi);
			realelement++;
		}
		// Every entry may have been skipped for length, so the wrapper is hidden again when no row
		// was built.
		if (realelement == 0) {
			this.ll_relatedwords_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps inflected forms that differ from the headword ignoring case and that are not exact
	 * repeats of an earlier entry. For headword "run", ["runs", "Run", "runs", "ran"] becomes
	 * ["runs", "ran"]. Each form becomes a direct-search link, separated by two spaces.
	 */
	private void refreshInflection(LEX lex) {
		ArrayList<String> infsList = lex.getInflections();
		ArrayList<String> newInfsList = new ArrayList<String>();
		for (int i = 0; i < infsList.size(); i++) {
			boolean isSame = false;
			if (infsList.get(i).equalsIgnoreCase(lex.getHeadWord().getValue())) {
				continue;
			}
			// Compares with every earlier entry of the raw list, including ones already skipped,
			// and stops at the first match.
			for (int j = i - 1; j >= 0; j--) {
				if (infsList.get(j).equals(infsList.get(i))) {
					isSame = true;
					break;
				}
			}
			if (!isSame)
				newInfsList.add(infsList.get(i));

		}
		if (newInfsList.size() == 0) {
			this.ll_inflection.setVisibility(View.GONE);
			return;
		}
		this.ll_inflection.setVisibility(View.VISIBLE);
		tv_inflection.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < newInfsList.size(); i++) {
			final String item = newInfsList.get(i);
			SpannableString ss = new SpannableString(item);
			ss.setSpan(
					new WordClickable(item, mRes
							.getColor(R.color.click_link), true), 0,
					item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(ss);
			ssb.append("  ");
		}
		tv_inflection.setText(ssb);
	}

	private void refreshNoLexiconPrompt() {
		this.ll_nolexiconprompt.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty list returns before showing the wrapper, which clearView already hid.
	 */
	private void refreshSuggestions(ArrayList<SUGG> suggs) {
		ll_suggestions.removeAllViews();
		if (suggs.size() == 0) {
			return;
		}
		this.ll_suggestions_frame.setVisibility(View.VISIBLE);
		for (final SUGG sugg : suggs) {
			String suggStr = sugg.getWord();
			TextView suggTv = new TextView(this);
			suggTv.setMovementMethod(LinkMovementMethod.getInstance());
			suggTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());

			SpannableString ss = new SpannableString(suggStr);
			ss.setSpan(
					new WordClickable(suggStr, mRes
							.getColor(R.color.click_link), true), 0, suggStr
							.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			suggTv.setText(ss);
			ll_suggestions.addView(suggTv);
		}
	}

	/**
	 * A null result shows the no-collocation prompt only. Otherwise each section is refreshed; the
	 * sections that refreshLocalLexiconDisplay also touches reset their own contents first, so
	 * calling them twice does not duplicate rows.
	 */
	private void refreshLexiconDisplay(ResultSet resultSet) {
		if (resultSet == null) {
			this.ll_phrase.removeAllViews();
			this.ll_nocollocationprompt.setVisibility(View.VISIBLE);
			return;
		}
		this.refreshPron(resultSet.getLexicon());
		// The local listener may already have built these rows; rebuilding only when the container
		// is empty avoids a second copy.
		if (ll_localLexicon.getChildCount() == 0)
			this.refreshLocalLexiconDisplay(resultSet.getLexicon());
		this.refreshInflection(resultSet.getLexicon());
		this.refreshEnEnDefinition(resultSet.getLexicon());
		this.refreshEnCnDefinition(resultSet.getLexicon());
		this.refreshCnEnDefinition(resultSet.getLexicon());
		this.refreshInternetDefinition(resultSet.getLexicon());
		this.refreshSynoym(resultSet.getLexicon());
		this.refreshAntonim(resultSet.getLexicon());
		this.refreshPhrase(resultSet.getLexicon());

	}

	/**
	 * Shows the no-collocation prompt when phrases and thesaurus are both null, or when phrases
	 * plus the first thesaurus entry's antonyms and synonyms add up to zero. For example, two
	 * synonyms and no phrases give 2, so the prompt stays hidden and only the phrase wrapper is
	 * hidden.
	 */
	private void refreshPhrase(LEX lex) {
		ll_phrase.removeAllViews();
		if (lex.getPhrases() == null && lex.getThesaurus() == null) {
			this.ll_nocollocationprompt.setVisibility(View.VISIBLE);
		} else {
			// Only the first thesaurus entry is counted here; an empty thesaurus list counts as 0.
			int size = lex.getThesaurus().isEmpty() ? 0 : lex.getThesaurus().get(0).getAnts().size()
					+ lex.getThesaurus().get(0).getSyns().size();
			if (size + lex.getPhrases().size() == 0) {
				this.ll_nocollocationprompt.setVisibility(View.VISIBLE);
				return;
			}
			if (lex.getPhrases().size() != 0) {

				this.ll_phrase_frame.setVisibility(View.VISIBLE);
				float phraWidth = 0;
				int counter = 0;
				// Same layout rules as related words: entries of three or more words are skipped,
				// the column is the widest bold measurement plus 10 and 10, and at most six rows
				// are built.
				for (final HW hw : lex.getPhrases()) {
					String[] strs = hw.getValue().split(" ");
					if (strs.length >= 3)
						continue;
					if (counter > 5)
						break;
					TextView phraTv = new TextView(this);
					phraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							mSettingUtility.getContentFontSize());
					TextPaint paint = phraTv.getPaint();
					paint.setFakeBoldText(true);
					float width = paint.measureText(hw.getValue()) + 10;
					if (phraWidth < width)
						phraWidth = width;
				}
				phraWidth += 10;
				int count = 0;
				int realelement = 0;
				for (final HW hw : lex.getPhrases()) {
					String[] strs = hw.getValue().split(" ");
					if (strs.length >= 3)
						continue;
					if (count++ > 5)
						break;
					LinearLayout ll_phrase_value_defi = new LinearLayout(this);
					ll_phrase_value_defi.setOrientation(LinearLayout.HORIZONTAL);
					String content = hw.getValue();
					TextView phraTv = new TextView(this);
					phraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							mSettingUtility.getContentFontSize());
					phraTv.setTextColor(mRes.getColor(R.color.click_link));
					phraTv.setWidth((int) phraWidth);

					phraTv.setMovementMethod(LinkMovementMethod.getInstance());
					SpannableString ss = new SpannableString(content);
					ss.setSpan(new WordClickable(content, mRes
							.getColor(R.color.click_link), true), 0, content
							.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					phraTv.setText(ss);

					TextView expTv = new TextView(this);
					expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							mSettingUtility.getContentFontSize());
					expTv.setTextColor(mRes.getColor(R.color.definition));
					expTv.setText(hw.getDefinition());

					ll_phrase_value_defi.addView(phraTv);
					ll_phrase_value_defi.addView(expTv);
					ll_phrase.addView(ll_phrase_value_defi);
					realelement++;
				}
				if (realelement == 0) {
					this.ll_phrase_frame.setVisibility(View.GONE);
				}
			} else {
				this.ll_phrase_frame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For each thesaurus group with antonyms, adds a bold part-of-speech label sized to its text
	 * plus 10, then up to five antonyms as direct-search links on one line. The wrapper is hidden
	 * when no group has any antonym.
	 */
	private void refreshAntonim(LEX lex) {
		ll_antonym.removeAllViews();

		LayoutParams item_paddingBottom = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item_paddingBottom.setMargins(0, 12, 0, 0);

		boolean hasSyn = false;
		for (THES thes : lex.getThesaurus()) {
			if (thes.getAnts().size() > 0)
				hasSyn = true;
		}
		if (hasSyn == false) {
			this.ll_antonym_frame.setVisibility(View.GONE);
			return;
		}
		this.ll_antonym_frame.setVisibility(View.VISIBLE);
		for (THES thes : lex.getThesaurus()) {
			if (thes.getAnts().size() == 0)
				continue;
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			String posStr = thes.getPos();
			TextView posTv = new TextView(getApplicationContext());

			posTv.setLayoutParams(item_paddingBottom);
			posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getPosTextFontSize());
			posTv.setBackgroundColor(getApplicationContext().getResources()
					.getColor(R.color.back0));
			posTv.setGravity(Gravity.CENTER);
			posTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.back3));
			TextPaint paint = posTv.getPaint();
			paint.setFakeBoldText(true);
			float width = paint.measureText(posStr) + 10;
			posTv.setWidth((int) width);
			posTv.setText(posStr);
			ll_antonym.addView(posTv);

			int count = 0;
			for (final String item : thes.getAnts()) {
				// ++count > 5 stops at the sixth item, so at most five words are appended.
				if (++count > 5)
					break;
				SpannableString ss = new SpannableString(item);
				ss.setSpan(
						new WordClickable(item, getApplicationContext()
								.getResources().getColor(R.color.click_link),
								true), 0, item.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss);
				// A separator follows an item only if more items follow and the limit is not
				// reached: with 7 antonyms it comes after items 1 to 4, and with 3 after items 1
				// and 2.
				if (count < thes.getAnts().size() && count < 5) {
					ssb.append(";  ");
				}
			}
			TextView wordsTv = new TextView(getApplicationContext());
			wordsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			wordsTv.setMovementMethod(LinkMovementMethod.getInstance());
			wordsTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.click_link));
			wordsTv.setText(ssb);
			ll_antonym.addView(wordsTv);
		}
	}

	/**
	 * Same layout and limits as refreshAntonim, applied to each thesaurus group's synonyms.
	 */
	private void refreshSynoym(LEX lex) {
		ll_synoym.removeAllViews();
		LayoutParams item_paddingBottom = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item_paddingBottom.setMargins(0, 12, 0, 0);

		boolean hasSyn = false;
		for (THES thes : lex.getThesaurus()) {
			if (thes.getSyns().size() > 0)
				hasSyn = true;
		}
		if (hasSyn == false) {
			this.ll_synoym_frame.setVisibility(View.GONE);
			return;
		}
		this.ll_synoym_frame.setVisibility(View.VISIBLE);
		for (THES thes : lex.getThesaurus()) {
			if (thes.getSyns().size() == 0)
				continue;

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			String posStr = thes.getPos();
			TextView posTv = new TextView(getApplicationContext());

			posTv.setLayoutParams(item_paddingBottom);
			posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getPosTextFontSize());
			posTv.setBackgroundColor(getApplicationContext().getResources()
					.getColor(R.color.back0));
			posTv.setGravity(Gravity.CENTER);
			posTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.back3));
			TextPaint paint = posTv.getPaint();
			paint.setFakeBoldText(true);
			float width = paint.measureText(posStr) + 10;
			posTv.setWidth((int) width);
			posTv.setText(posStr);
			ll_synoym.addView(posTv);

			int count = 0;
			for (final String item : thes.getSyns()) {
				if (++count > 5)
					break;
				SpannableString ss = new SpannableString(item);
				ss.setSpan(
						new WordClickable(item, getApplicationContext()
								.getResources().getColor(R.color.click_link),
								true), 0, item.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss);
				if (count < thes.getSyns().size() && count < 5) {
					ssb.append(";  ");
				}
			}
			TextView wordsTv = new TextView(getApplicationContext());
			wordsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			wordsTv.setMovementMethod(LinkMovementMethod.getInstance());
			wordsTv.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.click_link));
			wordsTv.setText(ssb);
			ll_synoym.addView(wordsTv);
		}
	}

	/**
	 * Appends one page of sentences under those already shown; an empty page only shows the
	 * no-sentence prompt. Clicked words are copied into the search box without searching, and
	 * audio preparation drives the progress bar.
	 */
	private void refreshSentences(ArrayList<SENT_P> sents) {
		if (sents.size() == 0) {
			this.ll_nosentenceprompt.setVisibility(View.VISIBLE);
			return;
		}
		// The more button is hidden only when a later page comes back short: at offset 5, 3
		// results hide it, while a first page of 3 at offset 0 keeps it visible.
		if (sents.size() < mMoreSentCount && mSentOffsite > 0) {
			btn_moreSents.setVisibility(View.GONE);
		} else {
			btn_moreSents.setVisibility(View.VISIBLE);
		}
		// mSentOffsite is passed before it is advanced, so the assistant sees the number of
		// sentences already on screen.
		SentencesAssistant senAssistant = new SentencesAssistant(sents, this,
				this, ll_sentences, mSettingUtility, mSentOffsite, isChi);
		senAssistant.onWordClickedCallback = new SentencesAssistant.OnWordClickedCallback() {
			@Override
			public void OnWordClicked(String word) {
				et_actionbar.setText(word.toCharArray(), 0, word.length());
			}
		};
		senAssistant.onPreparingCallback = new SentencesAssistant.OnPreparingCallback() {
			@Override
			public void OnAudioPreparing() {
				showProgressbar();
			}
		};

		senAssistant.onPreparedCallback = new SentencesAssistant.OnPreparedCallback() {
			@Override
			public void OnAudioPrepared() {
				hideProgressbar();
			}
		};

		ArrayList<View> views = senAssistant.getItemsView();
		for (View item : views) {
			ll_sentences.addView(item);
			// The offset grows by the number of views returned, which becomes the start of the
			// next request.
			mSentOffsite++;
		}
	}

	/**
	 * Looks for the cross sense whose part of speech is "web" (the last one if several match) and
	 * lists up to three of its definitions, numbered 1 to 3. Tapping a definition copies its text
	 * into the search box.
	 */
	private void refreshInternetDefinition(LEX lex) {
		LayoutParams item_paddingBottom = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item_paddingBottom.setMargins(0, 12, 0, 0);

		boolean hasWeb = false;
		SENS webSens = null;
		for (SENS sens : lex.getCrossSenses()) {
			if (sens.getPos().equalsIgnoreCase("web")) {
				webSens = sens;
				hasWeb = true;
			}
		}
		if (hasWeb == false) {
			this.ll_internetdefi_frame.setVisibility(View.GONE);
			return;
		}
		this.ll_internetdefi_frame.setVisibility(View.VISIBLE);

		int count = 0;
		for (final SEN sen : webSens.getSenses()) {

			// count++ > 2 lets counts 0, 1 and 2 through, and the number shown is the value after
			// the increment, so rows read 1, 2 and 3.
			if (count++ > 2)
				break;

			LinearLayout webExpFrame = (LinearLayout) LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.web_web_item,
					null);
			webExpFrame.setLayoutParams(item_paddingBottom);
			TextView numTv = (TextView) webExpFrame
					.findViewById(R.id.web_web_numTextView);
			TextView expTv = (TextView) webExpFrame
					.findViewById(R.id.web_web_expTextView);
			numTv.setText(count + " ");
			numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());
			expTv.setText(sen.getDefinition());
			expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mSettingUtility.getContentFontSize());

			final String expressString = expTv.getText().toString();			
			expTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_actionbar.setText(expressString);
				}
			});
			ll_internetdefi.addView(webExpFrame);
		}
	}

	/**
	 * Shows home senses only when isChi is false and there is at least one, unless the only one
	 * has part of speech "web"; one "web" home sense hides the section. Definitions are rendered
	 * with every word clickable.
	 */
	private void refreshEnEnDefinition(LEX lex) {
		boolean hasHome = false;
		ll_enenLexicon.removeAllViews();
		if (lex.getHomeSenses().size() > 0)
			hasHome = true;
		if (lex.getHomeSenses().size() == 1
				&& lex.getHomeSenses().get(0).getPos().equals("web"))
			hasHome = false;
		if (!isChi && hasHome == true) {
			this.ll_enenLexicon_frame.setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getHomeSenses(), ll_enenLexicon, true);
		} else {
			this.ll_enenLexicon_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as refreshEnEnDefinition, applied to cross senses and the English-Chinese
	 * container.
	 */
	private void refreshEnCnDefinition(LEX lex) {
		boolean hasCross = false;

		if (lex.getCrossSenses().size() > 0) {
			hasCross = true;
		}

		if (lex.getCrossSenses().size() == 1
				&& lex.getCrossSenses().get(0).getPos().equals("web"))
			hasCross = false;

		if (!isChi && hasCross == true) {
			this.ll_encnLexicon_frame.setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getCrossSenses(), ll_encnLexicon, true);
		} else {
			this.ll_encnLexicon_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs isChi true and at least one cross sense whose part of speech is not "web" (ignoring
	 * case); definitions are shown as plain text.
	 */
	private void refreshCnEnDefinition(LEX lex) {
		boolean hasCross = false;
		for (SENS sens : lex.getCrossSenses()) {
			if (!sens.getPos().equalsIgnoreCase("web"))
				hasCross = true;
		}
		if (isChi && hasCross == true) {
			this.ll_cnenLexicon_frame.setVisibility(View.VISIBLE);
			refreshCrossHelp(lex.getCrossSenses(), ll_cnenLexicon, false);
		} else {
			this.ll_cnenLexicon_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after initView, since every listener below is attached to views that initView found. It
	 * creates the shared helpers and wires all button, key, touch, text and page handlers.
	 * mSuggContainer is created near the end, and the focus and touch handlers that use it depend
	 * on that happening before the user interacts.
	 */
	private void initMembers() {
		client = DictQueryClient.getInstance(this);
		mWordlistProxy = WordListProxy.getInstance(this);
		mQueryBackstack = new Stack<String>();
		mSettingUtility = SettingUtility.getInstance(this);
		mTf = Typeface.createFromAsset(getAssets(), "fonts/bing_font.ttf");
		mRes = this.getResources();
		// Inflection text follows the configured content font size once per page creation.
		tv_inflectionheader.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getContentFontSize());
		tv_inflection.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getContentFontSize());
		// Searches the box's raw text; search() trims it and rejects illegal input.
		btn_search_actionbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String queryWord = et_actionbar.getText().toString();
				search(queryWord);
			}
		});

		btn_share_actionbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the text the client prepares for mLastQuery.
				String sharingText = client
						.prepareSharingText(mLastQuery);
				SharingUtil.doShare(ResultPageActivity.this, sharingText);
			}
		});

		btn_bingsearch_navigationbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands mLastQuery to SaUtility.DoSearch.
				SaUtility.DoSearch(mLastQuery);

			}
		});

		btn_moreSents.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the next page at the current mSentOffsite.
				searchForSentences(mLastQuery);
			}
		});

		btn_getonlineresult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getonlineResult(mLastQuery);
			}
		});

		btn_clearText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_actionbar.setText(new char[0], 0, 0);
			}
		});

		et_actionbar.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers the search, so one press does not
				// search twice; returning true consumes it.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String queryWord = et_actionbar.getText().toString();
					search(queryWord, false, true);
					return true;
				}
				return false;
			}
		});

		et_actionbar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Re-enables the touch focus that search() turned off and opens suggestions;
				// returning false leaves normal touch handling to the edit text.
				et_actionbar.setFocusableInTouchMode(true);
				mSuggContainer.showSuggContainer();
				return false;
			}
		});

		et_actionbar.setOnFocusChangeListener(mOnFocusListener);
		et_actionbar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only typing while the box is focused toggles the clear button; text set by
				// clicks elsewhere while unfocused leaves it alone.
				if (et_actionbar.isFocused()) {
					final String str = s.toString();

					if (str == null || str.isEmpty()) {
						btn_clearText.setVisibility(View.INVISIBLE);
					} else {
						btn_clearText.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mViewPagerIndicator.onViewPagerChanged = new ViewPagerChangedListener() {
			@Override
			public void ViewPagerChanged(int index) {
				// A tap on an indicator tab moves the pager, which in turn calls onPageSelected.
				mPager.setCurrentItem(index);
			}
		};

		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mViewPagerIndicator.setIndicator(position);
				// Sentences load lazily the first time page 1 is selected for a query, then
				// mSentenceRequested stops repeats.
				if (position == 1 && !mSentenceRequested) {
					searchForSentences(mLastQuery);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		LinearLayout ll_btnback = (LinearLayout) rl_navigationbar
				.findViewById(R.id.ll_btnback);
		ll_btnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ResultPageActivity.this.finish();
			}
		});

		// The container receives the result area, the suggestion area, the search box and the word
		// list button.
		mSuggContainer = new SuggestionContainer(ll_result_container,
				ll_suggcontainer, et_actionbar, this, btn_addtowordlist);
		mSuggContainer.onItemSelected = new SuggestionContainer.ItemSelectedListener() {
			@Override
			public void ItemSelected(String headword) {
				// A chosen suggestion is searched at once, recording history.
				ResultPageActivity.this.search(headword, false, true);
			}
		};

		LinearLayout ll_autosuggbtnback = (LinearLayout) rl_suggnavigationbar
				.findViewById(R.id.ll_btnback);
		ll_autosuggbtnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResultPageActivity.this.finish();
			}
		});

		ImageButton btn_clearHistory = (ImageButton) rl_suggnavigationbar
				.findViewById(R.id.btn_clearHistory);
		btn_clearHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the callback registered as onFirstClicked clears
				// the client's history and shows the suggestion container again.
				final AlertDialogUtility alert = new AlertDialogUtility();
				alert.onFirstClicked = new AlertDialogUtility.FirstClickedCallback() {
					@Override
					public void FirstClicked() {
						DictQueryClient.getInstance(ResultPageActivity.this)
								.clearHistory();
						mSuggContainer.showSuggContainer();
					}
				};

				alert.showStartAlertDialog(
						mRes.getString(R.string.clearqueryhistory),
						mRes.getString(R.string.Cancel),
						mRes.getString(R.string.OK), ResultPageActivity.this);
			}
		});

		btn_addtowordlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles mLastQuery in the default notebook, with a toast for success or failure
				// of the removal or addition, then redraws the button from the new state.
				WordUnit wordUnit = mWordlistProxy.getWordUnit(
						mLastQuery);
				boolean inDefaultNotebook = mWordlistProxy.IsInDefaultNotebook(wordUnit);
				if (inDefaultNotebook) {
					if (mWordlistProxy.RemoveWordFromDefaultNotebook(wordUnit)) {
						NotificationUtility
								.showShortToastNotification(mRes
										.getString(R.string.removefromwordlist));
					} else {
						NotificationUtility
								.showShortToastNotification(mRes
										.getString(R.string.removefromwordlistError));
					}
				} else {
					if (mWordlistProxy.AddWordToDefaultNotebook(wordUnit)) {
						NotificationUtility
								.showShortToastNotification(mRes
										.getString(R.string.addtowordlist));
					} else {
						NotificationUtility
								.showShortToastNotification(mRes
										.getString(R.string.addtowordlistError));
					}

				}

				refreshAddToWordlistButton();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Commits pending word list changes each time the page leaves the foreground.
		WordListProxy.getInstance(this).CommitWordListsChanges();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && mSuggContainer.isVisible()) {
			mSuggContainer.hideSuggContainer();
			/* If there is no search result yet, back closes the page */ 
			if (mLastQuery.length() == 0) {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& !mQueryBackstack.isEmpty()) {
			// After searching "cat" then "dog" the stack is ["cat"]; back pops "cat", the search
			// pushes "dog", and the pop below removes it, leaving an empty stack with "cat"
			// displayed.
			String query = mQueryBackstack.pop();
			if (search(query)) {
				// The search pushed the current query again; pop it to keep
				// the backstack stable
				mQueryBackstack.pop();
			}
		} else {
			handled = super.onKeyDown(keyCode, keyEvent);
		}
		return handled;
	}


	/**
	 * Span for a clickable word: with direct true it searches the word at once, otherwise it only
	 * copies the word into the search box. It is drawn in the given color without underline.
	 */
	class WordClickable extends ClickableSpan implements OnClickListener {
		private String word = null;
		private int colorInt = 0;
		private boolean searchDirectly = false;

		public WordClickable(String word, int colorInt, boolean direct) {
			this.word = word;
			this.colorInt = colorInt;
			this.searchDirectly = direct;
		}

		@Override
		public void onClick(View widget) {
			if (searchDirectly) {
				search(word);
			} else {
				et_actionbar.setText(word.toCharArray(), 0, word.length());
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			// Replaces the default link styling with the given color and removes the underline.
			ds.setColor(colorInt);
			ds.setUnderlineText(false);
		}

	}

	/**
	 * Builds one block per part of speech, skipping "web" senses. The label column width is the
	 * widest label plus 10, and each block holds at most three definitions numbered 1 to 3. For
	 * English text each word of a definition becomes a span that copies it into the search box.
	 */
	private void refreshCrossHelp(ArrayList<SENS> sensList, LinearLayout ll, boolean isEngEng) {
		LayoutParams item_paddingBottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item_paddingBottom.setMargins(0, 12, 0, 0);
		TextView tempView = new TextView(getApplicationContext());
		tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getPosTextFontSize());
		TextPaint paint = tempView.getPaint();
		float posTvWidth = 0;

		for (SENS sens : sensList) {
			if (sens.getPos().equalsIgnoreCase("web"))
				continue;
			float temp = paint.measureText(sens.getPos());
			if (posTvWidth < temp) {
				posTvWidth = temp;
			}
		}
		posTvWidth += 10;

		for (SENS sens : sensList) {
			if (sens.getPos().equalsIgnoreCase("web"))
				continue;
			final LinearLayout posFrame = (LinearLayout) LayoutInflater
					.from(getApplicationContext()).inflate(R.layout.exp_web_item, null);
			posFrame.setLayoutParams(item_paddingBottom);
			TextView posTv = (TextView) posFrame.findViewById(R.id.exp_web_pos);
			posTv.setWidth((int) posTvWidth);
			posTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getPosTextFontSize());
			posTv.setText(sens.getPos());

			LinearLayout expFrame = (LinearLayout) posFrame.findViewById(R.id.exp_web_frame);
			int count = 0;
			for (SEN sen : sens.getSenses()) {
				// ++count > 3 stops at the fourth definition, so numbers 1 to 3 are shown.
				if (++count > 3)
					break;
				LinearLayout expItemLayout = new LinearLayout(
						getApplicationContext());
				expItemLayout.setOrientation(LinearLayout.HORIZONTAL);
				TextView numTv = new TextView(getApplicationContext());
				numTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility.getContentFontSize());
				numTv.setText(count + " ");
				numTv.setLayoutParams(item_paddingBottom);
				expItemLayout.addView(numTv);

				TextView expTv = new TextView(getApplicationContext());
				expTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSettingUtility
						.getContentFontSize());
				expTv.setTextColor(getApplicationContext().getResources().getColor(R.color.definition));
				expTv.setLayoutParams(item_paddingBottom);
				if (!isEngEng) {
					expTv.setText(sen.getDefinition());
				} else {
					// Every word of an English definition becomes clickable
					expTv.setMovementMethod(LinkMovementMethod.getInstance());
					final String src = sen.getDefinition();
					SpannableStringBuilder ssb = new SpannableStringBuilder(src);
					// Splits on whitespace, commas, brackets, periods, angle brackets, quotes,
					// semicolons, parentheses and equals signs; adjacent separators yield empty
					// tokens, which are skipped below.
					final String[] strs = src.split("\\s|,|\\[|\\]|\\.|\\<|"
							+ "\\>|\"|;|\\(|\\)|=");
					int index = 0;
					for (final String str : strs) {
						if (str.length() == 0)
							continue;
						// Searching from the end of the previous token maps repeated words to
						// successive occurrences: in "a cat, a dog" the second "a" is found at 7,
						// not 0.
						final int location = src.indexOf(str, index);
						index = location + str.length();
						ssb.setSpan(
								new WordClickable(
										str,
										getApplicationContext().getResources()
												.getColor(R.color.definition),
										false), location, str.length()
										+ location, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					expTv.setText(ssb);
				}
				expItemLayout.addView(expTv);
				expFrame.addView(expItemLayout);
			}
			ll.addView(posFrame);
		}
	}
	
	/**
	 * For a VIEW intent with a data URI, searches the "p" query parameter when present; any other
	 * intent, a missing URI or a missing parameter does nothing.
	 */
	private void getParameterFormWeb() {
		Intent intent = this.getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();

			if (uri != null) {
				this.mWebWord = uri.getQueryParameter("p");
				if (this.mWebWord != null) {
					this.search(this.mWebWord);
				}
			}
		}
	}
}
