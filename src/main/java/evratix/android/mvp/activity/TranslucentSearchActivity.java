/*
 * Shows a quick lookup for text that another app hands over through the process-text intent, in a
 * window that closes when touched outside its content. initData and onNewIntent read and normalise
 * the query, then searchWord resets the panels and asks the presenter to search. Results come back
 * through view callbacks: showWordResult fills definitions and pronunciations, and
 * showTranslateResult fills a plain translation. The spinner position held in currentPosition
 * picks the language pair for getLangCode, and the choice is saved by display text under the
 * quickSearchLang preference. Copy, detail, notebook and audio buttons forward to the presenter,
 * and a WordListManager built in configViews tracks notebook state.
 */
package evratix.android.mvp.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.LEXSecondaryActivity;
import evratix.android.activity.R;
import evratix.android.dictionary.Flag;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.mvp.adapter.ChangeLanguageSpinnerAdapter;
import evratix.android.mvp.adapter.QuickSearchDefAdapter;
import evratix.android.mvp.contract.TranslucentSearchContract;
import evratix.android.mvp.entity.QuickSearchLangBean;
import evratix.android.mvp.other.QuickSearchUtils;
import evratix.android.mvp.presenter.TranslucentSearchPresenterImpl;
import evratix.android.mvp.utils.LangCodeUtils;
import evratix.android.query.callback.CollectCallback;
import evratix.android.query.parser.MessageXmlParser;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.WebResult;
import evratix.android.utility.Analytics;
import evratix.android.utility.FontManager;
import evratix.android.utility.TextUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.widget.WordListManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the presenter's view and as the click listener for definition rows, which open the
 * tapped text in LEXSecondaryActivity.
 */
public class TranslucentSearchActivity extends BaseActivity2 implements TranslucentSearchContract.TranslucentSearchView, BaseQuickAdapter.OnItemClickListener {

    private RelativeLayout rl_container;
    private AppCompatSpinner sp_change_language;
    private RelativeLayout rl_back;
    private TextView tv_short_word_head;
    private ScrollView sv_head_word;
    private TextView tv_long_word_head;
    private LinearLayout ll_search_word_container;
    private LinearLayout ll_search_word_translate_container;
    private TextView tv_word_translate;
    private ImageView iv_add_notebook;
    private ImageView iv_setting;
    private TextView tv_no_net;

    private LinearLayout ll_pron_container;
    private LinearLayout ll_pron_us;
    private LinearLayout ll_pron_uk;
    private TextView tv_pron_us;
    private TextView tv_pron_uk;
    private ImageView iv_pron_us;
    private ImageView iv_pron_uk;
    private RecyclerView rv_lex_quick_def;

