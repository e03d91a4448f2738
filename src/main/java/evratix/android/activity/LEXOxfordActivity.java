/*
 * Shows the Oxford entries for the word in the "query" extra, and finishes at once when it is
 * missing or empty. A progress bar shows until QueryManager answers. A result builds one ViewPager
 * page per category and a horizontal indicator list, kept in step both ways: tapping an indicator
 * moves the pager and swiping selects the indicator item. Words inside entries open a result
 * popup, a follow-up query opens LEXSecondaryActivity, and an error only swaps the progress bar
 * for the empty content area.
 */
package evratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.adapter.ListPagerAdapter;
import evratix.android.adapter.ResultPage.OxfordIndicatorRecyclerAdapter;
import evratix.android.query.QueryManager;
import evratix.android.query.callback.PageCallback;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.callback.WordResultCallback;
import evratix.android.query.callback.WordResultListener;
import evratix.android.query.schema.Category;
import evratix.android.query.schema.Explanation;
import evratix.android.query.schema.QueryResponse;
import evratix.android.utility.ViewUtils;
import evratix.android.view.AutoHeightViewPager;
import evratix.android.widget.ResultPopup;
import evratix.android.result.OxfordResultBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 牛津 页面
 *
 */

public class LEXOxfordActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife in onCreate; none of these views may be touched before the bind call.
     */
    @BindView(R.id.avp_oxford_container)
    AutoHeightViewPager avp_content_container;

    @BindView(R.id.tv_lex_sencond_header_title)
    TextView tv_title;

    @BindView(R.id.rv_oxford_indicator)
    RecyclerView rv_indicator;

    @BindView(R.id.ll_indicator)
    LinearLayout ll_indicator;

    @BindView(R.id.ll_pb)
    LinearLayout ll_pb;

    @OnClick(R.id.iv_lex_second_header_back)
    void onFinish() {
        finish();
    }


    private String query;
    /**
     * Renders categories into page layouts; it is created in loadWord before the search starts.
     */
    private OxfordResultBuilder entryRenderer;
    private Explanation entry;
    private ResultPopup oxfordPopup;

    private OxfordIndicatorRecyclerAdapter indicatorAdapter;
    /**
     * Shared by the popup and every rendered page. onQuery opens LEXSecondaryActivity for the
     * tapped query, and onWordClick shows the popup anchored at the clicked view.
     */
    private SuggestCallback rendererListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lex_oxford);

        // The listener must exist before ResultPopup receives it, and bind must come before
        // initViews, which uses bound views.
        rendererListener = new SuggestCallback() {
            @Override
            public void onQuery(String query, int category) {
                Intent i = new Intent(LEXOxfordActivity.this, LEXSecondaryActivity.class);
                i.putExtra("query", query);
                LEXOxfordActivity.this.startActivity(i);
            }

            @Override
            public void onWordClick(String query, View textView) {
                oxfordPopup.queryAndShow(textView, query);
            }
        };

        oxfordPopup = new ResultPopup(this, rendererListener);

        ButterKnife.bind(this);
        initViews();
        loadWord();
    }

    private void initViews() {
        tv_title.setText(getString(R.string.OxfordTitle));
        // The progress view is added once; showContent(false) then shows it and hides the
        // indicator until a result or error arrives.
        View pb = ViewUtils.inflateView((Context) this, R.layout.actionbar_progress);
        ll_pb.addView(pb);
        showContent(false);
    }

    private void showContent(boolean isShowContent) {
        // The indicator row and the progress bar are never visible together: true shows the
        // indicator and hides progress.
        ll_indicator.setVisibility(isShowContent ? View.VISIBLE : View.GONE);
        ll_pb.setVisibility(!isShowContent ? View.VISIBLE : View.GONE);
    }

    private void loadWord() {
        entryRenderer = new OxfordResultBuilder(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            query = bundle.getString("query");
        }
        // A missing bundle or an empty query finishes the activity without searching.
        if (query == null || query.isEmpty()) {
            finish();
        } else {
            // Both callbacks treat results and errors identically, so whichever one fires leads to
            // the same screen state.
            QueryManager.getInstance(this)
                    .search(query,
                            new WordResultCallback() {
                                @Override
                                public void onResult(String text,
                                              QueryResponse response) {
                                    showResult(response);
                                }

                                @Override
                                public void onError(String text, String languageCode) {
                                    showContent(true);
                                }
                            },
                            new WordResultListener() {
                                @Override
                                public void onResult(String text,
                                              QueryResponse response) {
                                    showResult(response);
                                }

                                @Override
                                public void onError(String text, String languageCode) {
                                    showContent(true);
                                }
                            }, false);
        }
    }

    private void showResult(final QueryResponse response) {
        showContent(true);
        // A response without an explanation leaves the content area visible but with no pages or
        // indicator.
        this.entry = response.getExplanation();
        if (entry != null) {
            buildPages(response.getQueryText(), entry);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_indicator.setLayoutManager(layoutManager);
            indicatorAdapter = new OxfordIndicatorRecyclerAdapter(this, entry.getCategories(), new PageCallback() {
                @Override
                public void onItemSelected(int index) {
                    // Ignores an indicator index beyond the number of built pages.
                    if (index < pageViews.size()) {
                        avp_content_container.setCurrentItem(index);
                    }
                }
            });
            rv_indicator.setAdapter(indicatorAdapter);
        }
    }

    /**
     * Pages for the current entry, one per category; the pager adapter and the indicator's bounds
     * check both read this list.
     */
    List<View> pageViews = new ArrayList<>();

    private void buildPages(String query, Explanation entry) {
        pageViews.clear();
        // Each category is rendered alone, wrapped in a one-element list, into its own page's
        // ll_oxford_item_container.
        for (Category category : entry.getCategories()) {
            LinearLayout pageView = (LinearLayout) ViewUtils.inflateView((Context) this, R.layout.page_item_oxford);
            pageViews.add(pageView);
            List<Category> categories = new ArrayList<>();
            categories.add(category);
            LinearLayout parent = (LinearLayout) ViewUtils.findChildView(pageView, R.id.ll_oxford_item_container);
            entryRenderer.fillOxfordEntries(query, categories, parent, -1, rendererListener);
        }
        ListPagerAdapter pageAdapter = new ListPagerAdapter(pageViews);
        avp_content_container.setAdapter(pageAdapter);
        // onPageSelected reads indicatorAdapter, which showResult assigns right after this method
        // returns.
        avp_content_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                indicatorAdapter.selectItem(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

}
