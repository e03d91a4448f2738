/*
 * Runs a small lookup screen. Typing in the input asks the QueryManager for suggestions, which
 * showSuggestions filters into suggestionItems, the list the adapter draws; an empty input shows
 * saved history rows with a footer instead. Pressing Enter or tapping a row calls search, which
 * resets the result views and calls lookupWord; its callback fills in the headword,
 * pronunciations, definitions and inflections. The lookup callback stores the response in
 * webResult, which the add-to-word-list button reads later. Pausing closes the screen, and finish
 * can first open the overlay permission screen and then start the floating-window service.
 */
package evratix.android.activity;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import evratix.android.adapter.SuggestionAdapter;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.WordListManager;
import evratix.android.query.callback.ResultCallback;
import evratix.android.query.callback.CollectCallback;
import evratix.android.query.callback.SuggestListCallback;
import evratix.android.query.callback.WordResultListener;
import evratix.android.query.callback.CancelCallback;
import evratix.android.query.AppContext;
import evratix.android.query.QueryManager;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.parser.InflectionFormatter;
import evratix.android.query.schema.WebResult;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.Tag;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.module.dialog.fragment.ClearHistoryDialog;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.service.FloatWindows;
import evratix.android.utility.HashUtils;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.FontManager;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.utility.Analytics;
import evratix.android.utility.TextUtil;
import evratix.android.utility.AppConstants;
import evratix.android.view.ResultPage.LexASFooterView;

