/*
 * Shows the main block of a dictionary result: headword, US/UK or PY pronunciations with audio
 * playback, a RecyclerView of definition groups, inflection rows, the user's notebook note, and
 * links to the Oxford query and the word-embedding screen. setupViews binds the layout and creates
 * the WordListManager, whose callback swaps the favourite icon and posts a Flag on EventBus.
 * bindData then fills each section from a WebResult and wires the add-to-wordlist and embedding
 * clicks. A long press on a definition stores its strings and index, which the popup menu built in
 * the constructor reads to copy one line or all of them.
 */
package evratix.android.view.ResultPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.activity.WordEmbeddingActivity;
import evratix.android.adapter.ResultPage.LexQuickDefinitionAdapter;
import evratix.android.dictionary.Flag;
import evratix.android.dictionary.WordNeighboursParser;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.personalization.activity.setting_feedback_activity;
import evratix.android.mvp.other.PopupMenuUtils;
import evratix.android.query.QueryManager;
import evratix.android.query.callback.CollectCallback;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.query.parser.InflectionFormatter;
import evratix.android.query.parser.PartOfSpeechMapper;
import evratix.android.query.schema.Definition;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.Tag;
import evratix.android.query.schema.WebResult;
import evratix.android.utility.Analytics;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.FontManager;
import evratix.android.utility.HashUtils;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.BaseLinearView;
import evratix.android.widget.NotebookManager;
import evratix.android.widget.WordListManager;

import valnevia.android.wordlist.obj.WordUnit;