    private LinearLayout ll_translate_container;
    private TextView tv_translate;
    private TextView tv_copy;
    private TextView tv_more;
    /**
     * Stays null until the base class calls getPresenter; the handlers and searchWord use this
     * concrete type to reach methods outside the contract.
     */
    private TranslucentSearchPresenterImpl mPresenter;
    /**
     * Trimmed selected text, lower-cased when LangCodeUtils says the language pair needs no
     * translation; for example, " Hello " becomes "hello".
     */
    private String query;
    /**
     * Rebuilt for each word result and set to null when no sense groups arrive; getCopyData reads
     * it in word mode.
     */
    private QuickSearchDefAdapter mAdapter;
    private ChangeLanguageSpinnerAdapter spinnerAdapter;
    private WordListManager addAssit;
    /**
     * Index into LangCodeUtils.getLangBeanArrayList() for the active language pair; it starts at 0
     * and changes only when the spinner reports a different selection.
     */
    private int currentPosition = 0;

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        // A new presenter is created on every call and stored in mPresenter as a side effect.
        mPresenter = new TranslucentSearchPresenterImpl();
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translucent_search;
    }

    @Override
    protected void initViews() {
        rl_container = ViewUtils.findActivityView(this, R.id.rl_container);
        sp_change_language = ViewUtils.findActivityView(this, R.id.sp_change_language);
        rl_back = ViewUtils.findActivityView(this, R.id.rl_back);
        tv_short_word_head = ViewUtils.findActivityView(this, R.id.tv_short_word_head);
        sv_head_word = ViewUtils.findActivityView(this, R.id.sv_head_word);
        tv_long_word_head = ViewUtils.findActivityView(this, R.id.tv_long_word_head);
        ll_search_word_container = ViewUtils.findActivityView(this, R.id.ll_search_word_container);
        ll_search_word_translate_container = ViewUtils.findActivityView(this, R.id.ll_search_word_translate_container);
        tv_word_translate = ViewUtils.findActivityView(this, R.id.tv_word_translate);
        iv_add_notebook = ViewUtils.findActivityView(this, R.id.iv_add_notebook);
        iv_setting = ViewUtils.findActivityView(this, R.id.iv_setting);
        tv_no_net = ViewUtils.findActivityView(this, R.id.tv_no_net);

        ll_pron_container = ViewUtils.findActivityView(this, R.id.ll_pron_container);
        ll_pron_us = ViewUtils.findActivityView(this, R.id.ll_pron_US);
        ll_pron_uk = ViewUtils.findActivityView(this, R.id.ll_pron_UK);
        tv_pron_us = ViewUtils.findActivityView(this, R.id.tv_pron_US);
        tv_pron_uk = ViewUtils.findActivityView(this, R.id.tv_pron_UK);
        iv_pron_us = ViewUtils.findActivityView(this, R.id.iv_pron_US);
        iv_pron_uk = ViewUtils.findActivityView(this, R.id.iv_pron_UK);
        rv_lex_quick_def = ViewUtils.findActivityView(this, R.id.rv_lex_quick_def);

        ll_translate_container = ViewUtils.findActivityView(this, R.id.ll_translate_container);
        tv_translate = ViewUtils.findActivityView(this, R.id.tv_translate);
        tv_copy = ViewUtils.findActivityView(this, R.id.tv_copy);
        tv_more = ViewUtils.findActivityView(this, R.id.tv_more);
    }

    @Override
    protected void initData() {
        // When the extra is empty, query keeps whatever value it already had.
        CharSequence charSequence = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (!TextUtils.isEmpty(charSequence)) {
            query = charSequence.toString().trim();
            // currentPosition is still 0 at this point, so the first language pair decides the
            // lower-casing even when a stored preference selects another.
            if (!LangCodeUtils.isNeedTranslate(query, getLangCode().getSourceCode(), getLangCode().getTargetCode()))
                query = query.toLowerCase();
        }

        spinnerAdapter = new ChangeLanguageSpinnerAdapter(this, LangCodeUtils.getLangBeanArrayList());
        sp_change_language.setAdapter(spinnerAdapter);

        PreferenceStore preferenceStore = PreferenceStore.getInstance(BingDictionaryApplication.getContext());
        // The stored value is a display text, not an index, so it is compared with each bean; if
        // none matches, the spinner keeps its current selection.
        if (preferenceStore.hasKey("quickSearchLang")) {
            String quickSearchLang = preferenceStore.getString("quickSearchLang");

            for(int i = 0; i < LangCodeUtils.getLangBeanArrayList().size(); i++) {
                if (quickSearchLang.equals(LangCodeUtils.getLangBeanArrayList().get(i).getDisplayText())) {
                    sp_change_language.setSelection(i);
                    break;
                }
            }
        } else {
            // On first use, the first language's display text is stored as the default.
            preferenceStore.putString("quickSearchLang", LangCodeUtils.getLangBeanArrayList().get(0).getDisplayText());
        }

        tv_pron_us.setTypeface(FontManager.getInstance().getTypeface());
        tv_pron_uk.setTypeface(FontManager.getInstance().getTypeface());

        // The one-line head is filled first; calculateHeadWord then checks whether the text was
        // cut off.
        tv_short_word_head.setText(query);

        calculateHeadWord();

        searchWord();
    }

    private void calculateHeadWord() {
        // Posted so the check runs after layout, because getLayout returns null before the view is
        // measured. If the last line shows an ellipsis, tapping the short head swaps in the
        // scrollable long head with the full query. The tap listener then removes itself, so the
        // swap happens only once.
        tv_short_word_head.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = tv_short_word_head.getLayout();
                if (layout != null) {
                    int line_count = layout.getLineCount();
                    if (line_count > 0) {
                        int ellipsis_count = layout.getEllipsisCount(line_count - 1);
                        if (ellipsis_count > 0) {
                            tv_short_word_head.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sv_head_word.setVisibility(View.VISIBLE);
                                    tv_short_word_head.setVisibility(View.GONE);
                                    tv_short_word_head.setOnClickListener(null);
                                    tv_long_word_head.setText(query);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets every result panel to a loading state and disables copy and more until a result
     * callback enables them again. The presenter's boolean return decides whether the word
     * container is hidden (true) or shown (false) while the request runs.
     */
    private void searchWord() {
        iv_add_notebook.setVisibility(View.GONE);
        ll_pron_container.setVisibility(View.GONE);
        rv_lex_quick_def.setVisibility(View.GONE);
        tv_translate.setText("正在翻译中...");
        tv_no_net.setVisibility(View.GONE);
        tv_more.setEnabled(false);
        tv_copy.setEnabled(false);

        if (mPresenter.searchWord(query)) {
            ll_search_word_container.setVisibility(View.GONE);
        } else {
            ll_search_word_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void configViews() {
        sp_change_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the current position does nothing, so a selection equal to the
                // existing index never starts a second search.
                if (currentPosition != position) {
                    PreferenceStore.getInstance(BingDictionaryApplication.getContext()).putString("quickSearchLang", LangCodeUtils.getLangBeanArrayList().get(position).getDisplayText());
                    // Updated before searchWord so getLangCode already reports the new pair while
                    // the search is issued.
                    currentPosition = position;
                    searchWord();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_lex_quick_def.setLayoutManager(layoutManager);

        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.copyTranslate();
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openDetailPage(TranslucentSearchActivity.this);
            }
        });

        // Called with the new collected state: it logs an analytics event only for additions,
        // swaps the favorite icon, and posts a Flag to any EventBus subscribers.
        addAssit = new WordListManager(this, new CollectCallback() {
            @Override
            public void onCollect(boolean isCollected) {
                if (isCollected)
                    Analytics.trackEvent(TranslucentSearchActivity.this, Analytics.code4B, Analytics.code9, null);
                iv_add_notebook.setImageResource(isCollected?R.drawable.favorite_click:R.drawable.favorite_normal);
                EventBus.getDefault().post(new Flag(isCollected));
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TranslucentSearchActivity.this,BasicSettingActivity.class));
                UmengEvents.logEvent(null, TranslucentSearchActivity.this, UmengEvents.basicSetting);
            }
        });

        iv_add_notebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.addNoteBook();
            }
        });
        ll_pron_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.playAudio(true);
            }
        });
        ll_pron_uk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.playAudio(false);
            }
        });
    }

    @Override
    public void showError(Throwable throwable) {
        // Only reveals the no-network notice; the panels keep the loading state that searchWord
        // set.
        tv_no_net.setVisibility(View.VISIBLE);
    }

    @Override
    public void complete() {

    }

    @Override
    public void showWordResult(WebResult webResult) {
        // Fills the dictionary view in order: definition list, pronunciation row, notebook button,
        // then enables copy and more.
        ll_search_word_container.setVisibility(View.VISIBLE);
        ll_search_word_translate_container.setVisibility(View.GONE);

        ArrayList<SenseGroup> senseGroups = QuickSearchUtils.parseQuickDef(webResult, query);
        // With no sense groups, the definition list stays hidden from the earlier reset, and
        // mAdapter is cleared.
        if (senseGroups != null && senseGroups.size() > 0) {
            mAdapter = new QuickSearchDefAdapter(TextUtil.isChinese(query), senseGroups);
            rv_lex_quick_def.setVisibility(View.VISIBLE);

            rv_lex_quick_def.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
        } else {
            mAdapter = null;
        }
        if (webResult != null && webResult.getTags() != null && webResult.getTags().size() != 0) {
            ll_pron_container.setVisibility(View.VISIBLE);
            // Tag names are lower-cased to form keys, so names that differ only in case collapse
            // and the later value wins; tags with a null name are dropped.
            Map<String, String>map = new HashMap<>();
            for (Relation relation : webResult.getTags()) {
                String key = relation.getName();
                if (key != null)
                    map.put(key.toLowerCase(), relation.getValue());
            }

            // Pixel sizes used to decide whether the US and UK pronunciations fit side by side.
            float screenWidth = getResources().getDisplayMetrics().widthPixels;
            float margin_30dp = getResources().getDimension(evratix.android.utility.R.dimen.page_margin_pron);
            float margin_16dp = getResources().getDimension(evratix.android.utility.R.dimen.page_margin_default);
            float iv_width = getResources().getDimension(evratix.android.utility.R.dimen.iv_width_L2);
            float width_us = 0;
            float width_uk = 0;
            // All four views are hidden first, so only the pronunciation kinds present in this
            // result appear.
            tv_pron_us.setVisibility(View.GONE);
            iv_pron_us.setVisibility(View.GONE);
            tv_pron_uk.setVisibility(View.GONE);
            iv_pron_uk.setVisibility(View.GONE);
            for (Map.Entry<String ,String> entry : map.entrySet()) {
                // Each value is wrapped in brackets with two trailing spaces; for example, ab
                // becomes "[ab]  ".
                String pron = "[" + entry.getValue() + "]" + "  ";
                if (entry.getKey() == null)
                    continue;
                if (entry.getKey().equalsIgnoreCase("US")) {
                    tv_pron_us.setText("美 "+pron);
                    tv_pron_us.setVisibility(View.VISIBLE);
                    width_us = QuickSearchUtils.getTextStrWidth("美 "+pron, tv_pron_us.getTextSize());
                    iv_pron_us.setVisibility(View.VISIBLE);
                }
                // PY writes into the US text view with no label prefix and leaves width_us
                // unchanged.
                if (entry.getKey().equalsIgnoreCase("PY")) {
                    tv_pron_us.setText(pron);
                    tv_pron_us.setVisibility(View.VISIBLE);
                    iv_pron_us.setVisibility(View.VISIBLE);
                }
                if (entry.getKey().equalsIgnoreCase("UK")) {
                    tv_pron_uk.setText("英 "+pron);
                    tv_pron_uk.setVisibility(View.VISIBLE);
                    iv_pron_uk.setVisibility(View.VISIBLE);
                    width_uk = QuickSearchUtils.getTextStrWidth("英 "+pron, tv_pron_uk.getTextSize());
                }
            }
            // Stack the pronunciations vertically when they do not fit in one row
            float left = screenWidth - (width_us + width_uk + margin_30dp + iv_width * 2 + margin_16dp * 2);
            // The threshold is 50 px of leftover width. For example, a 1080 px screen with texts
            // of 400 and 450, a 90 margin, two 60 icons and two 48 margins leaves 1080 − 1156 =
            // −76, so the row becomes vertical.
            if (left < 50) {
                ll_pron_container.setOrientation(LinearLayout.VERTICAL);
            } else {
                ll_pron_container.setOrientation(LinearLayout.HORIZONTAL);
            }
        } else {
            ll_pron_container.setVisibility(View.GONE);
        }

        iv_add_notebook.setVisibility(View.VISIBLE);
        ll_translate_container.setVisibility(View.GONE);

        // Checks whether the current query is already in the word list, so the notebook icon shows
        // the right state.
        addAssit.refreshCollectState(query);

        tv_more.setEnabled(true);
        tv_copy.setEnabled(true);
    }

    @Override
    public void showTranslateResult(TranslateResult translateResult) {
        // Switches to the plain translation panel; the cleaned text written here is what
        // getCopyData returns in translate mode.
        rv_lex_quick_def.setVisibility(View.GONE);
        iv_add_notebook.setVisibility(View.GONE);
        ll_pron_container.setVisibility(View.GONE);
        ll_translate_container.setVisibility(View.VISIBLE);

        tv_translate.setText(MessageXmlParser.cleanMessageMarkup(translateResult.translatedText));

        tv_more.setEnabled(true);
        tv_copy.setEnabled(true);
    }

    @Override
    public void showSearchTranslateResult(String result) {
        // Adds a translation line under the word result without changing the other panels.
        ll_search_word_translate_container.setVisibility(View.VISIBLE);
        tv_word_translate.setText(result);
    }

    @Override
    public void showAddNoteBookResult(String pron_US, String pron_UK) {
        // The manager receives the UK pronunciation before the US one, the reverse of this
        // method's parameter order.
        addAssit.collectWithUsUkPhonetics(iv_add_notebook, query, pron_UK, pron_US);
    }

    @Override
    public QuickSearchLangBean getLangCode() {
        // Reads the bean at currentPosition, so the answer changes as soon as a spinner selection
        // is handled.
        return LangCodeUtils.getLangBeanArrayList().get(currentPosition);
    }

    @Override
    public String getCopyData(int key) {
        // The copied text depends on the presenter's mode: the adapter's text for words and the
        // visible translation for sentences. It is an empty string in any other mode, or when
        // nothing is shown.
        if (mPresenter.getState_mode() == TranslucentSearchPresenterImpl.STATE_WORD) {
            return mAdapter != null ? mAdapter.getCopyData() : "";
        } else if (mPresenter.getState_mode() == TranslucentSearchPresenterImpl.STATE_TRANSLATE) {
            return !TextUtils.isEmpty(tv_translate.getText())?tv_translate.getText().toString():"";
        }
        return "";
    }

    // Touches outside the content area close the activity
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen-based, which matches the getLocationOnScreen bounds used in
        // isTouchPointInView.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (isTouchPointInView(rl_container, x, y)) {
            return super.dispatchTouchEvent(ev);
        }
        // Any event outside the container, including a move or a release, finishes the activity
        // and is consumed.
        finish();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same normalisation as initData, but currentPosition may now hold the user's
        // chosen pair. The head is reset to its short form before being measured again; empty text
        // leaves the screen unchanged.
        CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (!TextUtils.isEmpty(charSequence)) {
            query = charSequence.toString().trim();
            if (!LangCodeUtils.isNeedTranslate(query, getLangCode().getSourceCode(), getLangCode().getTargetCode()))
                query = query.toLowerCase();

            tv_short_word_head.setText(query);
            tv_short_word_head.setVisibility(View.VISIBLE);
            sv_head_word.setVisibility(View.GONE);
            calculateHeadWord();
            searchWord();
        }
    }

    /**
     * Bounds are inclusive on all four edges and use the measured size. For example, a view at
     * (100, 200) measuring 300×400 accepts x from 100 to 400 and y from 200 to 600. A null view
     * counts as outside.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the tapped definition text as a new lookup, only when the adapter allows clicks
        // and the text is not empty.
        if (mAdapter.canClick()){
            String word = ((TextView)view.findViewById(R.id.tv_quick_def_contents)).getText().toString();
            if(!TextUtils.isEmpty(word)){
                Intent intent = new Intent(TranslucentSearchActivity.this,LEXSecondaryActivity.class);
                intent.putExtra("query",word);
                startActivity(intent);
            }
        }
    }

}