import valnevia.android.analytics.StatsManager;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubblePopupHelper;
import com.daasuu.bl.BubbleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickSearchActivity extends BaseActivity {
    private TextView searchButton = null;
    private View emptyView = null;
    /**
     * Backing list handed to the adapter in initResultList, so it is cleared and refilled in place
     * rather than replaced. Each map carries the keys word, wordExp, wordPart1 and wordPart2.
     */
    private ArrayList<HashMap<String, String>> suggestionItems = null;
    private float textSize;
    /**
     * Caps how many suggestion pairs are examined, not how many rows are added, since skipped
     * pairs still use up an index.
     */
    private final int maxSuggestions = 20;
    private ImageView addToWordListButton;
    private WordListManager wordListManager;
    private NotebookManager notebookManager;
    private ScrollView scrollView;
    private LinearLayout skipInfFrame;
    private TextView skipInfText;
    private TextView headword;
    private ImageView ukPronButton;
    private ImageView usPronButton;
    private TextView ukPronText;
    private TextView usPronText;
    private LinearLayout pronLayout;
    private LinearLayout localLayout;
    private LinearLayout transformationLayout;
    private TextView infsTitle;
    private ImageView bingSearchButton;
    private QueryHistory queryHistory;
    /**
     * Latest history snapshot read by refreshHistory.
     */
    private ArrayList<Pair<String, String>> suggestionPairs;
    private int historyIndex = 0;
    private StatsManager statsManager = null;
    /**
     * Query last sent to lookupWord; the web search button appends this, not the current input
     * text.
     */
    private String lastQuery = "";
    private RelativeLayout clearButton;
    private EditText input = null;
    /**
     * Response from the most recent lookup callback. The add-to-word-list click reads its
     * relations for phonetics.
     */
    private WebResult webResult;
    /**
     * Trimmed, lowercased query of the last search; search compares against it to skip repeated
     * lookups.
     */
    private String currentQuery = "";
    private QueryManager queryManager = null;
    private TextView goDictButton;
    private SuggestionAdapter adapter = null;
    private InputMethodManager inputMethodManager;
    private LexASFooterView footerView;
    private ListView resultList = null;
    /**
     * Adapter position of the row last long-pressed, read later by the popup's delete handler.
     */
    private int selectedPosition = 0;
    private LinearLayout inflectionLayout;
    private View popupView;
    private PopupWindow popupWindow = null;
    /**
     * Set once finish has opened the overlay permission screen and never reset. It keeps onPause
     * from finishing while that screen is in front, and it stops finish from opening the screen a
     * second time.
     */
    private boolean overlayPermissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);
        setContentView(R.layout.activity_quick_search);
        // Order matters: initViews finds resultList and input, which initResultList uses at once.
        // scrollView is found in initBingButton and is only read later by event handlers.
        initViews();
        initResultList();
        initBingButton();
        statsManager = StatsManager.getInstance(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Read on every resume; the text views built at run time for definitions and messages take
        // their pixel size from this value.
        textSize = getResources().getDimension(R.dimen.txt_L1_chinese);
        super.onResume();

        //Clipboard
        Intent intent = getIntent();
        // The clipboard text is removed from the intent once used, so a later resume with the same
        // intent does not search again. The search passes false, so it is skipped when the text
        // matches the current query.
        String clipData = intent.getStringExtra("valnevia.android.quicksearch.Clipdata");
        if (clipData != null) {
            input.setText(clipData);
            intent.removeExtra("valnevia.android.quicksearch.Clipdata");
            search(clipData, false);
            statsManager.logClick("copySearch");
        }

        //Record the launch source
        String source = intent.getStringExtra("source");
        // Only the four known sources map to an event; any other value leaves the event empty and
        // nothing is logged.
        if (source != null && (! source.isEmpty())) {
            String event = "";
            switch (source) {
                case "float" : event = UmengEvents.floatClick; break;
                case "notify" : event = UmengEvents.notificationClick; break;
                case "widget" : event = UmengEvents.widgeClick; break;
                case "browser" : event = UmengEvents.browserClick; break;
                default: break;
            }
            if (!event.isEmpty()) {
                UmengEvents.logEvent(null, this, event);
            }
        }
    }

    /**
     * Any pause closes this screen, so it never stays in the back stack, except while the overlay
     * permission screen that finish() opened is in front; the empty area's click handler calls
     * onPause() directly to get the same close-on-tap behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!overlayPermissionRequested) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup window from staying attached after the activity is
        // destroyed.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        try{
            if (PersonalizationSettings.floatingWindowOn == true) {
                boolean permissionScreenOpened = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this) && !overlayPermissionRequested) {
                    try {
                        Intent intentActivity = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intentActivity, AppConstants.requestCode);
                        // The flag also stops onPause from finishing the activity while the
                        // settings screen covers it.
                        permissionScreenOpened = overlayPermissionRequested = true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // When the overlay permission screen was opened, the activity stays open for its
                // result, and onActivityResult closes it again, which starts the float service;
                // otherwise, including when no settings screen exists, it starts right away.
                if (permissionScreenOpened) {
                    return;
                }
                startFloatService();
            }
        } catch (Exception e) {
        }
        super.finish();

        //add cross-windows animation
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void startFloatService() {
        Intent service = new Intent(this, FloatWindows.class);
        startService(service);
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        queryHistory = QueryHistory.getInstance();
        notebookManager = NotebookManager.getInstance(this);

        queryManager = QueryManager.getInstance(AppContext.getContext());
        searchButton = (TextView) findViewById(R.id.quick_searchbtn);
        clearButton  = (RelativeLayout) findViewById(R.id.quick_deletebtn);
        input = (EditText) findViewById(R.id.quick_input);
        emptyView = findViewById(R.id.quick_empty);
        resultList = (ListView) findViewById(R.id.quick_list);
        goDictButton = (TextView) findViewById(R.id.quick_goDict);
        addToWordListButton = (ImageView) findViewById(R.id.btn_addtowordlist);
        ukPronButton = (ImageView) findViewById(R.id.qbtn_pron_UK);
        usPronButton = (ImageView) findViewById(R.id.qbtn_pron_US);
        ukPronText = (TextView) findViewById(R.id.qtv_pron_UK);
        usPronText = (TextView) findViewById(R.id.qtv_pron_US);
        pronLayout = (LinearLayout) findViewById(R.id.qll_pron);
        wordListManager = new WordListManager(this, new CollectCallback() {
            @Override
            public void onCollect(boolean collect) {
                // Swaps the favourite drawable to match the collected state reported by
                // WordListManager.
                addToWordListButton.setBackgroundDrawable(collect ? getResources().getDrawable(R.drawable.favorite_click) : getResources().getDrawable(R.drawable.favorite_normal));
            }
        });
        addToWordListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ukPhone = "";
                String usPhone = "";
                // Scans the relations for UK and US entries, compared ignoring case; when a type
                // repeats, the last match wins. An accent that is absent is passed on as an empty
                // string.
                for (Relation relation : webResult.getRelations()) {
                    if (relation.getRelationType().equalsIgnoreCase("UK")) {
                        ukPhone = relation.getTarget();
                    }
                    if (relation.getRelationType().equalsIgnoreCase("US")) {
                        usPhone = relation.getTarget();
                    }
                }
                wordListManager.collectWithUsUkPhonetics(addToWordListButton, input.getText().toString(), ukPhone, usPhone);
            }
        });
        emptyView.setFocusable(true);
        input.setSelectAllOnFocus(true);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit switches back from the result page to the list. This includes edits
                // made by setText in onResume and the row click, which search then reverses by
                // hiding the list.
                scrollView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                final String query = input.getText().toString().trim();
                clearButton.setVisibility(query.isEmpty()?View.GONE:View.VISIBLE);
                // Empty or whitespace-only input drops the suggestion rows and shows history
                // instead.
                if(TextUtils.isEmpty(query)) {
                    suggestionItems.clear();
                    adapter.notifyDataSetChanged();
                    refreshHistory();
                    return;
                }

                // The lookup is asynchronous, and the callback gets the query captured at edit
                // time. showSuggestions re-reads the field, so stale replies for older text are
                // filtered against the live input. Empty replies and errors leave the current rows
                // as they are.
                queryManager.querySuggest(query, new SuggestListCallback() {
                    @Override
                    public void onResult(String input, ArrayList<Pair<String, String>> suggestions) {
                        if (suggestions != null && suggestions.size() > 0) {
                            showSuggestions(query, suggestions);
                        }
                    }

                    @Override
                    public void onError(String input, String message) {
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String query = input.getText().toString().trim();
                clearButton.setVisibility(query.isEmpty()?View.GONE:View.VISIBLE);
            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter arrives as both a down and an up event, so search runs twice. The second
                // call returns early because the query equals currentQuery and queryChanged is
                // false. Returning true consumes the key, so no newline reaches the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    final String query = input.getText().toString().trim();
                    search(query, false);
                    return true;
                }
                return false;
            }
        });
        input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                // Returning false lets the EditText still handle the touch, placing the cursor and
                // taking focus.
                return false;
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPause();
            }
        });
        goDictButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullSearch();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                scrollView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // After clearing, the keyboard is shown again so the user can type a new word
                // straight away.
                imm.showSoftInput(input, 0);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                // Despite its name, this button closes the screen after hiding the keyboard;
                // finish may also start the floating-window service.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                finish();
            }

        });
        resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Long-press acts only while the history footer is visible, meaning the rows are
                // history entries. Returning true keeps the normal item click from firing too.
                if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
                    selectedPosition = position;
                    showHistoryPopup(view);
                    return true;
                }
                return false;
            }});

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the keyboard; the flag argument is ignored by
                // hideKeyboard.
                resultCallback.hideKeyboard(true);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Called when the clear-history dialog is confirmed. It empties the stored history, drops the
     * footer and empties the visible rows.
     */
    public void clearHistory() {
        queryHistory.clear();
        footerView.setVisibility(View.GONE);
        resultList.removeFooterView(footerView);
        suggestionItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The footer is added only when none is attached, and it is passed false for isSelectable so
     * it cannot be clicked as a row. Once removed for an empty history, a later call creates a
     * fresh footer. When history is empty this method does not clear the rows; callers clear them
     * first.
     */
    private void refreshHistory() {
        suggestionPairs = queryHistory.getItems();
        int footerViewCount = resultList.getFooterViewsCount();
        if (suggestionPairs.size() > 0) {
            if (footerViewCount == 0) {
                footerView = new LexASFooterView(this, resultCallback);
                resultList.addFooterView(footerView, null, false);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
                resultList.removeFooterView(footerView);
            }
        }

        if (suggestionPairs != null && suggestionPairs.size() > 0) {
            showHistory(suggestionPairs);
        }
    }

    private void openFullSearch() {
        // The empty check runs on the untrimmed text, while the extra sent is trimmed.
        if(input.getText().toString().isEmpty()) {
            ToastUtil.showToast(getString(R.string.search_no_input));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, LEXSecondaryActivity.class);
        // REORDER_TO_FRONT brings an already running instance of the full search screen forward
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("query", input.getText().toString().trim());
        startActivity(intent);
        UmengEvents.logEvent("QuickSearch", this, UmengEvents.qsSearch);
    }

    private void initBingButton() {
        scrollView = (ScrollView) findViewById(R.id.quick_scrollView);
        skipInfFrame = (LinearLayout) findViewById(R.id.quick_skipInf_frame);
        skipInfText = (TextView) findViewById(R.id.quick_skipInf_TextView);
        headword = (TextView) findViewById(R.id.quick_headword);

        localLayout = (LinearLayout) findViewById(R.id.quick_LocalLayout);
        transformationLayout = (LinearLayout) findViewById(R.id.quick_transformation);
        infsTitle = (TextView) findViewById(R.id.quick_infsTitle);
        bingSearchButton = (ImageView) findViewById(R.id.quick_bingSearchBtn);
        inflectionLayout = (LinearLayout) findViewById(R.id.ll_inflection);
        bingSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, a toast is shown and no browser intent is sent.
                if(NetworkUtil.getNetworkType(QuickSearchActivity.this) == NetworkUtil.NETWORK_NONE) {
                    ToastUtil.showToast(QuickSearchActivity.this.getResources().getString(R.string.NoNetworkError));
                    return;
                }
                // The search term is lastQuery, the word last looked up, not whatever is currently
                // typed.
                Uri uri = Uri.parse("https://m.cn.bing.com/search?mkt=zh-CN&form=BDCN23&q=" + lastQuery);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                UmengEvents.logEvent("QuickSearch", QuickSearchActivity.this, UmengEvents.openBing);
            }
        });
    }

    private void initResultList() {
        suggestionItems = new ArrayList<HashMap<String, String>>();
        adapter = new SuggestionAdapter(suggestionItems, this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                HashMap<String, String> item = (HashMap<String, String>) ((ListView) adapterView).getItemAtPosition(position);
                String word = item.get("word");
                input.setText(word);
                search(word, true);
            }
        });
        refreshHistory();
    }

    /**
     * Hides every result section and empties localLayout. showDefinitions and showNoLocalResult
     * append to it, so without removeAllViews rows from earlier searches would pile up. The
     * add-to-word-list button and inflection rows are handled by the show methods instead.
     */
    private void resetResultViews() {
        //clear local layout
        scrollView.setVisibility(View.VISIBLE);
        skipInfFrame.setVisibility(View.GONE);
        headword.setVisibility(View.GONE);
        pronLayout.setVisibility(View.GONE);

        localLayout.setVisibility(View.GONE);
        localLayout.removeAllViews();
        transformationLayout.setVisibility(View.GONE);

        scrollView.smoothScrollTo(0, 0);
    }

    private void updateBingIcon() {
        // Value 0 selects one icon; any other value selects the English-labelled icon.
        if (PersonalizationSettings.languageOption == 0) {
            bingSearchButton.setImageResource(R.drawable.bing_search_icon);
        } else {
            bingSearchButton.setImageResource(R.drawable.bing_search_eng_icon);
        }
    }

    private void showSuggestions(String query, ArrayList<Pair<String, String>> suggestions) {
        if (suggestions == null || suggestions.size() <=0) {
            return;
        }

        // The field is re-read because this runs from an async callback. If the user emptied it
        // meanwhile, history is shown instead of the stale suggestions.
        final String curInput = input.getText().toString().trim();
        clearButton.setVisibility(curInput.isEmpty()?View.GONE:View.VISIBLE);
        if(TextUtils.isEmpty(curInput)) {
            if (suggestionItems != null) {
                suggestionItems.clear();
            }
            adapter.notifyDataSetChanged();
            refreshHistory();
            return;
        }

        // The history footer is taken off while suggestions are listed, so a long-press does
        // nothing on suggestion rows.
        if (footerView != null){
            footerView.setVisibility(View.GONE);
            if (resultList.getFooterViewsCount() > 0) {
                resultList.removeFooterView(footerView);
            }
        }

        suggestionItems.clear();
        if (query == null || query.isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Example with query "app": the pair ("Apple", "n. fruit") gives wordPart1 "App", taken
        // from the candidate so its case is kept, and wordPart2 "le". A pair whose explanation is
        // null or one character long is skipped but still counts toward the cap. A candidate
        // shorter than the query, such as "ap", ends the whole loop, so later pairs are never
        // checked.
        for(int i = 0; i < maxSuggestions && i < suggestions.size(); i++) {
            String candidate = suggestions.get(i).first;
            String wordExp = suggestions.get(i).second;
            if(wordExp == null || wordExp.length() <= 1) {
                continue;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("word", candidate.trim());
            map.put("wordExp", wordExp.trim());
            // This break also guards the substring below, which would throw if the candidate were
            // shorter than the query.
            if (query.length() > candidate.trim().length()) {
                break;
            }
            String wordPart1 = candidate.trim().substring(0, query.length());
            if (wordPart1.equalsIgnoreCase(query)) {
                String wordPart2 = candidate.substring(query.length(), candidate.length());
                map.put("wordPart1", wordPart1);
                map.put("wordPart2", wordPart2);
                suggestionItems.add(map);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike suggestions, history has no cap or prefix match. Each row puts the whole word in
     * wordPart2 with an empty wordPart1. Rows whose explanation is null or one character long are
     * dropped, which is why display positions need mapping through toHistoryIndex.
     */
    private void showHistory(ArrayList<Pair<String, String>> history) {
        if (history == null || history.size() <= 0) {
            suggestionItems.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        suggestionItems.clear();
        for(int i = 0; i < history.size(); i++) {
            String word = history.get(i).first;
            String wordExp = history.get(i).second;
            if(wordExp == null || wordExp.length() <= 1) {
                continue;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("word", word.trim());
            map.put("wordExp", wordExp.trim());
            String wordPart2 = word.trim();
            map.put("wordPart1", "");
            map.put("wordPart2", wordPart2);
            suggestionItems.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    private void lookupWord(final String query) {
        // The response arrives asynchronously. lastQuery is set right after the call, before the
        // reply, so the web search button uses the new word even while the lookup is pending.
        queryManager.querySentence(query, new WordResultListener() {
            @Override
            public void onResult(String input, QueryResponse data) {
                // A response without a web result shows the no-result message; an error only logs,
                // leaving the reset page empty.
                webResult = data.getWebResult();
                if(webResult != null) {
                    showWordResult(webResult, query);
                } else {
                    showNoLocalResult(query);
                }
            }

            @Override
            public void onError(String input, String message) {
                if (!TextUtils.isEmpty(message)) {
                    Log.i("valneVia", message);
                }
            }
        }, true);
        lastQuery = query;
    }

    private void search(String query, boolean queryChanged) {
        if(query == null || query.trim().isEmpty()) {
            return;
        }

        // Normalising before the comparison means "Hello" and " hello " count as the same query.
        // The collect state is refreshed even when the lookup itself is skipped.
        query = query.trim().toLowerCase();
        wordListManager.refreshCollectState(query);

        // queryChanged true, used by the row click and the paste path, forces a new lookup even
        // for the same word.
        if (currentQuery.equals(query) && !queryChanged) {
            return;
        }
        currentQuery = query;

        //Prepare the result page
        resetResultViews();

        //Lookup the word
        lookupWord(query);
        resultList.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        //Hide the soft keyboard and show the result page
        input.clearFocus();
        // Focus moves to emptyView, made focusable in initViews, so the input loses focus and the
        // keyboard does not reopen.
        emptyView.requestFocus();
        InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( input.getWindowToken(), 0 );
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Appended to localLayout, which resetResultViews emptied; the add-to-word-list button is
     * hidden because there is nothing to save.
     */
    private void showNoLocalResult(String query) {
        TextView errorMsg = new TextView(this);
        errorMsg.setText(getResources().getString(R.string.NoLocalResult));
        errorMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        errorMsg.setTextColor(getResources().getColor(R.color.word));
        localLayout.addView(errorMsg);
        localLayout.setVisibility(View.VISIBLE);
        addToWordListButton.setVisibility(View.GONE);
    }

    private void showWordResult(WebResult webResult, String query) {
        if (webResult == null) {
            addToWordListButton.setVisibility(View.GONE);
            return;
        }

        // The add-to-word-list button is shown only when the main definition has text.
        if(TextUtils.isEmpty(webResult.getMainDefinition().toString())) {
            addToWordListButton.setVisibility(View.GONE);
        }
        else {
            addToWordListButton.setVisibility(View.VISIBLE);
        }

        //headword
        headword.setText(webResult.getMainText());
        headword.setVisibility(View.VISIBLE);

        //pronunciation
        showPronunciations(webResult);

        //definition
        showDefinitions(webResult);

        //Inflections
        showInflections(webResult.getTags(), query);
    }

    /**
     * Returns early, leaving pronLayout hidden by resetResultViews, when there are no relations or
     * the first relation has no type.
     */
    private void showPronunciations(WebResult webResult) {
        if(webResult.getRelations() == null
                || webResult.getRelations().size() == 0) {
            return;
        }
        if(webResult.getRelations().get(0).getRelationType()==null) {
            return;
        }
        if(webResult == null || webResult.getRelations() == null
                || webResult.getRelations().size() == 0) {
            pronLayout.setVisibility(View.GONE);
            return;
        }

        usPronText.setTypeface(FontManager.getInstance().getTypeface());
        ukPronText.setTypeface(FontManager.getInstance().getTypeface());
        ukPronText.setText("");
        usPronText.setText("");

        HashMap<String, String> prons = new HashMap<String, String>();

        // Relation types are lowercased into a map, so for a repeated type only the last target is
        // kept. Each value is later shown as "[value]  ". A PY entry shares the US text slot, has
        // no prefix, and adds no width.
        for (Relation relation : webResult.getRelations()) {
            String key = relation.getRelationType();
            if (key == null) {
                continue;
            }
            prons.put(key.toLowerCase(), relation.getTarget());
        }

        float usWidth = 0;
        float ukWidth = 0;
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float volWidth = getResources().getDimension(R.dimen.iv_width_L2);
        float imgmarginRest = 2 * volWidth;
        float pronMargin = getResources().getDimension(R.dimen.page_margin_pron);
        float defaultMargin = getResources().getDimension(R.dimen.page_margin_default);

        for (Map.Entry<String,String> entry : prons.entrySet()) {
            String prfix="";
            String curPron=entry.getValue();
            prfix="[";
            curPron=prfix+curPron+"]  ";

            if (entry.getKey() == null) {
                continue;
            }

            if (entry.getKey().equalsIgnoreCase("US")) {
                usPronText.setText("美 " + curPron);
                usPronText.setVisibility(View.VISIBLE);
                usWidth = measureTextWidth("美 " + curPron, usPronText.getTextSize());
                usPronButton.setVisibility(View.VISIBLE);
            }

            if (entry.getKey().equalsIgnoreCase("PY")) {
                usPronText.setText(curPron);
                usPronText.setVisibility(View.VISIBLE);
                usPronButton.setVisibility(View.VISIBLE);
            }

            if (entry.getKey().equalsIgnoreCase("UK")) {
                ukPronText.setText("英 " + curPron);
                ukPronText.setVisibility(View.VISIBLE);
                ukPronButton.setVisibility(View.VISIBLE);
                ukWidth = measureTextWidth("英 " + curPron, ukPronText.getTextSize());
            }
        }

        imgmarginRest += pronMargin;
        imgmarginRest += 2*defaultMargin;
        // Example: screen 1080 px, US text 400, UK text 420, speaker icon 60 (counted twice, 120),
        // pron margin 40, default margin 30 (counted twice, 60). That gives 1080 - (820 + 220) =
        // 40, which is under 50, so the two lines stack vertically. Otherwise they sit side by
        // side.
        float restSpace = screenWidth - (usWidth + ukWidth + imgmarginRest);
        if (restSpace < 50) {
            pronLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            pronLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        pronLayout.setVisibility(View.VISIBLE);

        String query = webResult.getMainText();
        if(TextUtils.isEmpty(webResult.getMainText())) {
            query = webResult.getQuery();
        }
        query = query.toLowerCase();

        // The audio key is the result's subtitle, or when that is empty an MD5 hash of the
        // lowercased headword, or of the query when there is no headword. No play listeners are
        // attached for Chinese text.
        String queryEncoding = webResult.getSubtitle();
        if(queryEncoding .isEmpty()) {
            queryEncoding = HashUtils.md5UnicodeHash(query);
        }
        boolean isChinese = TextUtil.isChineseText(query);

        if(queryEncoding .isEmpty() || isChinese) {
            return;
        }

        final String finalQuery = queryEncoding;
        // Each accent's text and speaker icon play the same key. The second argument is true for
        // US and false for UK; each tap also logs an analytics event with the voice type.
        usPronText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance(QuickSearchActivity.this).playAudio(finalQuery, true, true);
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put(Analytics.typeKey, Analytics.usVoiceKey);
                Analytics.trackEvent(QuickSearchActivity.this, Analytics.code4B, Analytics.code10, parameter);
            }
        });
        ukPronText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance(QuickSearchActivity.this).playAudio(finalQuery, false, true);
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put(Analytics.typeKey, Analytics.ukVoiceKey);
                Analytics.trackEvent(QuickSearchActivity.this, Analytics.code4B, Analytics.code10, parameter);
            }
        });
        usPronButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance(QuickSearchActivity.this).playAudio(finalQuery, true, true);
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put(Analytics.typeKey, Analytics.usVoiceKey);
                Analytics.trackEvent(QuickSearchActivity.this, Analytics.code4B, Analytics.code10, parameter);
            }
        });
        ukPronButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance(QuickSearchActivity.this).playAudio(finalQuery, false, true);
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put(Analytics.typeKey, Analytics.ukVoiceKey);
                Analytics.trackEvent(QuickSearchActivity .this, Analytics.code4B, Analytics.code10, parameter);
            }
        });
    }

    /**
     * Measured with a fresh Paint that sets only the text size, so the default typeface is used,
     * not the FontManager one. Null or empty text gives 0.
     */
    public float measureTextWidth(String text, float textSize) {
        if (text == null || "".equals(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    private void showDefinitions(WebResult webResult) {
        for (SenseGroup sense : webResult.getExamples()) {
            // Groups whose part of speech is "web" are left out of the local definitions.
            if (sense.getPartOfSpeech().equalsIgnoreCase("web")) {
                continue;
            }
            String definitionLabel = sense.getPartOfSpeech() + ".  ";
            String definition = "";
            int count = 0;
            for (Sense s : sense.getSenses()) {
                count++;
                definition += s.getDisplayText() + "; ";
                // The check runs after appending, so up to four senses are joined. With five
                // senses a to e, the text is "a; b; c; d; ".
                if (count > 3) {
                    break;
                }
            }

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams mPara = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mPara.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(mPara);
            TextView definitionLabelText = new TextView(this);
            definitionLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            definitionLabelText.setTextColor(getResources().getColor(R.color.lex_serp_more_));
            SpannableString spannableString = new SpannableString(definitionLabel);
            // The whole label, such as "n.  ", is drawn bold italic in its own TextView ahead of
            // the definition text.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, definitionLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            definitionLabelText.setText(spannableString);

            TextView definitionText = new TextView(this);
            definitionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            definitionText.setTextColor(getResources().getColor(R.color.lex_serp_more_));
            definitionText.setText(definition);

            layout.addView(definitionLabelText);
            layout.addView(definitionText);

            localLayout.addView(layout);
        }

        // localLayout is made visible even when every group was skipped.
        localLayout.setVisibility(View.VISIBLE);
    }

    private void showInflections(ArrayList<Tag> tags, String query) {
        ArrayList<String> definitionLabels = new ArrayList<String>();

        // Collects the tag values that differ from the query, ignoring case, and drops any tag
        // equal to an earlier one. It fills only the local definitionLabels list; the rows below
        // are built from tags directly.
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getValue().equalsIgnoreCase(query)) {
                continue;
            }

            boolean duplicate = false;

            for (int j = i - 1; j >= 0; j--) {
                if (tags.get(j).equals(tags.get(i))) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                definitionLabels.add(tags.get(i).getValue());
            }
        }

        //if tags is empty, we will not show "Inflection" section
        if (tags.size() == 0) {
            transformationLayout.setVisibility(View.GONE);
            inflectionLayout.setVisibility(View.GONE);
        } else {
            inflectionLayout.setVisibility(View.VISIBLE);
            transformationLayout.setVisibility(View.VISIBLE);
            infsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Reads the webResult field rather than a parameter. With no query it returns before
            // the old inflection rows are replaced.
            if(webResult.getQuery() == null) {
                return;
            }

            // Rows from the previous search are cleared, since inflectionLayout is not emptied by
            // resetResultViews.
            inflectionLayout.removeAllViews();

            for (Tag tag : tags) {
                RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.word_inflation_item, null, false);
                TextView inflectionTitle =(TextView) ViewUtils.findChildView(v, R.id.tv_inf_T);
                TextView inflectionContent= (TextView) ViewUtils.findChildView(v, R.id.tv_inf_IE);

                // Each tag gets one inflated row: a label formatted from the tag's label plus ":
                // ", and the tag value.
                inflectionTitle.setText(InflectionFormatter.getInflectionLabel(tag.getLabel(), this) + ": ");
                inflectionContent.setText(tag.getValue());
                inflectionLayout.addView(v);
            }
        }
    }

    /**
     * Initialised with the instance, before onCreate runs, so it is already set when
     * refreshHistory passes it to the footer view.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onClearHistory() {
            // The dialog is shown through a fragment transaction; history is cleared only when the
            // user confirms.
            ClearHistoryDialog alertDialog = new ClearHistoryDialog();
            alertDialog.setListener(new CancelCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    clearHistory();
                    UmengEvents.logEvent(null, QuickSearchActivity.this, UmengEvents.resultClearHistory);
                    Analytics.trackEvent(QuickSearchActivity.this, Analytics.code4B, Analytics.code2D, null);
                }
            });
            android.app.FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
            mFragTransaction.add(alertDialog, "MSADialog");
            mFragTransaction.commit();
        }

        @Override
        public void hideKeyboard(boolean flag) {
            // Hides the keyboard only when the input method manager is active for this window.
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }

        @Override
        public void onQuerySelected(String query) {

        }
    };

    private void pasteClipboard() {
        // Uses the older text ClipboardManager. Non-null clipboard text is trimmed, placed in the
        // input and searched with queryChanged true, so it runs even when the text matches the
        // current query.
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if(clip.getText()!=null) {
            String text = clip.getText().toString().trim();
            input.setText(text);
            search(text, true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the overlay permission screen closes the activity, which starts the float
        // service whatever the result.
        if (requestCode == AppConstants.requestCode) {
            finish();
        }
    }

    /**
     * Maps a displayed history position to the stored index by skipping entries that showHistory
     * drops. Example with explanations "ok", "", "x", "good": display 0 maps to 0, and display 1
     * skips index 1 (empty) and index 2 (one character) and maps to 3. Returns the position
     * unchanged if no match is found.
     */
    private int toHistoryIndex(int position) {
        ArrayList<Pair<String, String>> items = queryHistory.getItems();
        int remaining = position;
        for (int i = 0; items != null && i < items.size(); i++) {
            String wordExp = items.get(i).second;
            if (wordExp == null || wordExp.length() <= 1) {
                continue;
            }
            if (remaining-- == 0) {
                return i;
            }
        }
        return position;
    }

    @SuppressWarnings("deprecation")
    private void showHistoryPopup(View view) {
        // The popup is built once and reused; its delete listener is rebound on each show, and it
        // reads selectedPosition when clicked.
        if(popupWindow == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_history_del, null);
            popupWindow = BubblePopupHelper.create(this, (BubbleLayout) popupView);
        }

        LinearLayout deleteHistory = (LinearLayout) popupView.findViewById(R.id.llquick_dele_his);
        deleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed index is mapped to the stored history index, since rows with an
                // empty or one-character explanation are not listed.
                suggestionItems.remove(selectedPosition);
                // The argument is evaluated before remove runs, so the mapping still sees the
                // entry that is about to be deleted.
                queryHistory.remove(toHistoryIndex(selectedPosition));
                // Once the last row is gone, the footer is removed and the list hidden, so no
                // empty history area stays on screen.
                if (suggestionItems.size() <= 0 && footerView != null) {
                    footerView.setVisibility(View.GONE);
                    resultList.removeFooterView(footerView);
                    resultList.setVisibility(View.GONE);
                }

                // The adapter is refreshed only while the list is still visible.
                if (adapter != null && resultList != null && resultList.getVisibility() == View.VISIBLE) {
                    adapter.notifyDataSetChanged();
                }
                popupWindow.dismiss();
            }});

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // Returning false lets each touch reach the popup's own views as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        int[] location=new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int height = view.getHeight();
        int width = view.getWidth();
        int viewPaddingTop = view.getPaddingTop();
        int viewPaddingBottom = view.getPaddingBottom();

        int popupWidth = (int)view.getResources().getDimension(R.dimen.quick_del_history);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The window width comes from a dimension, while the horizontal position below uses the
        // measured content width.
        popupWindow.setWidth(popupWidth);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        popupWindow.getContentView().measure(widthMeasureSpec, heightMeasureSpec);
        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        int popupWidth1 = popupWindow.getContentView().getMeasuredWidth();

        // Centres the popup horizontally on screen, shifted by the row's left padding, and places
        // it just under the pressed row.
        int posX = screenWidth / 2 - popupWidth1 / 2 - view.getPaddingLeft();
        int posY = y + height;

        // Flips the popup above the row when it would come within 5 px of the screen bottom.
        // Example: row top 1700, height 120, popup 200, screen 1920 gives 1820 + 200 = 2020, which
        // is over 1915, so it sits at 1500 with the arrow pointing down.
        if (posY + popupHeight > screenHeight - 5) {
            posY = y - popupHeight;
            ((BubbleLayout) popupView).setArrowDirection(ArrowDirection.BOTTOM);
        } else {
            ((BubbleLayout) popupView).setArrowDirection(ArrowDirection.TOP);
        }

        // When the popup is already showing, it is not shown again or moved.
        if(!popupWindow.isShowing()) {
            popupWindow.showAtLocation(view,  Gravity.NO_GRAVITY, posX, posY);
        }
    }
}
