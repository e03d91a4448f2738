/*
 * Shows pages of example sentences for the word passed in the launching intent, with a slide-down
 * panel of four single-choice filter groups. loadQueryPage fetches unfiltered pages and, on the
 * first response with a web result, adds paraphrase options from the word's sense texts; the
 * list's endless-scroll listener requests each further page. Option taps only change the selected
 * lists. OK or a shade tap compares them with defaultSelection, the last applied choice, and on a
 * change restarts from offset 0 through loadFilteredPage with a query built from them. A filtered
 * first page with results replaces the list and commits the choices; failure or no results
 * restores them.
 */
package evratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.R;
import evratix.android.query.QueryManager;
import evratix.android.query.callback.EndlessScrollListener;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.callback.WordResultCallback;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.widget.ResultPopup;
import evratix.android.result.ResultListBuilder;
import evratix.android.utility.Analytics;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.ViewUtils;
import evratix.android.view.FlowLayoutView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

/**
 * Query, paging and filter state live in fields because network callbacks, click handlers and the
 * scroll listener all read and change them.
 */
public class LexSentenceActivity extends BaseActivity{
    /**
     * Word from the intent extra "query"; sent with every page request and handed to the result
     * list builder.
     */
    private String query;
    /**
     * Number of sentences asked for per request; offset grows by this after every successful page.
     */
    private int pageSize = 10;
    /**
     * Start position of the next request. It begins at 10, so the first unfiltered request asks
     * from position 10; reloadFilteredResults sets it to 0 for a new filter. Each success adds
     * pageSize, giving 10, 20, 30 for a new filter.
     */
    private int offset = 10;
    private Unbinder unbinder;

    /**
     * Built from the first successful page; set to null when a filtered first page arrives so that
     * the result code builds a fresh list.
     */
    private RecyclerView resultList;
    /**
     * The list the adapter shows; later pages are appended to it and the adapter is notified
     * instead of building a new view.
     */
    private ArrayList<ExampleDetail> resultItems;
    private evratix.android.adapter.ResultPage.LexSentenceAdapter resultAdapter;

    /**
     * Popup that looks up and shows a word tapped inside a sentence.
     */
    private ResultPopup resultPresenter;
    private SuggestCallback resultClickListener;

    /**
     * Filter part of each paged filtered request, built by buildFilterQuery; the empty string
     * means no filter.
     */
    private String filterQuery;
    /**
     * Offset after the last successful page, restored by showFilterError when a filtered load
     * fails or comes back empty.
     */
    private int savedOffset = 10;

    // Filter设置视图
    private LinearLayout paraphraseContainer;
    /**
     * Every group container is inflated from the same item layout, so each child view is looked up
     * inside its own container.
     */
    private LinearLayout categoryContainer;
    private LinearLayout sourceContainer;
    private LinearLayout difficultyContainer;

    /**
     * Option texts shown in each group; index 0 of every list is the localized All text, which
     * buildFilterItems highlights when no other option is chosen.
     */
    private ArrayList<String> paraphraseOptions;
    private ArrayList<String> categoryOptions;
    private ArrayList<String> sourceOptions;
    private ArrayList<String> difficultyOptions;

    // 设置视图控件引用
    private FlowLayoutView paraphraseFlow;
    private FlowLayoutView categoryFlow;
    private FlowLayoutView sourceFlow;
    private FlowLayoutView difficultyFlow;

    /**
     * Each list holds exactly one entry, the marker ALLSELECTED or the text of one option, because
     * updateFilterSelection always clears before adding and the reset builds new one-entry lists.
     */
    private ArrayList<String> selectedParaphrases;
    private ArrayList<String> selectedCategories;
    private ArrayList<String> selectedSources;
    private ArrayList<String> selectedDifficulties;
    /**
     * Last applied choice for paraphrase, category, source and difficulty at indexes 0 to 3;
     * applyFilterSelection compares against it, and back press or a filter error copies it back
     * into the groups.
     */
    private ArrayList<String> defaultSelection;

    // 默认首次加载数据 判断是否有词性
    private boolean firstPage = true;
    /**
     * Time of the last tap on any filter option, shared by all four groups, for the 300 ms tap
     * guard in buildFilterItems.
     */
    private long lastItemClickTime = 0;
    /**
     * Set when OK or the shade asks to apply filters; tells the loadFilteredPage callback that the
     * response is the first page of a new filter, which replaces the list rather than extending
     * it.
     */
    private boolean filterApplyPending = false;

