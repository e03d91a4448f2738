/*
 * Runs a dictionary lookup screen: init binds the views and builds the helper builders around one
 * shared SuggestCallback, searchWord starts a lookup, and two result callbacks draw what comes
 * back. A search goes to queryManager.search with both networkCallback and localCallback, and each
 * callback can pass the word to the other source (querySentence or queryExample) when
 * shouldUseLocal allows it. A five-second TimerTask queries the local source if no callback has
 * cleared requestPending by then. queryResult, currentWord, requestPending and the timer fields
 * are shared by these paths, so init must run before any query or refresh.
 */
package evratix.android.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.LEXOxfordActivity;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.ResultPopup;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.mvp.other.PopupWindowUtils;
import evratix.android.query.AppContext;
import evratix.android.query.QueryManager;
import evratix.android.query.callback.PagedCallback;
import evratix.android.query.callback.ScrollCallback;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.callback.WordResultCallback;
import evratix.android.query.callback.WordResultListener;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.parser.InflectionFormatter;
import evratix.android.query.schema.Tag;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.WebResult;
import evratix.android.utility.AndroidUtil;
import evratix.android.utility.Analytics;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.StringUtil;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.ResultPage.LexBasicView;
import evratix.android.view.WordResultScrollView;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class QueryResultController {

    /**
     * Key and values that trackStatus sends as the status attribute of the search dwell-time
     * event.
     */
    private static String statusKey = "status";

    private static String succeedValue = "succeed";

    private static String failValue = "fail";

    private Context context;

    LexBasicView basicView;

    private LexRelatedBuilder extraView;

    private View rootView;

    private QueryResponse queryResult;

    LinearLayout headerLayout;

    LinearLayout noResultLayout;

    LinearLayout buttonContainer;

    LinearLayout detailLayout;

    LinearLayout progressLayout;

    private TextView variantText;

    private WordExplainBuilder detailPanel;

    private SwitchViewFactory shortcutController;

    private ResultPopup menuView;

    private Timer refreshTimer;

    private TimerTask refreshTask;

    /**
     * Delay before the task from startTimeout queries the local source for currentWord, unless a
     * callback has already cleared requestPending.
     */
    private final long timeoutMillis = 5000;

    /**
     * Set by searchWord from the trimmed word and read by basicView.bindData on each render.
     */
    private boolean chineseInput = false;

    /**
     * Trimmed word of the latest searchWord, used by reset, showNoResult, the timeout task and
     * both reload shortcuts.
     */
    public String currentWord = "";

    private SuggestCallback actionListener;

    private WordResultScrollView resultScrollView;

    private QueryManager queryManager = null;

    private NotebookManager notebookManager = null;

    private Resources resources = null;

    /**
     * Set when a query starts; trackStatus reports the milliseconds elapsed since this value.
     */
    private long queryStartTime;

    /**
     * Last position chosen in the quick-select popup, handed back to showPopupWindow each time it
     * opens.
     */
    private String selectedPosition = "";
    /**
     * Flag of the last showResult call, which refresh reuses.
     */
    private boolean showDetail = false;

    private PopupWindowUtils popupWindow;
    private RelativeLayout quickSelectLayout;
    /**
     * True while a search waits for an answer; every callback sets it false, and the timeout task
     * queries only while it is still true.
     */
    private boolean requestPending = true;

    /**
     * Binds child views of root, creates the helpers that share actionListener, and wires scroll,
     * shortcut and quick-select events; pagedCallback may be null.
     */
    public void init(Context context, View root, PagedCallback pagedCallback) {
        this.context = context;
        rootView = root;
        quickSelectLayout = ViewUtils.findChildView(rootView, R.id.rl_quick_select);
        progressLayout = ViewUtils.findChildView(rootView, R.id.ll_pb);
        buttonContainer = ViewUtils.findChildView(root, R.id.ll_lex_btn_container);
        headerLayout = ViewUtils.findChildView(root, R.id.ll_lex_header);
        noResultLayout = ViewUtils.findChildView(root, R.id.ll_lex_noresult);
        actionListener = new SuggestCallback() {
            @Override
            public void onQuery(String word, int type) {
                // Type 0 opens LEXSecondaryActivity, 1 opens LEXOxfordActivity, and 3 runs a new
                // search on this page with localOnly and dotCode false; any other type is ignored.
                switch (type) {
                    case 0:
                        openActivity(word, LEXSecondaryActivity.class);
                        break;
                    case 1:
                        openActivity(word, LEXOxfordActivity.class);
                        break;
                    case 3:
                        searchWord(word, false, false);
                        break;
                }
            }

            @Override
            public void onWordClick(String word, View v) {
                menuView.queryAndShow(v, word);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code19, null);
            }
        };
        extraView = new LexRelatedBuilder(context, actionListener);
        menuView = new ResultPopup(context, actionListener);
        basicView = new LexBasicView(context, actionListener);
        // The basic view is added only here, so later searches just reset its headword instead of
        // adding another header.
        headerLayout.addView(basicView);
        notebookManager = NotebookManager.getInstance(context);
        queryManager = QueryManager.getInstance(context);
        resources = context.getResources();
        resultScrollView = rootView.findViewById(R.id.dict_result_scrollView);
        ImageView flodBtn = rootView.findViewById(R.id.iv_float_shortcut);
        resultScrollView.setScrollListener(flodBtn, new WordResultScrollView.ScrollListener() {
            @Override
            public void onScrolled() {
                if (null != pagedCallback) {
                    pagedCallback.onClearFocus();
                }
            }
        });
        variantText = ViewUtils.findChildView(root, R.id.tv_word_variant);
        detailLayout = ViewUtils.findChildView(root, R.id.ll_result_detail);
        detailPanel = new WordExplainBuilder(context, detailLayout, actionListener, chineseInput);
        shortcutController = new SwitchViewFactory(context, new ScrollCallback() {
            @Override
            public void onCollapse() {
                // Collapse and expand fold or unfold every section of the detail panel.
                detailPanel.setAllFolded(true);
            }

            @Override
            public void onExpand() {
                detailPanel.setAllFolded(false);
            }

            @Override
            public void onLoadOnline(View v) {
                // Both shortcuts rerun the current word through queryWord, which asks only the
                // network source through queryExample.
                queryWord(currentWord);
            }

            @Override
            public void onShowAll(View v) {
                queryWord(currentWord);
            }
        });
        popupWindow = new PopupWindowUtils(context);
        popupWindow.setOnClickPosition(new PopupWindowUtils.OnClickPosition() {
            @Override
            public void clickPosition(String str) {
                selectedPosition = str;
            }
        });
        quickSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick-select bar hides itself while the popup is open.
                quickSelectLayout.setVisibility(View.GONE);
                popupWindow.showPopupWindow(view, resultScrollView, detailPanel, quickSelectLayout, selectedPosition);

            }
        });
    }

    /**
     * Casts context to Activity, so init must receive an Activity. The header is reset to
     * currentWord, which is why searchWord sets currentWord first.
     */
    public void reset() {
        AndroidUtil.hideSoftKeyboard((Activity) context);
        variantText.setVisibility(View.GONE);
        noResultLayout.removeAllViews();
        basicView.resetHeadword(currentWord);
        buttonContainer.removeAllViews();
        detailPanel.hideAll();
    }

    /**
     * Shows the variant line for the first tag whose value equals the query, ignoring case. For
     * example, query "went" with main text "go" and a tag valued "went" builds a line from "went",
     * "go" and the tag's inflection label. Null tags are skipped, but getTags itself must not be
     * null.
     */
    private void showVariant(WebResult web) {
        if (null != web && web.getTags().size() > 0) {
            for (Tag tag : web.getTags()) {
                if (null != tag) {
                    if (null != tag.getValue() && tag.getValue().equalsIgnoreCase(web.getQuery())) {
                        variantText.setVisibility(View.VISIBLE);
                        String variant = web.getQuery() + "是" + web.getMainText() + "的"
                                + InflectionFormatter.getInflectionLabel(tag.getLabel(), context);
                        variantText.setText(variant);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks in order: a null response is empty; a header makes it non-empty even without a web
     * result; a missing web result is empty; an explanation makes it non-empty. Otherwise it is
     * empty only when explanations, derivations and definitions are all empty lists and the
     * examples count as empty.
     */
    private boolean isEmptyResult(QueryResponse result) {
        if (null == result) {
            return true;
        } else if (result.getHeader() != null) {
            return false;
        }
        WebResult web = result.getWebResult();
        if (null == web) {
            return true;
        }
        if (result.getExplanation() != null) {
            return false;
        }
        // No examples, or a single placeholder sense, counts as empty
        boolean sentenceIsEmpty = true;
        if (web.getExamples() != null && web.getExamples().size() != 0) {
            sentenceIsEmpty = false;
            // With two or more groups the examples count as present whatever their text.
            if (web.getExamples().size() == 1) {
                SenseGroup group = web.getExamples().get(0);
                if (group != null && group.getSenses() != null && group.getSenses().size() == 1) {
                    Sense sense = group.getSenses().get(0);
                    if (sense != null) {
                        String text = sense.getDisplayText();
                        if (text != null && text.equalsIgnoreCase("暂无释义")) {
                            sentenceIsEmpty = true;
                        }
                    }
                }
            }
        }
        return (web.getExplanations().size() == 0
                && web.getDerivations().size() == 0
                && web.getDefinitions().size() == 0 && sentenceIsEmpty);

    }

    /**
     * Redraws the last stored result. It does nothing until a result has arrived.
     */
    public void refresh() {
        // Reuses the last flag, so a result first drawn from the local callback keeps its compact
        // form with the switch buttons.
        showResult(queryResult, showDetail);
    }

    /**
     * Returns early without drawing when the response or its web result is null. The network path
     * passes true and the local path passes false, so only local results show the switch buttons.
     */
    private void showResult(QueryResponse query, boolean showDetail) {
        if (null == query || null == query.getWebResult()) {
            return;
        }
        this.showDetail = showDetail;
        showVariant(query.getWebResult());
        basicView.bindData(query.getWebResult(), showDetail, chineseInput);
        // The Oxford link appears only when the response carries an explanation.
        basicView.setOxfordLink(query.getExplanation() != null);
        if (isEmptyResult(query)) {
            // Related-word groups are appended to noResultLayout, which reset empties before each
            // search.
            LinearLayout res = extraView.createRelatedView(query.getGroups());
            if (res != null) {
                noResultLayout.addView(res);
            }
            buttonContainer.removeAllViews();
            quickSelectLayout.setVisibility(View.GONE);
        } else {
            quickSelectLayout.setVisibility(View.VISIBLE);
            setupButtons(showDetail);
            NetworkUtil.getNetworkType(context);
            detailLayout.setVisibility(View.VISIBLE);
            detailPanel.showResult(query);
            quickSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error state: keeps the headword, hides the detail panel and shows the switch buttons, so the
     * user can load online from there.
     */
    private void showNoResult() {
        basicView.setHeadword(currentWord);
        detailLayout.setVisibility(View.GONE);
        setupButtons(false);
    }

    /**
     * With showDetail false the container shows a fresh switch view from shortcutController; with
     * true the container is hidden.
     */
    private void setupButtons(boolean showDetail) {
        buttonContainer.removeAllViews();
        if (!showDetail) {
            buttonContainer.setVisibility(View.VISIBLE);
            View sv = shortcutController.createSwitchView(context, showDetail);
            buttonContainer.addView(sv);
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
        // Builds a new popup helper and reattaches the quick-select click handler;
        // selectedPosition is a field, so the last choice carries over.
        popupWindow = new PopupWindowUtils(context);
        popupWindow.setOnClickPosition(new PopupWindowUtils.OnClickPosition() {
            @Override
            public void clickPosition(String str) {
                selectedPosition = str;
            }
        });
        quickSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quickSelectLayout.setVisibility(View.GONE);
                popupWindow.showPopupWindow(view, resultScrollView, detailPanel, quickSelectLayout, selectedPosition);

            }
        });

    }

    /**
     * Network-only lookup through queryExample that shows progress and restarts timing. Unlike
     * searchWord it does not reset views, change currentWord or arm the timeout, and its answer
     * goes to networkCallback.
     */
    public void queryWord(String word) {

        if (word == null || word.isEmpty()){
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        queryStartTime = DateUtil.getCalendarTimeMillis();
        queryManager.queryExample(word, networkCallback);
        return;
    }


    public void searchWord(String word, boolean localOnly, boolean dotCode) {

        if (word == null || word.isEmpty()){
            return;
        }

        // A whitespace-only word such as "  " trims to empty and gets the illegal-input toast
        // instead of a query.
        word = word.trim();
        chineseInput = TextUtil.isChineseText(word);
        if (!StringUtil.isNotEmpty(word)) {
            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.IllegalInputError));
            return;
        }

        queryStartTime = DateUtil.getCalendarTimeMillis();

        // With auto-collect on, the word is added to the default notebook, but only if that
        // notebook loads.
        if (PersonalizationSettings.autoCollectQuery) {
            NotebookUnit defaultnote = notebookManager.loadNotebook(notebookManager.getDefaultGuid());
            if(defaultnote != null){
                WordUnit wu = notebookManager.newWordWithDefinition(word);
                notebookManager.addWord(defaultnote, wu);
            }
        }

        // The progress view is inflated on the first search only and reused after that.
        if (progressLayout.getChildCount() == 0) {
            View pbLayout = ViewUtils.inflateView(context, R.layout.actionbar_progress);
            progressLayout.addView(pbLayout);
        }
        progressLayout.setVisibility(View.VISIBLE);

        // dotCode only controls whether the query analytics event is logged.
        if (dotCode) {
            UmengEvents.logEvent(null, context, UmengEvents.query);
        }

        // currentWord must be set before reset, and queryResult cleared so the callbacks and
        // refresh never see the previous word's result.
        currentWord = word;
        reset();
        queryResult = null;
        QueryHistory.getInstance().add(new Pair<String, String>(word, ""));

        detailLayout.setVisibility(View.GONE);
        // A cancelled Timer or TimerTask cannot be scheduled again, so cancelTimers drops both and
        // startTimeout then builds new ones.
        cancelTimers();
        startTimeout(localOnly);
        // Raised just before the search so the new timeout task can see that no answer has arrived
        // yet.
        this.requestPending = true;
        queryManager.search(word, networkCallback, localCallback, localOnly);
    }

    /**
     * Network answers: a result without a web result falls back to the local source when
     * shouldUseLocal(false) allows. showResult is still called and does nothing for such a result.
     * Success is recorded in both cases.
     */
    private WordResultCallback networkCallback = new WordResultCallback() {
        @Override
        public void onResult(String word, QueryResponse result) {
            requestPending = false;
            cancelTimers();
            progressLayout.setVisibility(View.GONE);
            queryResult = result;
            if ((queryResult == null || queryResult.getWebResult() == null) && shouldUseLocal(false)) {
                queryManager.querySentence(word, localCallback, false);
            }
            showResult(queryResult, true);
            trackStatus(succeedValue);
        }

        @Override
        public void onError(String word, String error) {
            requestPending = false;
            cancelTimers();
            // Shows the error only if an earlier answer already gave a web result or the local
            // fallback is not allowed; otherwise it tries querySentence. Failure is recorded
            // either way.
            if ((queryResult != null && queryResult.getWebResult() != null) || !shouldUseLocal(false)) {
                showError(error);
                showNoResult();
            } else {
                queryManager.querySentence(word, localCallback, false);
            }
            trackStatus(failValue);
        }
    };

    /**
     * Schedules a single run after timeoutMillis. The task runs on the Timer's own thread and
     * passes finalLocalOnly on to querySentence.
     */
    private void startTimeout(final boolean finalLocalOnly) {
        if (null == refreshTimer) {
            refreshTimer = new Timer();
        }
        if (null == refreshTask) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    if (requestPending) {
                        queryManager.querySentence(currentWord, localCallback, finalLocalOnly);
                        requestPending = false;
                    }
                }
            };
        }
        if (null != refreshTimer && null != refreshTask) {
            refreshTimer.schedule(refreshTask, timeoutMillis);
        }
    }

    /**
     * Cancels and drops both the timer and the task; it does nothing when neither is armed.
     */
    private void cancelTimers() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Local answers: a missing web result falls back to queryExample when shouldUseLocal(true)
     * allows. A null result otherwise leaves the page undrawn with progress hidden, and any other
     * result is drawn compact.
     */
    private WordResultListener localCallback = new WordResultListener() {
        @Override
        public void onResult(String word, QueryResponse result) {
            requestPending = false;
            cancelTimers();
            queryResult = result;
            progressLayout.setVisibility(View.GONE);
            if ((queryResult == null || queryResult.getWebResult() == null) && shouldUseLocal(true)) {
                queryManager.queryExample(word, networkCallback);
            } else if (queryResult == null) {
                return;
            } else {
                showResult(queryResult, false);
            }
        }

        @Override
        public void onError(String word, String error) {
            requestPending = false;
            cancelTimers();
            // Falls back to the network when allowed; otherwise it shows the toast and the
            // no-result state in both the page and the header.
            if (shouldUseLocal(true)) {
                queryManager.queryExample(word, networkCallback);
            } else {
                showError(error);
                showNoResult();
                basicView.showNoResult();
            }
        }
    };

    /**
     * Always hides progress, then maps the four known error codes to toasts; other codes show
     * nothing. error must not be null.
     */
    private void showError(String error) {
        progressLayout.setVisibility(View.GONE);
        if (error.equals("notnetworks")) {
            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.NoNetworkError));
        }
        if (error.equals("serviceerror")) {
            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.DictionaryServiceError));
        }
        if (error.equals("localdicterror")) {
            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.LocalDictionaryError));
        }
        if (error.equals("unknownerror")) {
            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.UnknownError));
        }
    }

    /**
     * The target activity reads the word from the "query" extra.
     */
    private void openActivity(String word, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("query", word);
        context.startActivity(intent);
    }

    /**
     * With the flag true it returns true for option 2 on Wi-Fi or option 1 on mobile data. With it
     * false it returns true for option 1 on Wi-Fi or for option 0 on any network. Example: option
     * 1 on Wi-Fi gives true for false and false for true; on mobile data the results reverse.
     * Every other case returns false.
     */
    public boolean shouldUseLocal(boolean isOnlyLocal) {
        if (isOnlyLocal) {
            if (((PersonalizationSettings.networkOption == 2) && (NetworkUtil.getNetworkType(AppContext.getContext()) == NetworkUtil.NETWORK_WIFI))
                    || (((PersonalizationSettings.networkOption == 1) && (NetworkUtil.getNetworkType(AppContext.getContext()) == NetworkUtil.NETWORK_MOBILE)))) {
                return true;
            }
        } else {
            if ((PersonalizationSettings.networkOption == 1) && (NetworkUtil.getNetworkType(AppContext.getContext()) == NetworkUtil.NETWORK_WIFI)) {
                return true;
            } else if ((PersonalizationSettings.networkOption == 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: if a callback fires 1200 ms after queryStartTime, the event carries 1200 with the
     * given status.
     */
    public void trackStatus(String status) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(statusKey, status);
        long delta = DateUtil.getMillisSince(queryStartTime);
        UmengEvents.logEventValue(context, UmengEvents.searchDwellTime, map, delta);
    }

    /**
     * Posts an empty ResultEvent on the default EventBus; subscribers decide what to redraw.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new ResultEvent());
    }

}
