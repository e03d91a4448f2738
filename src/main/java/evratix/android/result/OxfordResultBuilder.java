/*
 * Renders dictionary categories into a container, one framed block per category, each with grouped
 * sense rows and an optional list of idiom rows. fillOxfordEntries clears the container, then
 * inflates a frame for each category and splits its entries into titled groups. It then draws
 * sense rows, whose text comes from buildSentenceText and whose examples go to a sentence adapter.
 * The callback and span factory stored on each call are used by every adapter and clickable span
 * made during that call.
 */
package evratix.android.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.adapter.ResultPage.OxfordSentenceAdapter;
import evratix.android.widget.WordClickSpan;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.parser.PartOfSpeechMapper;
import evratix.android.query.schema.Category;
import evratix.android.query.schema.EntryGroup;
import evratix.android.query.schema.Meaning;
import evratix.android.query.schema.Pronunciation;
import evratix.android.query.schema.WordDetail;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.NonScrollLinearLayoutManager;
import evratix.android.utility.ViewUtils;
import evratix.android.utility.WordSpanFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OxfordResultBuilder {

    /**
     * Callback from the latest fillOxfordEntries call; it is handed to every sentence adapter and
     * to each clickable span that buildSentenceText creates.
     */
    private SuggestCallback query;
    /**
     * Rebuilt on each fillOxfordEntries call from that call's callback, and used for the idiom
     * titles.
     */
    private WordSpanFactory highlighter;
    private LayoutInflater inflater;
    private Context context;

    public OxfordResultBuilder(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * sensesLimit caps both the number of sense groups and the number of idioms drawn per
     * category. A negative value means no cap, and 0 draws none of either. The callback and span
     * factory are replaced even when the call then returns early.
     */
    public void fillOxfordEntries(String originWord, List<Category> categories, LinearLayout oxfordContainer, int sensesLimit, SuggestCallback query) {
        this.query = query;
        highlighter = new WordSpanFactory(query);
        if (categories == null || categories.size() == 0) {
            return;
        }
        if (oxfordContainer == null) {
            return;
        }
        oxfordContainer.setVisibility(View.VISIBLE);
        // Views from an earlier call are removed, so repeated calls replace the entries instead of
        // stacking them.
        oxfordContainer.removeAllViews();
        // Counts the categories drawn so far; only index 0 shows the head word and sub header.
        int i = 0;
        for (Category category : categories) {
            int margin = 12;
            // 外层框
            LinearLayout frameWrapper = (LinearLayout) inflater.inflate(R.layout.frame_word_oxford, null);
            // The frame is added to the container before its own views are filled. It is inflated
            // without a parent, so its margins come from the LayoutParams set below.
            oxfordContainer.addView(frameWrapper);
            TextView headWord = (TextView) ViewUtils.findChildView(frameWrapper, R.id.tv_oxford_hw);
            LinearLayout subHeader = (LinearLayout) ViewUtils.findChildView(frameWrapper, R.id.ll_subheader);
            // 标题
            subHeader.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            headWord.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            if (i == 0) {
                headWord.setText(originWord);
            }
            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Puts 12 dp of space below each category frame, converted to pixels for this device.
            lP.setMargins(0, 0, 0, DensityUtil.dpToPx(margin, context));
            frameWrapper.setLayoutParams(lP);
            // 内容
            LinearLayout sensesFrame = (LinearLayout) frameWrapper.findViewById(R.id.ll_oxford_sen_frame);
            TextView tvSenProperty = (TextView) frameWrapper.findViewById(R.id.oxford_sen_prop);
            // The category name is shown as its part-of-speech abbreviation.
            tvSenProperty.setText(PartOfSpeechMapper.toPosAbbreviation(category.getName()));
            EntryGroup entryGroup = category.getEntryGroup();
            if (entryGroup != null) {
                // Groups are kept in entry order. A repeated key starts its own group.
                List<Map.Entry<String, List<WordDetail>>> groups = new ArrayList<>();
                // In expanded mode, a new group opens at each entry with non-empty US
                // pronunciation text, and that text becomes the group title. Entries without such
                // text join the current group, and entries before the first titled one form a
                // group with an empty title. For example, entries A (text "x"), B (no text) and C
                // (text "y") give ("x", [A, B]) and ("y", [C]).
                if (entryGroup.isExpanded()) {
                    String subTitle = "";
                    List<WordDetail> orderedEntries = new ArrayList<>();
                    String titlePointer = "";
                    for (WordDetail detail : entryGroup.getEntries()) {
                        titlePointer = detail.getUsPronunciationText();
                        if (titlePointer != null && !titlePointer.isEmpty()) {
                            if (orderedEntries.size() > 0) {
                                groups.add(new AbstractMap.SimpleEntry<>(subTitle, orderedEntries));
                                orderedEntries = new ArrayList<>();
                            }
                            subTitle = titlePointer;
                        }
                        orderedEntries.add(detail);
                    }
                    // Adds the last open group, which the loop itself never adds.
                    if (orderedEntries.size() > 0) {
                        groups.add(new AbstractMap.SimpleEntry<>(subTitle, orderedEntries));
                    }
                } else {
                    // Collapsed mode shows every entry in one untitled group.
                    groups.add(new AbstractMap.SimpleEntry<>("", entryGroup.getEntries()));
                }

                // Starts at 1 so the check below stops once sensesLimit groups are drawn; a limit
                // of 2 draws groups one and two and breaks on the third.
                int secondaryCount = 1;
                int secondarySenseLimit = sensesLimit < 0 ? groups.size() : sensesLimit;
                for (Map.Entry<String, List<WordDetail>> entry : groups) {
                    if (secondaryCount > secondarySenseLimit) {
                        break;
                    }
                    String sensesRange = entry.getKey();
                    LinearLayout lliOxfordSenFrame = (LinearLayout) ViewUtils.inflateView(context, R.layout.oxford_sen_container);
                    LinearLayout llOxfordSenTitle = (LinearLayout) ViewUtils.findChildView(lliOxfordSenFrame, R.id.ll_sen_titles);
                    LinearLayout llOxfordSenContent = (LinearLayout) ViewUtils.findChildView(lliOxfordSenFrame, R.id.ll_sen_contents);
                    // An empty title, including the collapsed group's, hides the title row.
                    if (sensesRange != null && !sensesRange.isEmpty()) {
                        llOxfordSenTitle.setVisibility(View.VISIBLE);
                        TextView tvOxfordSenTitle = (TextView) ViewUtils.findChildView(lliOxfordSenFrame, R.id.oxford_sen_subtitle);
                        tvOxfordSenTitle.setText(sensesRange);
                    } else { // No sub title
                        llOxfordSenTitle.setVisibility(View.GONE);
                    }
                    for (WordDetail wordDetail : entry.getValue()) {
                        // An entry is drawn only if it has US or UK pronunciation text, and empty
                        // text still counts as present. An entry with neither stays in its group
                        // but adds no row.
                        if (wordDetail.getUsPronunciationText() != null || wordDetail.getUkPronunciationText() != null) {
                            LinearLayout lliOxfordSenCont = (LinearLayout) ViewUtils.inflateView(context, R.layout.oxford_sen_contents);
                            // 解释说明 e.g.
                            TextView tvOxfordSenContent = (TextView) ViewUtils.findChildView(lliOxfordSenCont, R.id.oxford_sen_content);
                            RecyclerView rvOxfordSenSentence = (RecyclerView) ViewUtils.findChildView(lliOxfordSenCont, R.id.rv_oxford_sen_sentence);
                            rvOxfordSenSentence.setHasFixedSize(true);
                            // Nested scrolling is turned off so the example list does not scroll
                            // on its own inside the result page.
                            rvOxfordSenSentence.setNestedScrollingEnabled(false);
                            // Set so that spans placed in the text can receive taps;
                            // LinkMovementMethod is what passes touch events on to clickable
                            // spans.
                            tvOxfordSenContent.setMovementMethod(LinkMovementMethod.getInstance());
                            int lexPropTitleColor = evratix.android.utility.R.color.lex_prop_title;
                            SpannableStringBuilder sentence = buildSentenceText(wordDetail, lexPropTitleColor, tvOxfordSenContent);
                            tvOxfordSenContent.setText(sentence);
                            OxfordSentenceAdapter adapter = new OxfordSentenceAdapter(context, wordDetail.getExamples(), query);
                            rvOxfordSenSentence.setAdapter(adapter);
                            NonScrollLinearLayoutManager layoutManager = new NonScrollLinearLayoutManager(context);
                            layoutManager.setAutoMeasureEnabled(true);
                            rvOxfordSenSentence.setLayoutManager(layoutManager);
                            llOxfordSenContent.addView(lliOxfordSenCont);
                        }
                    }
                    // The group frame is added even when none of its entries produced a row.
                    sensesFrame.addView(lliOxfordSenFrame);
                    // Counts groups drawn, not entries.
                    secondaryCount++;
                }
            }
            // idm
            List<Meaning> idioms = category.getMeanings();
            LinearLayout llIdmContainer = (LinearLayout) frameWrapper.findViewById(R.id.ll_idm_container);
            // A null or empty meaning list hides the whole idiom section.
            if (idioms != null && idioms.size() != 0) {
                llIdmContainer.setVisibility(View.VISIBLE);
                LinearLayout llOxfordIdmFrame = (LinearLayout) frameWrapper.findViewById(R.id.ll_oxford_idm_frame);
                // This counter starts at 0 and uses >=, which gives the same cap as the group
                // counter: a limit of 2 draws two idioms.
                int rawIdmCount = 0;
                int idmContLimit = sensesLimit < 0 ? idioms.size() : sensesLimit;
                for (Meaning meaning : idioms) {
                    if (rawIdmCount >= idmContLimit) {
                        break;
                    }
                    rawIdmCount++;
                    LinearLayout lliIdmCont = (LinearLayout) inflater.inflate(R.layout.oxford_idm_container, null);
                    LinearLayout.LayoutParams idmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each idiom row gets the same 12 dp as the category frames, but as a top
                    // margin.
                    idmParams.setMargins(0, DensityUtil.dpToPx(margin, context), 0, 0);
                    lliIdmCont.setLayoutParams(idmParams);
                    llOxfordIdmFrame.addView(lliIdmCont);
                    TextView tvIdmTitle = (TextView) lliIdmCont.findViewById(R.id.oxford_idm_title);
                    TextView tvOxfordIdmContent = (TextView) lliIdmCont.findViewById(R.id.oxford_idm_content);
                    tvIdmTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    int oxfordBlue = evratix.android.utility.R.color.lex_oxford_blue;
                    int titleColor = context.getResources().getColor(oxfordBlue);
                    // The idiom's word becomes clickable text in the blue title color; a null
                    // result leaves the title as the layout defines it.
                    SpannableStringBuilder titleText = highlighter.buildClickableText(meaning.getWord(), titleColor, tvIdmTitle);
                    if (titleText != null) {
                        tvIdmTitle.setText(titleText);
                    }
                    tvOxfordIdmContent.setText(meaning.getFormattedLabel());
                    RecyclerView rvIdmSentence = (RecyclerView) ViewUtils.findChildView(lliIdmCont, R.id.rv_idm_sentence);
                    // Each idiom gets its own adapter over its examples, with the same callback as
                    // the sense rows.
                    OxfordSentenceAdapter adapter = new OxfordSentenceAdapter(context, meaning.getExamples(), query);
                    rvIdmSentence.setAdapter(adapter);
                    NonScrollLinearLayoutManager layoutManager = new NonScrollLinearLayoutManager(context);
                    layoutManager.setAutoMeasureEnabled(true);
                    rvIdmSentence.setLayoutManager(layoutManager);
                }
            } else {
                llIdmContainer.setVisibility(View.GONE);
            }
            i++;
        }
    }

    /**
     * Builds one styled line from an entry: each meaning in brackets, then each sentence, then
     * each phrase in parentheses, each followed by a space. If the entry has a UK pronunciation,
     * its symbol follows, then each space-separated token of its region string as a span bound to
     * the given text view. A null entry gives an empty builder; the meaning, sentence and phrase
     * lists are read without null checks.
     */
    private SpannableStringBuilder buildSentenceText(WordDetail wordDetail, int lexPropTitleColor, TextView tvSentence) {
        SpannableStringBuilder sentenceText = new SpannableStringBuilder();
        if (wordDetail == null) {
            return sentenceText;
        }
        if (wordDetail.getMeanings().size() > 0) {
            for (String string : wordDetail.getMeanings()) {
                SpannableString label = new SpannableString("[" + string + "] ");
                // Meanings and phrases share the txt_L3 color, while sentences use txt_L1.
                label.setSpan(new ForegroundColorSpan(context.getResources().getColor(evratix.android.utility.R.color.txt_L3)), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sentenceText.append(label);
            }
        }
        if (wordDetail.getSentences().size() > 0) {
            for (String string : wordDetail.getSentences()) {
                SpannableString sentence = new SpannableString(string + " ");
                sentence.setSpan(new ForegroundColorSpan(context.getResources().getColor(evratix.android.utility.R.color.txt_L1)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sentenceText.append(sentence);
            }
        }
        if (wordDetail.getPhrases().size() > 0) {
            for (String string : wordDetail.getPhrases()) {
                SpannableString phrase = new SpannableString("(" + string + ") ");
                phrase.setSpan(new ForegroundColorSpan(context.getResources().getColor(evratix.android.utility.R.color.txt_L3)), 0, phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sentenceText.append(phrase);
            }
        }
        // 读音
        Pronunciation pronunciation = wordDetail.getUkPronunciation();
        // Without a UK pronunciation, the text ends after the phrases.
        if (pronunciation == null) return sentenceText;
        SpannableString spannableString = new SpannableString(pronunciation.getSymbol() + " ");
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(evratix.android.utility.R.color.lex_prop_title)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceText.append(spannableString);
        // Splitting on single spaces yields an empty token for each doubled space. Every token,
        // including empty ones, gets its own span plus a trailing space.
        String[] othSymbols = pronunciation.getRegion().split(" ");
        for (String str : othSymbols) {
            int normalColor = context.getResources().getColor(evratix.android.utility.R.color.lex_prop_title);
            int color = normalColor;
            // Words wrapped in <dhb> tags are highlighted with the navigation color
            if (str.contains("<dhb>")) {
                // Only tokens containing the opening tag are stripped and recolored. For example,
                // "<dhb>go</dhb>" becomes "go" in the navigation color, while a token holding only
                // "</dhb>" keeps it and the normal color.
                str = str.replace("<dhb>", "").replace("</dhb>", "");
                color = context.getResources().getColor(evratix.android.utility.R.color.navigation);
            }
            SpannableString othSymbol = new SpannableString(str + " ");
            // The span gets the tag-free word, the callback and the text view it lives in.
            othSymbol.setSpan(new WordClickSpan(str, color, query, tvSentence), 0, othSymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sentenceText.append(othSymbol);
        }
        return sentenceText;
    }
}