    @BindView(R.id.tv_lex_sencond_header_title)
    TextView tv_header;
    @BindView(R.id.ll_sentence_container)
    LinearLayout sentenceContainer;
    @BindView(R.id.ll_filter_outcontainer)
    LinearLayout ll_filter_outcontainer;
    @BindView(R.id.ll_filter_container)
    LinearLayout ll_filter_container;
    @BindView(R.id.ll_pb_container)
    LinearLayout ll_pb_container;
    @BindView(R.id.filter_menu_open_container)
    LinearLayout filter_menu_open_container;
    @BindView(R.id.filter_menu_open)
    ImageButton filter_menuopen;
    @BindView(R.id.filter_shader)
    View filter_shader;
    @BindView(R.id.tv_btn_reset)
    TextView tv_btn_reset;
    @BindView(R.id.tv_btn_ok)
    TextView tv_btn_ok;

    /**
     * Toggles the filter panel, and the shade takes the panel's new visibility. Only when opening
     * are the four groups rebuilt so they show the current selections; buildFilterItems clears
     * each flow itself.
     */
    @OnClick({R.id.filter_menu_open_container, R.id.filter_menu_open})
    void addDataAndFresh() {
        ll_filter_outcontainer.setVisibility(ll_filter_outcontainer.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
        filter_shader.setVisibility(ll_filter_outcontainer.getVisibility());
        if (ll_filter_outcontainer.getVisibility() == View.VISIBLE) {
            if(paraphraseContainer != null && paraphraseFlow != null) {
                buildFilterItems(this, paraphraseOptions, paraphraseFlow, "PARATYPE");
            }
            if(categoryContainer != null && categoryFlow != null) {
                buildFilterItems(this, categoryOptions, categoryFlow, "CATETYPE");
            }

            if(sourceContainer != null && sourceFlow != null) {
                buildFilterItems(this, sourceOptions, sourceFlow, "SOURTYPE");
            }
            if(difficultyContainer != null && difficultyFlow != null) {
                buildFilterItems(this, difficultyOptions, difficultyFlow, "DIFFDEGREETYPE");
            }
        }
    }

    /**
     * Tapping the shade outside the panel applies the choices in the same way as OK.
     */
    @OnClick(R.id.filter_shader)
    void onFilterShaderClick() {
        filterApplyPending = true;
        applyFilterSelection();
    }

    /**
     * Resets only when at least one group has a choice other than All. defaultSelection is left as
     * it is, so the reset changes the results only after OK or a shade tap.
     */
    @OnClick(R.id.tv_btn_reset)
    void itemStateReset() {
        if (!selectedParaphrases.contains("ALLSELECTED")
                || !selectedCategories.contains("ALLSELECTED")
                || !selectedSources.contains("ALLSELECTED")
                || !selectedDifficulties.contains("ALLSELECTED")) {

            selectedParaphrases = new ArrayList<>(1);
            selectedCategories = new ArrayList<>(1);
            selectedSources = new ArrayList<>(1);
            selectedDifficulties = new ArrayList<>(1);

            selectedParaphrases.add("ALLSELECTED");
            selectedCategories.add("ALLSELECTED");
            selectedSources.add("ALLSELECTED");
            selectedDifficulties.add("ALLSELECTED");

            ll_filter_outcontainer.clearFocus();
            refreshFilterViews();
            // Focus is cleared before the groups are rebuilt and requested again after the next
            // layout pass; the listener removes itself so it runs one time.
            ll_filter_outcontainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ll_filter_outcontainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ll_filter_outcontainer.requestFocus();
                }
            });
        }
    }

    @OnClick(R.id.tv_btn_ok)
    void itemStateOK() {
        filterApplyPending = true;
        applyFilterSelection();
    }

    /**
     * Releases the view bindings, then closes the screen.
     */
    @OnClick(R.id.iv_filter_back)
    void onFinish() {
        unbinder.unbind();
        finish();
    }

    /**
     * Binding must come before initFilterViews, which adds the group containers to the bound
     * ll_filter_container. initFromIntent runs last because it creates the option and selection
     * lists and starts the first load, which uses the bound progress container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lex_sentence);
        unbinder = ButterKnife.bind(this);
        initFilterViews();
        initFromIntent();
    }

    /**
     * With both panel and shade showing, back closes the panel and drops unapplied choices by
     * copying defaultSelection back into each group; otherwise it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if ((ll_filter_outcontainer != null)
                && (ll_filter_outcontainer.getVisibility() == View.VISIBLE)
                && (filter_shader != null)
                && (filter_shader.getVisibility() == View.VISIBLE)) {
            ll_filter_outcontainer.setVisibility(View.GONE);
            filter_shader.setVisibility(View.GONE);
            selectedParaphrases.set(0, defaultSelection.get(0));
            selectedCategories.set(0, defaultSelection.get(1));
            selectedSources.set(0, defaultSelection.get(2));
            selectedDifficulties.set(0, defaultSelection.get(3));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the four groups in display order: paraphrase, category, source, difficulty. Only the
     * first two get a header tap that folds or unfolds their flow and swaps the arrow image; the
     * source and difficulty arrows are hidden and their headers get no listener.
     */
    private void initFilterViews() {
        // 初始化设置视图
        paraphraseContainer = (LinearLayout) ViewUtils.inflateView(this, R.layout.filter_sentence_itemview);
        categoryContainer = (LinearLayout) ViewUtils.inflateView(this, R.layout.filter_sentence_itemview);
        sourceContainer = (LinearLayout) ViewUtils.inflateView(this, R.layout.filter_sentence_itemview);
        difficultyContainer = (LinearLayout) ViewUtils.inflateView(this, R.layout.filter_sentence_itemview);

        paraphraseContainer.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.VISIBLE);
        sourceContainer.setVisibility(View.VISIBLE);
        difficultyContainer.setVisibility(View.VISIBLE);

        if (paraphraseContainer != null) {
            paraphraseFlow = (FlowLayoutView) ViewUtils.findChildView(paraphraseContainer, R.id.flowlayoutview);
            // Starts folded to one line; the header tap toggles this.
            paraphraseFlow.setSingleLine(true);
            TextView titleText = (TextView) ViewUtils.findChildView(paraphraseContainer, R.id.tv_filter_menu_title);
            if (titleText != null) {
                titleText.setText(getResources().getString(R.string.simp_sentence_paraphrase));
            }

            // 为标题区域设置点击事件
            View headerView = ViewUtils.findChildView(paraphraseContainer, R.id.rl_filter_header);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paraphraseFlow.setSingleLine(!paraphraseFlow.isSingleLine());
                    ImageView arrowView = (ImageView) ViewUtils.findChildView(paraphraseContainer, R.id.iv_filter_menu_arrow);
                    arrowView.setImageResource(paraphraseFlow.isSingleLine()? R.drawable.arrow_gray : R.drawable.arrow_gray_fold);
                    // Unlike the category header, this rebuilds all four groups, not only its own.
                    refreshFilterViews();
                }
            });

            ll_filter_container.addView(paraphraseContainer);
        }

        if (categoryContainer != null) {
            categoryFlow = (FlowLayoutView) ViewUtils.findChildView(categoryContainer, R.id.flowlayoutview);
            categoryFlow.setSingleLine(true);
            TextView titleText = (TextView)  ViewUtils.findChildView(categoryContainer, R.id.tv_filter_menu_title);
            if (titleText != null) {
                titleText.setText(getResources().getString(R.string.simp_sentence_category));
            }

            // 为标题区域设置点击事件
            View headerView = ViewUtils.findChildView(categoryContainer, R.id.rl_filter_header);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryFlow.setSingleLine(!categoryFlow.isSingleLine());
                    ImageView arrowView = (ImageView) ViewUtils.findChildView(categoryContainer, R.id.iv_filter_menu_arrow);
                    arrowView.setImageResource(categoryFlow.isSingleLine()? R.drawable.arrow_gray : R.drawable.arrow_gray_fold);
                    // buildFilterItems also clears the flow; the flow is redrawn with the current
                    // category choice.
                    categoryFlow.removeAllViews();
                    buildFilterItems(LexSentenceActivity.this, categoryOptions, categoryFlow, "CATETYPE");
                }
            });

            ll_filter_container.addView(categoryContainer);
        }

        if (sourceContainer != null) {
            TextView titleText = (TextView) ViewUtils.findChildView(sourceContainer, R.id.tv_filter_menu_title);
            if (titleText != null) {
                titleText.setText(getResources().getString(R.string.simp_sentence_source));
            }

            ImageView arrowView = (ImageView) ViewUtils.findChildView(sourceContainer, R.id.iv_filter_menu_arrow);
            if (arrowView != null) {
                arrowView.setVisibility(View.GONE);
            }

            sourceFlow = (FlowLayoutView) ViewUtils.findChildView(sourceContainer, R.id.flowlayoutview);

            ll_filter_container.addView(sourceContainer);
        }

        if (difficultyContainer != null) {
            TextView titleText = (TextView) ViewUtils.findChildView(difficultyContainer, R.id.tv_filter_menu_title);
            if (titleText != null) {
                titleText.setText(getResources().getString(R.string.simp_sentence_diffdegree));
            }

            ImageView arrowView = (ImageView) ViewUtils.findChildView(difficultyContainer, R.id.iv_filter_menu_arrow);
            if (arrowView != null) {
                arrowView.setVisibility(View.GONE);
            }

            difficultyFlow = (FlowLayoutView) ViewUtils.findChildView(difficultyContainer, R.id.flowlayoutview);
            ll_filter_container.addView(difficultyContainer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header text is set on every resume.
        tv_header.setText(getString(R.string.sentences));
    }

    /**
     * Option lists must exist before any group is built, so they are created first. With no extras
     * nothing is loaded; an extra with a null or empty query closes the screen.
     */
    private void initFromIntent() {
        initFilterOptions();

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();

        resultClickListener = new SuggestCallback() {
            @Override
            public void onQuery(String word, int type) {
                Intent intent;
                    intent	= new Intent(LexSentenceActivity.this, LEXSecondaryActivity.class);
                    intent.putExtra("query", word);
                    startActivity(intent);
            }

            @Override
            public void onWordClick(String word, View view) {
                // A word tapped inside a sentence is looked up and shown in the popup anchored to
                // the tapped view.
                resultPresenter.queryAndShow(view, word);
            }
        };

        resultPresenter = new ResultPopup(this, resultClickListener);
        if (bundle != null) {
            query = bundle.getString("query");
            // Empty means unfiltered, the same string buildFilterQuery returns when every group is
            // All.
            filterQuery = "";
            if (query == null || query.isEmpty()) {
                finish();
            } else {
                loadQueryPage();
            }
        }
    }

    /**
     * Starts a new filtered list from the first item; the previous position stays in savedOffset
     * until this load succeeds.
     */
    private void reloadFilteredResults() {
        offset = 0;
        filterQuery = buildFilterQuery();
        loadFilteredPage( );
    }

    /**
     * Paraphrase starts with only All and gains entries from the first query response; the other
     * groups are fixed. Every selection list and all four defaultSelection entries start as
     * ALLSELECTED, so applying with no change only closes the panel.
     */
    private void initFilterOptions() {
        paraphraseOptions = new ArrayList<>();
        paraphraseOptions.add(getResources().getString(R.string.simp_sentence_all));
        categoryOptions = new ArrayList<>(5);
        categoryOptions.add(getResources().getString(R.string.simp_sentence_all));
        categoryOptions.add(getResources().getString(R.string.simp_sentence_oral));
        categoryOptions.add(getResources().getString(R.string.simp_sentence_nonoral));
        categoryOptions.add(getResources().getString(R.string.simp_sentence_title));
        categoryOptions.add(getResources().getString(R.string.simp_sentence_tech));
        sourceOptions = new ArrayList<>(3);
        sourceOptions.add(getResources().getString(R.string.simp_sentence_all));
        sourceOptions.add(getResources().getString(R.string.simp_sentence_dic));
        sourceOptions.add(getResources().getString(R.string.simp_sentence_web));
        difficultyOptions = new ArrayList<>(4);
        difficultyOptions.add(getResources().getString(R.string.simp_sentence_all));
        difficultyOptions.add(getResources().getString(R.string.simp_sentence_simple));
        difficultyOptions.add(getResources().getString(R.string.simp_sentence_medium));
        difficultyOptions.add(getResources().getString(R.string.simp_sentence_difficult));

        selectedParaphrases = new ArrayList<>(1);
        selectedCategories = new ArrayList<>(1);
        selectedSources = new ArrayList<>(1);
        selectedDifficulties = new ArrayList<>(1);

        selectedParaphrases.add("ALLSELECTED");
        selectedCategories.add("ALLSELECTED");
        selectedSources.add("ALLSELECTED");
        selectedDifficulties.add("ALLSELECTED");

        defaultSelection = new ArrayList<>(4);
        defaultSelection.add("ALLSELECTED");
        defaultSelection.add("ALLSELECTED");
        defaultSelection.add("ALLSELECTED");
        defaultSelection.add("ALLSELECTED");
    }

    /**
     * Fetches one page for query with the current filterQuery, starting at offset. The progress
     * view is added here and removed only on success.
     */
    private void loadFilteredPage() {
        final View pbView = ViewUtils.inflateView(this, R.layout.actionbar_progress);
        ll_pb_container.addView(pbView);
        ll_pb_container.setVisibility(View.VISIBLE);
        ToastUtil.showToast(getString(R.string.net_waiting_text));
        QueryManager.getInstance(this).queryPagedExamples(query, filterQuery, offset,
                pageSize, false, new WordResultCallback() {

                    @Override
                    public void onError(String query, String msg) {
                        // Any failure ends the pending apply and rolls choices and offset back.
                        filterApplyPending = false;
                        showFilterError(getResources().getString(R.string.simp_sentence_filter_load_error));
                    }

                    @Override
                    public void onResult(String query, QueryResponse info) {

                        // First page of a newly applied filter. An empty result counts as an error
                        // and the current list stays. Otherwise the choices become the applied
                        // ones in defaultSelection, the old list and container are cleared and the
                        // panel closes; setting resultList to null makes the code below build a
                        // fresh list from this page.
                        if (filterApplyPending) {
                            filterApplyPending = false;
                            if (info == null || info.getDetails() == null || info.getDetails().size() == 0) {
                                showFilterError(getResources().getString(R.string.simp_sentence_filter_noassiciatedsen));
                                return;
                            }
                            defaultSelection.set(0, selectedParaphrases.get(0));
                            defaultSelection.set(1, selectedCategories.get(0));
                            defaultSelection.set(2, selectedSources.get(0));
                            defaultSelection.set(3, selectedDifficulties.get(0));

                            if (resultList != null) {
                                resultList.removeAllViews();
                                resultList   = null;
                            }

                            if (sentenceContainer != null) {
                                sentenceContainer.removeAllViews();
                            }
                            if ((ll_filter_outcontainer != null) && (filter_shader != null)) {
                                ll_filter_outcontainer.setVisibility(View.GONE);
                                filter_shader.setVisibility(View.GONE);
                            }
                        }

                        // The scroll listener on a list built here calls loadFilteredPage, so
                        // later pages keep the filter; lists built by loadQueryPage call
                        // loadQueryPage instead.
                        if( resultList	== null ){
                            ResultListBuilder builder = new ResultListBuilder(LexSentenceActivity.this, resultClickListener);
                            resultItems = info.getDetails();
                            resultList = builder.createResultView(query, resultItems, TextUtil.isChineseText(query));
                            resultAdapter = (evratix.android.adapter.ResultPage.LexSentenceAdapter) resultList.getAdapter();
                            resultList.addOnScrollListener(new EndlessScrollListener(new LinearLayoutManager(LexSentenceActivity.this)){

                                @Override
                                public void onLoadMore(int page) {
                                    loadFilteredPage( );
                                    Analytics.trackEvent(LexSentenceActivity.this,
                                            Analytics.code4B, Analytics.code25, null);
                                }
                            });
                            if( sentenceContainer != null ) {
                                sentenceContainer.addView(resultList);
                            }
                        } else {
                            // Later pages are appended to the list the adapter holds, then the
                            // adapter is told to redraw.
                            resultItems.addAll(info.getDetails());
                            if (resultAdapter != null) {
                                resultAdapter.notifyDataSetChanged();
                            }
                        }

                        // Example: a new filter starts at 0, so after its first page offset and
                        // savedOffset are 10, after the next page 20.
                        offset	+= pageSize;
                        savedOffset	= offset;
                        if (ll_pb_container != null) {
                            ll_pb_container.removeAllViews();
                            ll_pb_container.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Fetches one unfiltered page starting at offset; on success the first response with a web
     * result also supplies paraphrase options.
     */
    private void loadQueryPage() {
        final View pbView = ViewUtils.inflateView(this, R.layout.actionbar_progress);
        ll_pb_container.addView(pbView);
        ll_pb_container.setVisibility(View.VISIBLE);
        ToastUtil.showToast(getString(R.string.net_waiting_text));
        QueryManager.getInstance(this).queryMoreExamples(query, offset,
                pageSize, false, new WordResultCallback() {

                    @Override
                    public void onError(String query, String msg) {
                        // Only the progress container is hidden; offset is unchanged, so a later
                        // call asks for the same position again.
                        if (ll_pb_container != null)
                            ll_pb_container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResult(String query, QueryResponse info) {

                        if( (info != null) && (info.getWebResult() != null) && firstPage ) {
                            // Cleared before the senses are read, so this block runs once per
                            // screen.
                            firstPage = false;
                            ArrayList<SenseGroup> sgs = info.getWebResult().getSenseGroups();
                            if ((sgs != null) && (sgs.size() != 0)) {
                                if ((sgs != null) && (sgs.size() >= 1)) {
                                    for (SenseGroup sg : sgs) {
                                        ArrayList<Sense> ss = sg.getSenses();
                                        for (Sense s : ss) {
                                            // Removes bracketed pieces whose inside has no ASCII
                                            // letters; for example a display text of （口）apple
                                            // becomes apple.
                                            String pr = s.getDisplayText().replaceAll("[\\（|\\(|\\【|\\“|\\<|\\〈|\\[][^a-zA-Z]+[\\）|\\)|\\】|\\”|\\>|\\〉|\\]]", "");
                                            // Any text still holding an opening bracket, later
                                            // letters and a closing bracket becomes empty; for
                                            // example apple (fruit) becomes an empty string, which
                                            // the check below skips.
                                            pr = pr.replaceAll(".*[\\（|\\(|\\【|\\“|\\<].*[a-zA-Z]+.*[\\）|\\)|\\】|\\”|\\>].*", "");
                                            // Empty and repeated texts are left out, so each
                                            // paraphrase option appears once.
                                            if (!paraphraseOptions.contains(pr) && !pr.isEmpty()) {
                                                paraphraseOptions.add(pr);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same list construction as in loadFilteredPage, but further pages go
                        // through loadQueryPage without a filter.
                        if( resultList	== null ){
                            ResultListBuilder builder = new ResultListBuilder(LexSentenceActivity.this, resultClickListener);
                            resultItems = info.getDetails();
                            resultList = builder.createResultView(query, resultItems,
                                    TextUtil.isChineseText(query));
                            resultAdapter = (evratix.android.adapter.ResultPage.LexSentenceAdapter) resultList.getAdapter();
                            resultList.addOnScrollListener(new EndlessScrollListener(new LinearLayoutManager(LexSentenceActivity.this)){

                                @Override
                                public void onLoadMore(int page) {
                                    loadQueryPage();
                                    Analytics.trackEvent(LexSentenceActivity.this,
                                            Analytics.code4B, Analytics.code25, null);
                                }
                            });
                            if( sentenceContainer != null ) {
                                sentenceContainer.addView(resultList);
                            }
                        } else {
                            // A word in the query cache comes back with the cached list itself,
                            // which already holds the new page.
                            if (info.getDetails() != null && info.getDetails() != resultItems) {
                                resultItems.addAll(info.getDetails());
                            }
                            if (resultAdapter != null) {
                                resultAdapter.notifyDataSetChanged();
                            }
                        }

                        // The first unfiltered page is requested at 10, so offset then becomes 20,
                        // and 30 after the next page.
                        offset	+= pageSize;
                        savedOffset	= offset;
                        if (ll_pb_container != null) {
                            ll_pb_container.removeAllViews();
                            ll_pb_container.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * Redraws all four groups from their option lists and current selections; used after
     * paraphrase choices, the paraphrase header tap and reset.
     */
    public void refreshFilterViews() {
        if (ll_filter_outcontainer != null) {
            if ((paraphraseContainer != null) && (paraphraseFlow != null)) {
                paraphraseFlow.removeAllViews();
                buildFilterItems(this, paraphraseOptions, paraphraseFlow, "PARATYPE");
            }
            if ((categoryContainer != null) && (categoryFlow != null)) {
                categoryFlow.removeAllViews();
                buildFilterItems(this, categoryOptions, categoryFlow, "CATETYPE");
            }
            if ((sourceContainer != null) && (sourceFlow != null)) {
                sourceFlow.removeAllViews();
                buildFilterItems(this, sourceOptions, sourceFlow, "SOURTYPE");
            }
            if ((difficultyContainer != null) && (difficultyFlow != null)) {
                difficultyFlow.removeAllViews();
                buildFilterItems(this, difficultyOptions, difficultyFlow, "DIFFDEGREETYPE");
            }
        }
    }

    /**
     * Draws one chip per option into flowView and highlights the option at selectedIndex.
     * selectedIndex stays 0, the All option, when the group is ALLSELECTED, when its choice is not
     * in optionList, or for an unknown filterType; otherwise it is the first option found in the
     * selection. Example: a category choice of the non-oral text sits at index 2 of
     * categoryOptions, so that chip gets the selected shape and blue text.
     */
    public void buildFilterItems(Context mContext, ArrayList<String> optionList,
                                 FlowLayoutView flowView, String filterType) {
        flowView.removeAllViews();
        Drawable selectView = mContext.getResources().getDrawable(R.drawable.shape_filter_select);
        Drawable notSelectView = mContext.getResources().getDrawable(R.drawable.shape_filter_notselect);
        int selectedIndex = 0;
        switch (filterType) {
            case "PARATYPE":
                if (!selectedParaphrases.contains("ALLSELECTED")) {
                    for (int i = 0; i < optionList.size(); i++) {
                        if (selectedParaphrases.contains(optionList.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                break;

            case "CATETYPE":
                if (!selectedCategories.contains("ALLSELECTED")) {
                    for (int i = 0; i < optionList.size(); i++) {
                        if (selectedCategories.contains(optionList.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                break;

            case "SOURTYPE":
                if (!selectedSources.contains("ALLSELECTED")) {
                    for (int i = 0; i < optionList.size(); i++) {
                        if (selectedSources.contains(optionList.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                break;

            case "DIFFDEGREETYPE":
                if (!selectedDifficulties.contains("ALLSELECTED")) {
                    for (int i = 0; i < optionList.size(); i++) {
                        if (selectedDifficulties.contains(optionList.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                break;

            default:
                break;
        }

        for (int i = 0; i < optionList.size(); i++) {
            // Each chip is 30 dp tall with 10 dp side margins and 10 dp side padding, converted to
            // pixels.
            int marginx = DensityUtil.toPx(30, mContext);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, marginx);
            params.setMargins(DensityUtil.toPx(10, mContext), 0, DensityUtil.toPx(10, mContext), 0);
            TextView textView = new TextView(mContext);
            textView.setPadding(DensityUtil.toPx(10, this), 0, DensityUtil.toPx(10, this), 0);
            if (selectedIndex == i) {
                textView.setBackgroundDrawable(selectView);
                textView.setTextColor(mContext.getResources().getColor(R.color.senfilterblue));
            } else {
                textView.setBackgroundDrawable(notSelectView);
                textView.setTextColor(mContext.getResources().getColor(R.color.senfiltertxword));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setText(optionList.get(i));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLines(1);
            flowView.addView(textView, params);

            // A tap within 300 ms of the previous tap on any option is ignored, and the time is
            // updated even for ignored taps, so fast steady tapping keeps being ignored. Example:
            // taps 0, 200 and 600 ms apart from the first act only at 0 and 600.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView targetView = (TextView) v;
                    if (targetView != null) {
                        if ((System.currentTimeMillis() - lastItemClickTime) > 300) {
                           onFilterItemClicked(targetView, filterType);
                        }
                    }
                    lastItemClickTime = System.currentTimeMillis();
                };
            });
        }
    }

    /**
     * One choice per group: tapping All or the option already chosen sets the list to ALLSELECTED,
     * and any other option replaces the choice. Example: with source set to the web text, tapping
     * web again returns the group to All.
     */
    public void updateFilterSelection(String clickedText, ArrayList<String> selections) {
        if (clickedText.equals(getResources().getString(R.string.simp_sentence_all))) {
            selections.clear();
            selections.add("ALLSELECTED");
        } else {
            if (selections.contains(clickedText)) {
                selections.clear();
                selections.add("ALLSELECTED");
            } else {
                selections.clear();
                selections.add(clickedText);
            }
        }
    }

    /**
     * Joins the four parts in fixed order; each chosen option adds a leading space. Example:
     * category oral and difficulty simple with the rest All give " cate:oral read:300"; all groups
     * All give an empty string.
     */
    public String buildFilterQuery() {
        String queryString = buildFilterQueryPart("PARATYPE", selectedParaphrases) +
                buildFilterQueryPart("CATETYPE", selectedCategories) +
                buildFilterQueryPart("SOURTYPE", selectedSources) +
                buildFilterQueryPart("DIFFDEGREETYPE", selectedDifficulties);
        return queryString;
    }

    /**
     * Turns the chosen localized option text into a query token by comparing it with the string
     * resources; a paraphrase choice is appended as its own text. A selection matching no known
     * resource, or the ALLSELECTED marker, adds nothing.
     */
    public String buildFilterQueryPart(String filterType, ArrayList<String> selections) {
        StringBuilder optionString = new StringBuilder();
        optionString.append("");
        switch (filterType) {
            case "PARATYPE":
                if (!selections.contains("ALLSELECTED")) {
                    for (String selection : selections) {
                        optionString.append(" ");
                        optionString.append(selection);
                    }
                }
                break;
            case "CATETYPE":
                if (!selections.contains("ALLSELECTED")) {
                    for (String selection : selections) {
                        if (getResources().getString(R.string.simp_sentence_oral).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("cate:oral");
                            continue;
                        }

                        if (getResources().getString(R.string.simp_sentence_nonoral).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("cate:nonoral");
                            continue;
                        }

                        if (getResources().getString(R.string.simp_sentence_title).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("cate:title");
                            continue;
                        }

                        if (getResources().getString(R.string.simp_sentence_tech).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("cate:tech");
                            continue;
                        }
                    }
                }
                break;
            case "SOURTYPE":
                if (!selections.contains("ALLSELECTED")) {
                    for (String selection : selections) {
                        if (getResources().getString(R.string.simp_sentence_dic).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("src:dict");
                            continue;
                        }

                        if (getResources().getString(R.string.simp_sentence_web).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("src:web");
                            continue;
                        }
                    }
                }
                break;
            case "DIFFDEGREETYPE":
                if (!selections.contains("ALLSELECTED")) {
                    for (String selection : selections) {
                        if (getResources().getString(R.string.simp_sentence_simple).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("read:300");
                            continue;
                        }

                        if (getResources().getString(R.string.simp_sentence_medium).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("read:200");
                            continue;
                        }

                        if (getResources().getString(R.string.simp_sentence_difficult).equals(selection)) {
                            optionString.append(" ");
                            optionString.append("read:100");
                            continue;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return optionString.toString();
    }

    /**
     * Sends a request only when some group differs at index 0 from the last applied choice;
     * otherwise it clears the pending flag and just closes the panel.
     */
    public void applyFilterSelection() {
        if (selectedParaphrases.get(0).equals(defaultSelection.get(0))
                && selectedCategories.get(0).equals(defaultSelection.get(1))
                && selectedSources.get(0).equals(defaultSelection.get(2))
                && selectedDifficulties.get(0).equals(defaultSelection.get(3))) {
            filterApplyPending = false;
            if ((ll_filter_outcontainer != null) && (filter_shader != null)) {
                ll_filter_outcontainer.setVisibility(View.GONE);
                filter_shader.setVisibility(View.GONE);
            }
        } else {
            reloadFilteredResults();
        }
    }

    /**
     * Stores the tapped chip's text as the group's choice and redraws. A paraphrase choice redraws
     * all groups through refreshFilterViews; the others redraw only their own flow. Nothing is
     * requested until OK or a shade tap.
     */
    public void onFilterItemClicked(TextView targetView, String filterType) {
        String clickedText = targetView.getText().toString();
        switch (filterType) {
            case "PARATYPE":
                updateFilterSelection(clickedText, selectedParaphrases);
                if ((paraphraseContainer != null) && (paraphraseFlow != null)) {
                    refreshFilterViews();
                }
                break;

            case "CATETYPE":
                updateFilterSelection(clickedText, selectedCategories);
                if ((categoryContainer != null) && (categoryFlow != null)) {
                    categoryFlow.removeAllViews();
                    buildFilterItems(this, categoryOptions, categoryFlow, "CATETYPE");
                }
                break;

            case "SOURTYPE":
                updateFilterSelection(clickedText, selectedSources);
                if ((sourceContainer != null) && (sourceFlow != null)) {
                    sourceFlow.removeAllViews();
                    buildFilterItems(this, sourceOptions, sourceFlow, "SOURTYPE");
                }
                break;

            case "DIFFDEGREETYPE":
                updateFilterSelection(clickedText, selectedDifficulties);
                if ((difficultyContainer != null) && (difficultyFlow != null)) {
                    difficultyFlow.removeAllViews();
                    buildFilterItems(this, difficultyOptions, difficultyFlow, "DIFFDEGREETYPE");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Undo for a failed or empty filtered load: hides progress, puts back the last good offset and
     * applied choices, and rebuilds filterQuery from them so it matches the list still shown. Then
     * it shows the message and closes the panel.
     */
    public void showFilterError(String errorText) {
        if (ll_pb_container != null)
            ll_pb_container.setVisibility(View.GONE);
        offset = savedOffset;
        selectedParaphrases.set(0, defaultSelection.get(0));
        selectedCategories.set(0, defaultSelection.get(1));
        selectedSources.set(0, defaultSelection.get(2));
        selectedDifficulties.set(0, defaultSelection.get(3));
        filterQuery = buildFilterQuery();
        ToastUtil.showToast(errorText);
        if ((ll_filter_outcontainer != null) && (filter_shader != null)) {
            ll_filter_outcontainer.setVisibility(View.GONE);
            filter_shader.setVisibility(View.GONE);
        }
    }
}