import evratix.api.DictionaryApi;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LexBasicView extends BaseLinearView {
    @BindView(R.id.tv_word_head)
    TextView tv_headword;

    @BindView(R.id.ll_pron)
    LinearLayout ll_pron_container;

    @BindView(R.id.tv_pron_US)
    TextView tv_pron_US;

    @BindView(R.id.btn_pron_US)
    ImageView iv_pron_US;

    @BindView(R.id.tv_pron_UK)
    TextView tv_pron_UK;

    @BindView(R.id.btn_pron_UK)
    ImageView iv_pron_UK;

    @BindView(R.id.btn_addtowordlist)
    ImageView iv_addtowordlist;

    @BindView(R.id.rv_lex_quickdef)
    RecyclerView recyclerView;

    @BindView(R.id.ll_inflection)
    LinearLayout ll_inflection;

    @BindView(R.id.tv_usernote)
    TextView tv_usernote;

    @BindView(R.id.ll_usernote)
    LinearLayout ll_usernote;

    @BindView(R.id.ll_lexlink_embedding)
    LinearLayout ll_link_embedding;

    @BindView(R.id.v_dotline_wordembeding)
    View v_dotline_wordembedding;

    @BindView(R.id.ll_lexlink_oxford)
    LinearLayout ll_link_oxford;

    @BindView(R.id.v_dotline_oxford)
    View v_dotline_oxford;

    /**
     * Set by bindData from the result's main text, or from the query when that is empty. The
     * feedback, Oxford, collect and embedding actions all read it.
     */
    private String headword;  //word for notebook
    private boolean simpleMode;
    private Context context;
    private WordListManager collectHelper;
    private NotebookManager notebookManager;
    /**
     * Written by the adapter's long-click callback just before the menu opens; the menu listener
     * reads it together with selectedIndex.
     */
    private ArrayList<String> copyTexts;
    private int selectedIndex = 0;

    private SuggestCallback clickListener;

    private PopupMenuUtils menu; //长按选择复制

    public LexBasicView(Context context, SuggestCallback clickListener) {
        super(context);
        this.clickListener = clickListener;
        // The menu listener reads copyTexts, so it only works after a long press has filled that
        // list.
        menu = new PopupMenuUtils(context);
        menu.setOnClickMenuListener(new PopupMenuUtils.ClickMenuListener() {
            @Override
            public void onClickMenu(int id) {
                String copyContent = "";
                if (id == R.id.copy_one) {
                    copyContent = copyTexts.get(selectedIndex);
                } else if (id == R.id.copy_all) {
                    StringBuilder builder = new StringBuilder();
                    for (String sentence : copyTexts) {
                        builder.append(sentence + "\n");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    copyContent = builder.toString();
                }
                // If the menu id matches neither item, the empty string is copied and the success
                // toast still shows.
                ClipboardUtils.copyText(copyContent, context);
                ToastUtil.showToast(context.getString(evratix.android.utility.R.string.basic_view_copy_success));
            }
        });
    }

    @OnClick(R.id.tv_web_result_feedback)
    void onFeedback() {
        // Uses the context field that setupViews assigns, so this handler depends on setupViews
        // having run.
        Intent intent = new Intent(context, setting_feedback_activity.class);
        intent.putExtra("query", headword);
        context.startActivity(intent);
        UmengEvents.logEvent(null, getContext(), UmengEvents.feedbackClick);
        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code11, null);
    }

    @OnClick(R.id.iv_web_result_share)
    void onShare() {
        // Shares the headword as currently displayed in the TextView, not the headword field.
        final String word = tv_headword.getText().toString();
        String message = ShareHelper.buildSignedMessage("Word", word);
        // The fallback text is built on the calling thread before the request starts and is passed
        // to the share call together with the fetched result.
        final String fallbackText = QueryManager.getInstance(context).getShareText(word);
        ToastUtil.showToast(context.getString(evratix.android.utility.R.string.open_share_pad));
        // The fetch runs on the io scheduler and its result arrives on the main thread. Success
        // casts the result to String and the context to Activity; any error shows only the
        // no-network toast.
        DictionaryApi.getInstance().fetchWord(message)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object result) throws Exception {
                        ShareHelper.shareWebPage((Activity) context, "示例工具", (String) result, fallbackText);
                        UmengEvents.logEvent(null, context, UmengEvents.translateWordShare);
                        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code12, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                    }
                });
    }

    @OnClick(R.id.ll_lexlink_oxford)
    void onOxfordSecondary() {
        if (clickListener != null) {
            // Sends the stored headword, with the number 1, to the suggest listener; nothing is
            // sent when no listener was given.
            clickListener.onQuery(headword, 1);
        }
        UmengEvents.logEvent(null, getContext(), UmengEvents.resultOxfordClick);
        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code14, null);
    }

    @Override
    public void setupViews(Context context) {
        // Stored for the later bind, click and measuring code, which all use this field rather
        // than getContext().
        this.context = context;
        notebookManager = NotebookManager.getInstance(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.lex_basic_view, this);
        // Full width and wrap-content height, so the block stretches across its parent and grows
        // with its sections.
        view.setLayoutParams(params);
        ButterKnife.bind(view);
        // The callback gets the new collected state. Only adding is logged to Analytics, but the
        // icon is updated and the Flag is posted for both states.
        collectHelper = new WordListManager(context, new CollectCallback() {
            @Override
            public void onCollect(boolean add) {
                if(add) {
                    Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code9, null);
                }
                iv_addtowordlist.setImageResource(add? R.drawable.favorite_click : R.drawable.favorite_normal);

                //Publish the new collect state.
                org.greenrobot.eventbus.EventBus.getDefault().post(new Flag(add));
            }
        });
    }

    /**
     * Toggles only the Oxford link and its dotted line; setLinkStatus also toggles the embedding
     * link.
     */
    public void setOxfordLink(boolean show) {
        v_dotline_oxford.setVisibility(show ? VISIBLE : GONE);
        ll_link_oxford.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A null result leaves the view unchanged. simpleMode has to be stored before the bind calls
     * below, because bindDefinitions and bindPronunciation read the field.
     */
    public void bindData(final WebResult webResult, boolean isOnline, boolean simpleMode) {
        if (webResult == null) {
            return;
        }
        this.simpleMode = simpleMode;
        headword = webResult.getMainText();
        // With no main text, the WebResult itself is changed: it gets a main Definition whose
        // source is the query, and the query becomes the headword.
        if (headword == null || headword.isEmpty()) {
            //use query.
            Definition def = new Definition();
            def.setSource(webResult.getQuery());
            webResult.setMainDefinition(def);
            headword = webResult.getQuery();
        }
        // Simple mode passes false here, but bindDefinitions may still show the links if the
        // personalization settings allow network use.
        bindDefinitions(webResult, isOnline && !simpleMode); //online status.
        bindPronunciation(webResult);
        bindInflections(webResult);
        // Runs for each bind, so the collect state follows the new headword.
        collectHelper.refreshCollectState(headword);

        iv_addtowordlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headword == null || headword.isEmpty()) {
                    return;
                }
                String pron_UK = "";
                String pron_US = "";
                // Null relations count as an empty list. If several relations share a type, the
                // last one wins, and a missing type leaves its phonetic as the empty string.
                for (Relation relation : webResult.getRelations() != null ? webResult.getRelations() : new ArrayList<Relation>()) {
                    if ("UK".equalsIgnoreCase(relation.getRelationType())) {
                        pron_UK = relation.getTarget();
                    }

                    if ("US".equalsIgnoreCase(relation.getRelationType())) {
                        pron_US = relation.getTarget();
                    }
                }
                collectHelper.collectWithUsUkPhonetics(iv_addtowordlist, headword, pron_UK, pron_US);
            }
        });

        ll_link_embedding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the headword at tap time, so a later bind cannot change the word sent
                // or the title shown.
                final String word = headword;
                DictionaryApi.getInstance().searchWord(word)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(@NonNull Object content) throws Exception {
                                // The parsed neighbours and the title are written to static fields
                                // and not to intent extras, so both are set before the activity is
                                // started.
                                HttpUtil.results = WordNeighboursParser.parseWordNeighbours((String) content);
                                Intent intent = new Intent(context, WordEmbeddingActivity.class);
                                WordEmbeddingActivity.defaultTitle = word;
                                context.startActivity(intent);
                                UmengEvents.logEvent(null, context, UmengEvents.transWordEmbeddingClick);
                                Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code13, null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // Any failure, network or parsing, ends in the same no-result
                                // toast and opens no screen.
                                ToastUtil.showToast(getResources().getString(R.string.wordembedding_homepage_noresult_tip));
                            }
                        });
            }
        });
    }

    //在不隐藏的情况下更换Query
    public void resetHeadword(String word) {
        // Clears the links, pronunciations, favourite icon, definition list and inflections; the
        // user note and the stored headword are left as they are.
        tv_headword.setText(word);

        //设置是否含有查看全部释义链接
        setLinkStatus(false);
        hidePronunciations();
        iv_addtowordlist.setImageResource(R.drawable.favorite_normal);

        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
            recyclerView.setVisibility(GONE);
        }

        ll_inflection.removeAllViews();
    }

    public void setHeadword(String word) {
        tv_headword.setText(word);
    }

    /**
     * Fills the headword, the link visibility, the definition list and the user note. It uses the
     * simpleMode field and the online flag passed in by bindData.
     */
    private void bindDefinitions(WebResult result, boolean isOnline) {

        if (result == null) {
            return;
        }

        String word = result.getMainText();
        if (word == null || word.isEmpty()) {
            word = result.getQuery();
        }
        tv_headword.setText(word);

        // Initial link state; the empty-result and translation cases below hide the links again.
        setLinkStatus(isOnline || PersonalizationSettings.isNetworkAllowed(context));

        ArrayList<SenseGroup> examples = result.getExamples();
        boolean isTranslation = false;
        // With no groups, a single placeholder sense is shown and the links are hidden. A null
        // list is replaced first so the placeholder can be added.
        if (examples == null || examples.size() == 0) {
            isTranslation = false;
            setLinkStatus(isTranslation);

            SenseGroup senseGroup = new SenseGroup();
            senseGroup.addSense(new Sense("暂无释义"));
            if (examples == null) {
                examples = new ArrayList<>();
            }
            examples.add(senseGroup);

        } else {
            boolean hasWebDefinition = false;
            // The web group is only looked for when there is more than one group, because a single
            // group cannot be followed by one.
            if (examples.size() > 1) {
                for (SenseGroup group : result.getExamples()) {
                    // getPartOfSpeech is called on each group, so it has to return a non-null
                    // string.
                    if (group.getPartOfSpeech().equalsIgnoreCase(PartOfSpeechMapper.toPosAbbreviation("网络"))) {
                        hasWebDefinition = true;
                        break;
                    }
                }
            }

            // Flattens each sense into its own group that keeps only the display text. For
            // example, groups of 3 and 2 senses become 5 one-sense groups with their part of
            // speech dropped.
            if (simpleMode) {
                ArrayList<SenseGroup> senseGroups = new ArrayList<>();
                //simple mode: every sense becomes a senseGroup of its own
                for (SenseGroup senseGroup : result.getExamples()) {
                    for (Sense sense : senseGroup.getSenses()) {
                        SenseGroup singleSenseGroup = new SenseGroup();
                        singleSenseGroup.addSense(new Sense(sense.getDisplayText()));
                        senseGroups.add(singleSenseGroup);
                    }
                }
                examples = senseGroups;
            }

            //a single group, optionally followed by web definitions, may be a machine translation
            if ((examples.size() == 1 && !hasWebDefinition) || (examples.size() == 2 && hasWebDefinition)) {
                ArrayList<Sense> senses = examples.get(0).getSenses();
                // Only the first sense of the first group is checked for the translation prefix; a
                // match hides the links and tells the adapter to show a translation.
                if (senses != null && senses.size() > 0 && senses.get(0).getDisplayText().startsWith("【翻译】")) {
                    isTranslation = true;
                    setLinkStatus(false);
                }
            }
        }

        recyclerView.setVisibility(VISIBLE);
        // A new adapter and layout manager are created for each bind, replacing what the list held
        // before.
        LexQuickDefinitionAdapter adapter = new LexQuickDefinitionAdapter(context, examples, simpleMode, isTranslation);
        adapter.setOnItemClickListener(new LexQuickDefinitionAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, ArrayList<String> strs, int position) {
                copyTexts = strs;
                selectedIndex = position;
                menu.show(view);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the RecyclerView size itself with wrap_content, so it takes the height
        // of all its items inside this linear layout.
        linearLayoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);

        // Resets the note first so that a note from the previous word does not stay visible when
        // the new word has none.
        tv_usernote.setText("");
        ll_usernote.setVisibility(View.GONE);
        // Looks up the same word shown as the headword, the main text or the query.
        WordUnit wordUnit = notebookManager.findDefaultWord(word);
        if (wordUnit == null) {
            return;
        }
        String userNote = wordUnit.getUserNote();
        if (userNote != null && !userNote.equals("")) {
            tv_usernote.setText(userNote);
            ll_usernote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the text and hides the four views; the container keeps its visibility and the click
     * listeners stay attached.
     */
    private void hidePronunciations() {
        tv_pron_UK.setText("");
        tv_pron_UK.setVisibility(GONE);
        tv_pron_US.setText("");
        tv_pron_US.setVisibility(GONE);
        iv_pron_US.setVisibility(GONE);
        iv_pron_UK.setVisibility(GONE);
    }

    private void bindPronunciation(final WebResult result) {

        // The typeface is set before the early return, so it also applies when no pronunciation is
        // shown.
        tv_pron_US.setTypeface(FontManager.getInstance().getTypeface());
        tv_pron_UK.setTypeface(FontManager.getInstance().getTypeface());

        // With no relations the whole pronunciation row is hidden and no listeners are attached.
        if (result == null || result.getRelations() == null || result.getRelations().size() == 0) {
            ll_pron_container.setVisibility(GONE);
            return;
        }

        // Keys are lower-cased, a repeated type keeps its last target, and relations with a null
        // type are skipped.
        Map<String, String> pronunciations = new HashMap<>();
        for (Relation relation : result.getRelations()) {
            String key = relation.getRelationType();
            if (key != null) {
                pronunciations.put(key.toLowerCase(), relation.getTarget());
            }
        }

        // The screen width and the dimension values are all in pixels, so they can be compared
        // with the measured text widths.
        int widthPx = context.getResources().getDisplayMetrics().widthPixels;

        float iconWidthL2 = context.getResources().getDimension(evratix.android.utility.R.dimen.iv_width_L2);
        float pronSpaceWidth = context.getResources().getDimension(evratix.android.utility.R.dimen.page_margin_pron);
        float midSpaceWidth = context.getResources().getDimension(evratix.android.utility.R.dimen.page_margin_default);
        float textWidth_US = 0f;
        float textWidth_UK = 0f;

        for (Map.Entry<String, String> pronunciation : pronunciations.entrySet()) {
            String pron = "[" + pronunciation.getValue() + "]  ";

            if (pronunciation.getKey() == null) {
                continue;
            }

            if (pronunciation.getKey().equalsIgnoreCase("US")) {
                tv_pron_US.setText("美 " + pron);
                tv_pron_US.setVisibility(VISIBLE);
                textWidth_US = measureTextWidth("美 " + pron, tv_pron_US.getTextSize());
                iv_pron_US.setVisibility(VISIBLE);
            }

            // PY uses the US views, without a prefix and without measuring. If both US and PY are
            // present, the text set last in the map's iteration order is the one shown.
            if (pronunciation.getKey().equalsIgnoreCase("PY")) {
                tv_pron_US.setText(pron);
                tv_pron_US.setVisibility(VISIBLE);
                iv_pron_US.setVisibility(VISIBLE);
            }

            if (pronunciation.getKey().equalsIgnoreCase("UK")) {
                tv_pron_UK.setText("英 " + pron);
                tv_pron_UK.setVisibility(VISIBLE);
                iv_pron_UK.setVisibility(VISIBLE);
                textWidth_UK = measureTextWidth("英 " + pron, tv_pron_UK.getTextSize());
            }
        }

        // For example, texts of 150 and 160 px, a pron space of 16, icons of 40 and margins of 16
        // give 150+160+16+80+32 = 438. On a 480 px screen 42 px remain, which is under 50, so the
        // row stacks vertically.
        float actualWidth = textWidth_US + textWidth_UK + pronSpaceWidth + iconWidthL2 * 2 + midSpaceWidth * 2;
        if (widthPx - actualWidth < 50) {
            ll_pron_container.setOrientation(LinearLayout.VERTICAL);
        } else {
            ll_pron_container.setOrientation(LinearLayout.HORIZONTAL);
        }

        ll_pron_container.setVisibility(VISIBLE);

        // The word is lower-cased and hashed to make the audio key only when the result has no
        // subtitle; otherwise the subtitle is used as the key.
        String word = TextUtils.isEmpty(result.getMainText()) ? result.getQuery() : result.getMainText();
        word = word.toLowerCase();

        final String audioSource;
        if (result.getSubtitle().isEmpty()) {
            audioSource = HashUtils.md5UnicodeHash(word);
        } else {
            audioSource = result.getSubtitle();
        }

        if (audioSource.isEmpty() || simpleMode) {
            //Simple mode attaches no playback listeners
            return;
        }

        tv_pron_US.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is true for the US buttons and false for the UK ones, and
                // the analytics type key records the same choice.
                AudioPlayer.getInstance(context).playAudio(audioSource, true, true);
                Map<String, String> parameters = new HashMap<>();
                parameters.put(Analytics.typeKey, Analytics.usVoiceKey);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code10, parameters);
            }
        });

        tv_pron_UK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayer.getInstance(context).playAudio(audioSource, false, true);
                Map<String, String> parameters = new HashMap<>();
                parameters.put(Analytics.typeKey, Analytics.ukVoiceKey);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code10, parameters);
            }
        });

        iv_pron_US.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayer.getInstance(context).playAudio(audioSource, true, true);
                Map<String, String> parameters = new HashMap<>();
                parameters.put(Analytics.typeKey, Analytics.usVoiceKey);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code10, parameters);
            }
        });

        iv_pron_UK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayer.getInstance(context).playAudio(audioSource, false, true);
                Map<String, String> parameters = new HashMap<>();
                parameters.put(Analytics.typeKey, Analytics.ukVoiceKey);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code10, parameters);
            }
        });

    }

    private void bindInflections(final WebResult result) {
        // getTags must not return null. An empty list hides the row, and a null query keeps the
        // previous rows while leaving the row visible.
        ArrayList<Tag> tags = result.getTags();
        if (tags.size() == 0) {
            ll_inflection.setVisibility(GONE);
            return;
        }
        ll_inflection.setVisibility(VISIBLE);
        if (result.getQuery() == null)
            return;
        ll_inflection.removeAllViews();

        for (Tag tag : tags) {
            // Inflating with no parent means the item root's layout_ attributes are not applied;
            // the view gets addView's default parameters.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.word_inflation_item, null, false);
            final TextView tv_inflName = (TextView) ViewUtils.findChildView(view, R.id.tv_inf_T);
            final TextView tv_infValue = (TextView) ViewUtils.findChildView(view, R.id.tv_inf_IE);
            tv_inflName.setText(InflectionFormatter.getInflectionLabel(tag.getLabel(), context) + ": ");
            tv_infValue.setText(tag.getValue());
            tv_infValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // Sends the tapped inflected form, as displayed, to the suggest listener
                        // together with the view that was tapped.
                        clickListener.onWordClick(tv_infValue.getText().toString(), tv_infValue);
                    }
                }
            });
            ll_inflection.addView(view);
        }
    }

    /**
     * Shows or hides both links and their dotted lines together.
     */
    private void setLinkStatus(boolean show) {
        int visible = show ? VISIBLE : GONE;
        v_dotline_oxford.setVisibility(visible);
        v_dotline_wordembedding.setVisibility(visible);
        ll_link_oxford.setVisibility(visible);
        ll_link_embedding.setVisibility(visible);
    }

    /**
     * Measures with a new Paint that has only the text size set, so the result uses the default
     * typeface rather than the FontManager typeface on the views. Null or empty text measures 0.
     */
    public float measureTextWidth(String text, float fontSizePx) {
        if (text == null || "".equals(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(fontSizePx);
        return paint.measureText(text);
    }

    /**
     * Builds the same placeholder list as the empty branch of bindDefinitions, with translation
     * off. It leaves the links, headword and pronunciations unchanged.
     */
    public void showNoResult() {
        recyclerView.setVisibility(VISIBLE);
        SenseGroup senseGroup = new SenseGroup();
        senseGroup.addSense(new Sense("暂无释义"));
        ArrayList<SenseGroup> examples = new ArrayList<>();
        examples.add(senseGroup);
        LexQuickDefinitionAdapter adapter = new LexQuickDefinitionAdapter(context, examples, simpleMode, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new LexQuickDefinitionAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, ArrayList<String> strs, int position) {
                copyTexts = strs;
                selectedIndex = position;
                menu.show(view);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
    }
}
