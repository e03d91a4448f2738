/*
 * Builds a word lookup result page out of separate collapsible sections: machine translation,
 * Oxford, example sentences, phrases, images, bilingual, English-English, web senses, synonyms,
 * antonyms and web search results. Each section is inflated from the same item layout and
 * registered in sectionMap under a short key. showResult is the entry point: it resets
 * sectionOrder, re-keys the bilingual section for the query language, re-adds the section views to
 * the container through arrangeSections, then fills each section from the QueryResponse and its
 * WebResult. Every filled section passes through setupHeader, which applies the fold state stored
 * in FoldSettings, records the key in sectionOrder and makes header taps toggle the fold. Images
 * load through Glide only while the image section is unfolded, and failed loads retry with
 * fallback URLs taken from a shared queue.
 */
package evratix.android.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.LEXOxfordActivity;
import evratix.android.activity.LexSentenceActivity;
import evratix.android.activity.R;
import evratix.android.module.browsers.activity.DefaultBrowserActivity;
import evratix.android.module.personalization.FoldSettings;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.entity.WordPositionEntity;
import evratix.android.query.callback.PairCallback;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.callback.WebViewCallback;
import evratix.android.query.database.MsrImageInfoDatabase;
import evratix.android.query.dictionary.UrlFactory;
import evratix.android.query.parser.MessageXmlParser;
import evratix.android.query.parser.PartOfSpeechMapper;
import evratix.android.query.schema.Definition;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.query.schema.Item;
import evratix.android.query.schema.Phrase;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.WebResult;
import evratix.android.query.schema.WordGroup;
import evratix.android.query.schema.WordInfo;
import evratix.android.utility.Analytics;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.TextUtil;
import evratix.android.utility.ViewUtils;
import evratix.android.view.CircleView;
import evratix.android.view.ResultPage.LexSentenceItemView;
import evratix.android.view.ResultPage.LexSerpItemView;
import evratix.android.widget.SentenceHighlighter;
import evratix.android.widget.WordClickSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * One instance keeps its section views for the whole page, so showResult can run again for a new
 * query; each show method clears its frame and footer before refilling them.
 */
public class WordExplainBuilder {
    private LinearLayout serpLayout;
    private LinearLayout oxfordLayout;
    private LinearLayout bilingualLayout;
    private LinearLayout sentenceLayout;
    private LinearLayout imageLayout;
    private LinearLayout phraseLayout;
    private LinearLayout enEnLayout;
    private LinearLayout netLayout;
    private LinearLayout antonymLayout;
    private LinearLayout synonymLayout;
    private LinearLayout container;
    private LinearLayout machineLayout;
    /**
     * Maps section keys to their layouts. arrangeSections and callers of getSections look sections
     * up here, and showResult replaces the bilingual key on every call.
     */
    private HashMap<String, LinearLayout> sectionMap;
    /**
     * Keys in the order setupHeader ran for the current result, not the container's child order.
     * It is cleared at the start of showResult, and "serp" is removed again when the search page
     * fails to load.
     */
    private ArrayList<String> sectionOrder;
    private Resources resources;
    private Context context;
    private SuggestCallback clickListener;
    /**
     * Recomputed from the query text in showResult. It picks the bilingual key and title, decides
     * which sense texts get clickable words, and is passed to FoldSettings.setAllFolded.
     */
    private boolean chinese;
    /**
     * Stops loadImages from adding a second row of image slots for the same result; showImages
     * resets it for each new result.
     */
    private boolean imagesLoaded;
    /**
     * Number of image slots that loadImages creates in the image row.
     */
    private static int imageSlotCount = 3;
    private PreferenceStore personalization = null;
    /**
     * Fallback image sources taken from the result's WordInfos. loadImages polls it for slots at
     * or beyond imageTotal, and loadImage polls it again after each failed load.
     */
    private final Queue<String> imageUrls = new LinkedList<>();
    private MsrImageInfoDatabase imageInfoDatabase = MsrImageInfoDatabase.getInstance();
    private WebResult result;
    /**
     * Image count from the image database for the main definition. Slots with an index below this
     * value get URLs from UrlFactory instead of the queue.
     */
    private int imageTotal = 0;
    /**
     * Opens a URL in DefaultBrowserActivity, passing the URL and title as the "URL" and "Title"
     * extras.
     */
    private PairCallback linkOpener = new PairCallback() {
        @Override
        public void onOpenUrl(String url, String title) {
            Intent intent = new Intent(context, DefaultBrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("Title", title);
            context.startActivity(intent);
        }
    };

    /**
     * Inflates eleven copies of word_explain_item, one per section, and registers ten of them
     * under fixed keys. The bilingual layout is registered only in showResult, because its key
     * depends on the query language. The resources and preference store are read from the given
     * context once, here.
     */
    public WordExplainBuilder(Context ctx, LinearLayout container, SuggestCallback callback, boolean chinese) {
        this.context = ctx;
        this.container = container;
        this.chinese = chinese;
        resources = context.getResources();
        personalization = PreferenceStore.getInstance(context);
        this.clickListener = callback;
        oxfordLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        enEnLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        bilingualLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        synonymLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        antonymLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        phraseLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        serpLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        netLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        sentenceLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        machineLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        imageLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.word_explain_item);
        // The image section starts hidden. showImages makes it visible only when there are
        // database images or fallback sources to show.
        imageLayout.setVisibility(View.GONE);
        sectionMap = new HashMap<>();
        sectionMap.put("mt", machineLayout);
        sectionMap.put("oxford", oxfordLayout);
        sectionMap.put("sent", sentenceLayout);
        sectionMap.put("phrase", phraseLayout);
        sectionMap.put("image", imageLayout);
        sectionMap.put("enen", enEnLayout);
        sectionMap.put("net", netLayout);
        sectionMap.put("syn", synonymLayout);
        sectionMap.put("anton", antonymLayout);
        sectionMap.put("serp", serpLayout);
        sectionOrder = new ArrayList<>();
    }

    /**
     * Returns the builder's own map rather than a copy, so any change a caller makes also affects
     * arrangeSections.
     */
    public HashMap<String, LinearLayout> getSections() {
        return sectionMap;
    }

    /**
     * Top edge of the container relative to its parent, in pixels.
     */
    public int getContainerTop() {
        return container.getTop();
    }

    public ArrayList<String> getSectionOrder() {
        return sectionOrder;
    }

    /**
     * Hides all eleven section views, the bilingual one included. sectionOrder and the stored fold
     * settings are left unchanged.
     */
    public void hideAll() {
        oxfordLayout.setVisibility(View.GONE);
        sentenceLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        phraseLayout.setVisibility(View.GONE);
        bilingualLayout.setVisibility(View.GONE);
        enEnLayout.setVisibility(View.GONE);
        netLayout.setVisibility(View.GONE);
        synonymLayout.setVisibility(View.GONE);
        antonymLayout.setVisibility(View.GONE);
        machineLayout.setVisibility(View.GONE);
        serpLayout.setVisibility(View.GONE);
    }

    /**
     * The order of steps matters. The bilingual key must be in place before arrangeSections adds
     * the views, and every section is added to the container before being filled, so sections
     * without data stay in the container but keep whatever visibility they already had.
     */
    public void showResult(final QueryResponse response) {
        if (response == null) {
            return;
        }
        sectionOrder.clear();
        result = response.getWebResult();
        // Language detection uses the WebResult's query when there is one, and falls back to the
        // raw query text.
        chinese = TextUtil.isChinese(result != null ? result.getQuery() : response.getQueryText());
        // At most one of the two bilingual keys is present at a time. Removing whichever one
        // exists and then putting the key for the current language keeps a single map entry that
        // points at bilingualLayout.
        if (sectionMap.containsKey("cnen")) {
            sectionMap.remove("cnen");
        } else if (sectionMap.containsKey("encn")) {
            sectionMap.remove("encn");
        }
        sectionMap.put(chinese ? "cnen" : "encn", bilingualLayout);
        arrangeSections();
        showOxford(response);
        showMachineTranslation(response);
        // getDetails is dereferenced directly, and the sentence section is filled only when there
        // is at least one example.
        if (response.getDetails().size() > 0) {
            showSentences(response);
        }
        // The WebResult-based sections are skipped entirely when the response carries no web
        // result.
        if (this.result != null) {
            showPhrases(this.result);
            showImages(this.result);
            showBilingual(this.result, chinese);
            showEngEng(this.result, chinese);
            showNetwork(this.result);
            showSynonymsAndAntonyms(this.result);
        }
        // The search section is requested for every non-null response. Whether it is shown is
        // decided later, in the page load callback inside showSerp.
        showSerp(response);
    }

    /**
     * Walks every container child, casting each to a LinearLayout built from the section layout,
     * and applies the fold to children that are hidden as well. It then saves the choice through
     * FoldSettings together with the language flag.
     */
    public void setAllFolded(boolean folded) {
        int num = container.getChildCount();
        for (int i = 0; i < num; ++i) {
            LinearLayout section = (LinearLayout) container.getChildAt(i);
            LinearLayout frame = (LinearLayout) ViewUtils.findChildView(section, R.id.ll_explain_frame);
            ImageView arrow = (ImageView) ViewUtils.findChildView(section, R.id.iv_dict_title_arrow);
            LinearLayout footer = (LinearLayout) ViewUtils.findChildView(section, R.id.ll_explain_footer);
            updateFold(arrow, frame, footer, folded);
        }
        FoldSettings.setAllFolded(folded, chinese);
    }

    /**
     * A null title keeps the header text already in the layout. The key is appended to
     * sectionOrder every time this runs, so the order follows the order in which sections finish
     * filling. For example, "serp" is added only when its page load succeeds.
     */
    private void setupHeader(LinearLayout target, String title, final String key) {
        if (target == null) {
            return;
        }
        final RelativeLayout header = (RelativeLayout) ViewUtils.findChildView(target, R.id.rl_dict_header);
        if (title != null) {
            TextView textView = (TextView) ViewUtils.findChildView(header, R.id.tv_dict_title);
            textView.setText(title);
        }
        //set folding
        final LinearLayout frame = (LinearLayout) ViewUtils.findChildView(target, R.id.ll_explain_frame);
        final ImageView arrow = (ImageView) ViewUtils.findChildView(target, R.id.iv_dict_title_arrow);
        final LinearLayout footer = (LinearLayout) ViewUtils.findChildView(target, R.id.ll_explain_footer);
        updateFold(arrow, frame, footer, FoldSettings.isFolded(key));
        sectionOrder.add(key);
        // Each tap flips the stored fold state and then redraws from that stored value. Because
        // showImages skips loading while the image section is folded, the first unfold of the
        // image section triggers loadImages here.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoldSettings.toggleFolded(key);
                if (!imagesLoaded && key == "image" && !FoldSettings.isFolded(key)) {
                    loadImages();
                }
                updateFold(arrow, frame, footer, FoldSettings.isFolded(key));
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code18, null);
            }
        });
    }

    /**
     * The arrow shows the folded or open icon, and the frame is hidden while folded. The footer is
     * hidden whenever it has no children, whatever the fold state, and otherwise follows the fold.
     * The footer is used without a null check, so every section layout needs an ll_explain_footer.
     */
    private void updateFold(ImageView arrow, LinearLayout frame, LinearLayout footer, boolean folded) {
        if (arrow != null) {
            arrow.setImageDrawable(folded ? context.getResources().getDrawable(R.drawable.arrow_gray_fold) : context.getResources().getDrawable(R.drawable.arrow_gray));
        }
        if (frame != null) {
            frame.setVisibility(folded ? View.GONE : View.VISIBLE);
        }

        if (footer.getChildCount() == 0) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(folded ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fills the Oxford section only when the explanation has at least one entry, and hides it
     * otherwise. The footer row opens LEXOxfordActivity with the query text in the "query" extra.
     */
    private void showOxford(final QueryResponse response) {
        OxfordResultBuilder oxfordResultBuilder = new OxfordResultBuilder(context);
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(oxfordLayout, R.id.ll_explain_frame);

        if (response != null && response.getExplanation() != null && response.getExplanation().getEntries().size() != 0) {
            oxfordLayout.setVisibility(View.VISIBLE);
            oxfordResultBuilder.fillOxfordEntries(response.getQueryText(), response.getExplanation().getEntries(), frame, 3, clickListener);
            LinearLayout footerView = createItemLayout(R.layout.lex_sentence_more);
            TextView moreTextView = (TextView) ViewUtils.findChildView(footerView, R.id.tv_load_more);
            moreTextView.setText(context.getString(evratix.android.utility.R.string.lex_oxford_more));
            LinearLayout footer = (LinearLayout) ViewUtils.findChildView(oxfordLayout, R.id.ll_explain_footer);
            // Clearing the footer first keeps one "more" row when showResult runs again for a new
            // query.
            footer.removeAllViews();
            footer.addView(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LEXOxfordActivity.class);
                    intent.putExtra("query", response.getQueryText());
                    context.startActivity(intent);
                    Analytics.trackEvent(context, Analytics.code4B, Analytics.code15, null);
                }
            });
            // This runs after the footer row is added, so updateFold sees a non-empty footer and
            // shows it while the section is unfolded.
            setupHeader(oxfordLayout, context.getString(evratix.android.utility.R.string.OxfordTitle), "oxford");
        } else {
            oxfordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the given layout and replaces its root layout params with wrap-content in both
     * directions.
     */
    private LinearLayout createItemLayout(int layoutResourceId) {
        LinearLayout itemLayout = (LinearLayout) ViewUtils.inflateView(context, layoutResourceId);
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return itemLayout;

    }

    /**
     * Visibility is not set directly here. The WebView callback shows the section and registers
     * its header on a successful load. On an error it hides the section and takes "serp" back out
     * of sectionOrder.
     */
    private void showSerp(final QueryResponse response) {
        if (response == null) {
            return;
        }
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(serpLayout, R.id.ll_explain_frame);
        frame.removeAllViews();
        LexSerpItemView itemview = new LexSerpItemView(context, new WebViewCallback() {
            @Override
            public void onPageLoaded(WebView view, String url, boolean hasError) {
                if (!hasError) {
                    serpLayout.setVisibility(View.VISIBLE);
                    setupHeader(serpLayout, context.getString(evratix.android.utility.R.string.lex_serp_title), "serp");
                } else {
                    serpLayout.setVisibility(View.GONE);
                    sectionOrder.remove("serp");
                }
            }
        });
        if (itemview != null) {
            itemview.loadQuery(response.getQueryText());
            frame.addView(itemview);
        }
        LinearLayout footerView = createItemLayout(R.layout.lex_sentence_more);
        TextView moreTextView = (TextView) ViewUtils.findChildView(footerView, R.id.tv_load_more);
        moreTextView.setText(context.getString(evratix.android.utility.R.string.lex_serp_more));
        LinearLayout footer = (LinearLayout) ViewUtils.findChildView(serpLayout, R.id.ll_explain_footer);
        footer.removeAllViews();
        footer.addView(footerView);
        // Trims the query and ignores taps when nothing is left. Otherwise it opens a hard-coded
        // web search URL with the URL-encoded query in the browser activity and logs the query as
        // an analytics parameter.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = response.getQueryText().trim();
                if (query.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(context, DefaultBrowserActivity.class);
                String url = "https://m.cn.bing.com/search?mkt=zh-CN&form=BDCN24&ensearch=1&q=" + TextUtil.urlEncode(query);
                intent.putExtra("URL", url);
                intent.putExtra("title", context.getString(evratix.android.utility.R.string.lex_serp_title));
                context.startActivity(intent);
                Map<String, String> parameters = new ArrayMap<>();
                parameters.put(Analytics.queryKey, query);
                Analytics.trackEvent(context, Analytics.code4B, Analytics.code21, parameters);
            }
        });
    }

    /**
     * getMainDefinition is dereferenced without a check. When WordInfos exist, the section is
     * always shown. Without them, it is shown only if the database count is above zero and the
     * current network type is allowed by the personalization settings. For example, no WordInfos
     * and a count of 0 returns early and leaves the section as it was.
     */
    private void showImages(WebResult result) {
        if (imageLayout == null || result == null) {
            return;
        }
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(imageLayout, R.id.ll_explain_frame);
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        ArrayList<WordInfo> wordInfos = result.getWordInfos();
        // Clearing the queue keeps fallback sources from a previous result out of this one.
        imageUrls.clear();
        int imageCount = imageInfoDatabase.getImageCount(result.getMainDefinition().getSource());
        imageTotal = imageCount;
        if (wordInfos != null && wordInfos.size() > 0) {
            for (WordInfo info : wordInfos) {
                imageUrls.add(info.getSource());
            }
        } else if (imageCount <= 0 || !PersonalizationSettings.isNetworkTypeAllowed(NetworkUtil.getNetworkType(context))) {
            return;
        }
        imageLayout.setVisibility(View.VISIBLE);
        setupHeader(imageLayout, context.getString(evratix.android.utility.R.string.imagedic), "image");
        // Reset before the fold check so that a new result loads its own images, either now or on
        // the next unfold.
        imagesLoaded = false;
        if (!FoldSettings.isFolded("image")) {
            frame.setVisibility(View.VISIBLE);
            loadImages();
        } else {
            frame.setVisibility(View.GONE);
        }
    }

    /**
     * Creates imageSlotCount slots in one freshly inflated row. Each slot is added to the
     * container only when its image arrives, so slots appear in the order their loads complete,
     * and the first success hides the progress bar. A failed slot moves on to the fallback queue
     * through loadImage.
     */
    private void loadImages() {
        if (!imagesLoaded) {
            LinearLayout frame = (LinearLayout) ViewUtils.findChildView(imageLayout, R.id.ll_explain_frame);
            if (frame == null) {
                return;
            }

            LinearLayout imagesItemView = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_image_item);
            frame.addView(imagesItemView);
            final LinearLayout imageContainer = (LinearLayout) ViewUtils.findChildView(imagesItemView, R.id.ll_leximage_container);
            final LinearLayout progressBarContainer = (LinearLayout) ViewUtils.findChildView(imagesItemView, R.id.image_progressBar_layout);
            for (int i = 0; i < imageSlotCount; i++) {
                final CircleView imageView = new CircleView(context);
                imageView.setShape(1);
                imageView.setRoundRadius(15);
                imageView.setBorderWidth(2);
                imageView.setImgHeight(370);
                imageView.setBorderColor(Color.parseColor("#DEDEDE"));
                imageView.setClickable(true);
                final LinearLayout imgSlotLayout = new LinearLayout(context);
                imgSlotLayout.setClickable(true);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 7, 20, 10);
                imgSlotLayout.setBackgroundColor(Color.WHITE);
                imgSlotLayout.setLayoutParams(params);
                imgSlotLayout.addView(imageView);

                // Example: with imageTotal of 1, slot 0 gets the database URL for index 0, and
                // slots 1 and 2 take the first two queued WordInfo sources. When the queue is
                // empty, poll yields null.
                String imageSource = imageTotal > i ? UrlFactory.getImageUrl(result.getMainDefinition().getSource(), i) : imageUrls.poll();
                // image requests must not start for a destroyed activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
                    // Returning here skips setting imagesLoaded, so a later unfold tap can try the
                    // load again.
                    return;
                }
                Glide.with(context).load(imageSource).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(new GlideDrawableImageViewTarget(imageView) {

                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> transition) {
                        super.onResourceReady(resource, transition);
                        // The callbacks cast context to Activity, so this path needs an Activity
                        // context. Skipping the update once the activity is finishing keeps views
                        // from being added to a closing screen.
                        if (!((Activity) context).isFinishing()) {
                            progressBarContainer.setVisibility(View.GONE);
                            imageContainer.addView(imgSlotLayout);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                        if (!((Activity) context).isFinishing()) {
                            loadImage(imageContainer, imgSlotLayout, progressBarContainer);
                        }
                    }
                });
            }
            // Set only after every slot's request has been started.
            imagesLoaded = true;
        }
    }

    /**
     * Tries the next fallback source in the same slot, reusing the CircleView stored as the slot's
     * first child. Each failure polls one more entry, so the retries end when the shared queue
     * runs out, and a slot that never succeeds is never added. All slots draw on the same queue,
     * in the order their failures arrive.
     */
    private void loadImage(final LinearLayout imageContainer, final LinearLayout imgSlotLayout, final LinearLayout progressBarContainer) {
        String source = imageUrls.poll();
        if (source == null) {
            return;
        }
        Glide.with(context).load(source).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(new GlideDrawableImageViewTarget((CircleView) imgSlotLayout.getChildAt(0)) {
            @Override
            public void onResourceReady(GlideDrawable resource,
                    GlideAnimation<? super GlideDrawable> transition) {
                super.onResourceReady(resource, transition);
                progressBarContainer.setVisibility(View.GONE);
                imageContainer.addView(imgSlotLayout);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                loadImage(imageContainer, imgSlotLayout, progressBarContainer);
            }
        });
    }


    /**
     * getWordGroups and getDefinitions are dereferenced directly. When both lists are empty the
     * method returns without showing the section. Otherwise it renders each definition as a
     * tappable source line with its translation, then a dotted separator, then one row per word
     * group with each item key tappable.
     */
    private void showPhrases(WebResult result) {
        if (phraseLayout == null || result == null) {
            return;
        }
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(phraseLayout, R.id.ll_explain_frame);
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        ArrayList<WordGroup> wgList = result.getWordGroups();
        ArrayList<Definition> definitions = result.getDefinitions();

        if (wgList.size() == 0 && definitions.size() == 0) {
            return;
        }

        phraseLayout.setVisibility(View.VISIBLE);

        //render possible translations
        for (Definition definition : result.getDefinitions()) {
            // This local variable shadows the phraseLayout field inside the loop. Each definition
            // gets its own freshly inflated row, and the field is used again after the loop.
            LinearLayout phraseLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_phrase_item);
            TextView srcView = (TextView) ViewUtils.findChildView(phraseLayout, R.id.tv_phrase_source);
            TextView trsView = (TextView) ViewUtils.findChildView(phraseLayout, R.id.tv_phrase_target);
            String text = definition.getSource();
            srcView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spanText = new SpannableString(text);
            // The whole source text is one span, so a tap anywhere on it passes the full text to
            // clickListener.
            spanText.setSpan(new WordClickSpan(text, resources.getColor(evratix.android.utility.R.color.lex_anchor), clickListener, 0),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            srcView.setText(spanText);
            trsView.setText(definition.getText());
            frame.addView(phraseLayout);
        }
        // The separator is added whenever the section is shown, even when one of the two lists is
        // empty.
        View line = new View(context);
        line.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.line_dotted));
        frame.addView(line);

        for (WordGroup pg : result.getWordGroups()) {
            LinearLayout pgLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_collocation_item);
            TextView sourceTextView = (TextView) ViewUtils.findChildView(pgLayout, R.id.tv_collocation_prop);
            TextView targetTextView = (TextView) ViewUtils.findChildView(pgLayout, R.id.tv_collocation_content);
            sourceTextView.setText(pg.getName());
            String longTxt = "";
            for (Item p : pg.getItems()) {
                // Keys are joined with five spaces, and a separator also follows the last key.
                longTxt += p.getKey() + "     ";
            }
            targetTextView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(longTxt);
            int index = 0;
            for (Item pair : pg.getItems()) {
                String searchTxt = pair.getKey();
                // The search offset advances only by each key's length, not by the separator.
                // Example: for keys "a b" and "cd" the text is "a b     cd     ". The first span
                // starts at 0 and the offset becomes 3, and indexOf("cd", 3) then finds 8.
                int start = longTxt.indexOf(searchTxt, index);
                index += searchTxt.length();
                spanStrBuilder.setSpan(new WordClickSpan(searchTxt, resources.getColor(evratix.android.utility.R.color.lex_anchor), clickListener, 0), start, start + searchTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            targetTextView.setText(spanStrBuilder);
            frame.addView(pgLayout);
        }
        setupHeader(phraseLayout, context.getString(evratix.android.utility.R.string.phrase), "phrase");
    }

    /**
     * Each map entry with a non-empty list becomes one row. The key is shown through
     * PartOfSpeechMapper.toPosAbbreviation, and every word in the list becomes tappable.
     * isAntonyms picks the title and the section key, "anton" or "syn".
     */
    private void showSynonyms(LinearLayout target, ArrayMap<String, ArrayList<String>> synMap, boolean isAntonyms) {
        if (target == null || synMap == null || synMap.size() == 0) {
            return;
        }
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(target, R.id.ll_explain_frame);
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        target.setVisibility(View.VISIBLE);
        for (Map.Entry<String, ArrayList<String>> word_syns : synMap.entrySet()) {
            if (word_syns.getValue().size() == 0) {
                continue;
            }
            LinearLayout entryView = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_antsyno_item);
            TextView prop = (TextView) ViewUtils.findChildView(entryView, R.id.tv_syno_prop);
            TextView title = (TextView) ViewUtils.findChildView(entryView, R.id.tv_syno_title);
            TextView content = (TextView) ViewUtils.findChildView(entryView, R.id.tv_syno_content);

            prop.setText(PartOfSpeechMapper.toPosAbbreviation(word_syns.getKey()));
            ArrayList<String> syns = word_syns.getValue();
            String longTxt = "";
            for (String syn : syns) {
                // Words are joined with "  /  ", and the separator also follows the last word.
                longTxt = longTxt + syn + "  /  ";
            }
            SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(longTxt);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            int len = 0;
            for (String syn : syns) {
                // This uses the same forward indexOf scan as the phrase rows. Example: for "big"
                // and "large" the text is "big  /  large  /  ". "big" is found at 0, the offset
                // becomes 3, and "large" is found at 8.
                int start = longTxt.indexOf(syn, len);
                len += syn.length();
                spanStrBuilder.setSpan(new WordClickSpan(syn, context.getResources().getColor(evratix.android.utility.R.color.lex_anchor), clickListener, 0), start, start + syn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(spanStrBuilder);
            frame.addView(entryView);
        }
        setupHeader(target, isAntonyms ? context.getString(evratix.android.utility.R.string.antonyms) : context.getString(evratix.android.utility.R.string.synonyms), isAntonyms ? "anton" : "syn");
    }

    /**
     * For each Phrase, the tags list goes into the antonym map and the sentences list into the
     * synonym map, both keyed by the phrase text. ArrayMap.put replaces the list of an earlier
     * Phrase with the same text. Each map is rendered only when it is non-empty.
     */
    private void showSynonymsAndAntonyms(WebResult result) {
        if (result == null) {
            return;
        }
        ArrayList<Phrase> phraseGroups = result.getPhraseGroups();
        if (phraseGroups != null && phraseGroups.size() != 0) {
            ArrayMap<String, ArrayList<String>> allAntSynos = new ArrayMap<>();
            ArrayMap<String, ArrayList<String>> allSynos = new ArrayMap<>();
            for (Phrase phraseEntry : phraseGroups) {
                ArrayList<String> tags = phraseEntry.getTags();
                if (tags != null && tags.size() > 0) {
                    allAntSynos.put(phraseEntry.getText(), tags);
                }
                ArrayList<String> sentences = phraseEntry.getSentences();
                if (sentences != null && sentences.size() > 0) {
                    allSynos.put(phraseEntry.getText(), sentences);
                }
            }
            if (allSynos.size() > 0) {
                showSynonyms(synonymLayout, allSynos, false);
            }
            if (allAntSynos.size() > 0) {
                showSynonyms(antonymLayout, allAntSynos, true);
            }
        }
    }

    /**
     * Picks the first explanation group whose part of speech equals "网络", ignoring case, and
     * renders its senses. getExplanations is dereferenced without a null check, and the section
     * stays as it was when no such group or no senses exist.
     */
    private void showNetwork(WebResult result) {
        if (result == null || netLayout == null) {
            return;
        }
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(netLayout, R.id.ll_explain_frame);
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        SenseGroup netExpla = null;
        for (SenseGroup rs : result.getExplanations()) {
            if (rs.getPartOfSpeech().equalsIgnoreCase("网络")) {
                netExpla = rs;
                break;
            }
        }

        if (netExpla == null) {
            return;
        }
        ArrayList<Sense> senses = netExpla.getSenses();
        if (senses == null || senses.size() == 0) {
            return;
        }
        netLayout.setVisibility(View.VISIBLE);
        // Counter used to number the rows 1, 2, 3 and so on, shown in the part-of-speech slot.
        int c = 0;

        for (Sense sense : senses) {
            c++;
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.lex_net_item, null);
            TextView posTitle = (TextView) itemView.findViewById(R.id.tv_word_internet_pos);
            posTitle.setText(String.valueOf(c));
            TextView expTextView = (TextView) itemView.findViewById(R.id.web_web_expTextView);
            TextView detailTextView = (TextView) itemView.findViewById(R.id.web_web_urlTextView);
            expTextView.setText(sense.getDisplayText());
            detailTextView.setText(sense.getLabel());
            frame.addView(itemView);
        }
        setupHeader(netLayout, context.getString(evratix.android.utility.R.string.InternetTitle), "net");
    }

    /**
     * Uses the derivation groups. The header is set up only when showCrossEntries actually
     * rendered the section.
     */
    private void showEngEng(WebResult result, boolean chinese) {
        if (result == null) {
            return;
        }
        if (showCrossEntries(result, true, enEnLayout, chinese)) {
            setupHeader(enEnLayout, context.getString(evratix.android.utility.R.string.EngEngTitle), "enen");
        }
    }

    /**
     * Uses the explanation groups. The title and key follow the same language flag that showResult
     * used to register the bilingual key, so the header key matches the map entry.
     */
    private void showBilingual(WebResult result, boolean chinese) {
        if (result == null) {
            return;
        }
        if (showCrossEntries(result, false, bilingualLayout, chinese)) {
            setupHeader(bilingualLayout, chinese ? context.getString(evratix.android.utility.R.string.ChnEngTitle) : context.getString(evratix.android.utility.R.string.EngChnTitle), chinese ? "cnen" : "encn");
        }
    }

    /**
     * Returns false, without changing visibility, when there are no groups or when the only group
     * is "网络". Otherwise it shows the target and renders one item per group other than "网络", with
     * numbered senses under a part-of-speech abbreviation.
     */
    private boolean showCrossEntries(WebResult result, boolean showEngEng, LinearLayout target, boolean chinese) {
        if (result == null) {
            return false;
        }
        ArrayList<SenseGroup> explaList;
        if (showEngEng) {
            explaList = result.getDerivations();
        } else {
            explaList = result.getExplanations();
        }

        if (target == null || explaList == null || explaList.size() == 0) {
            return false;
        }

        // The single "网络" group is rendered by showNetwork instead, so this section would
        // otherwise have nothing to show.
        if (explaList.size() == 1 && explaList.get(0).getPartOfSpeech().equalsIgnoreCase("网络")) {
            return false;
        }

        target.setVisibility(View.VISIBLE);
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(target, R.id.ll_explain_frame);

        if (frame == null) {
            return false;
        }

        frame.removeAllViews();

        int count_perPOS = 0;
        for (SenseGroup exp : explaList) {
            if (exp.getPartOfSpeech().equalsIgnoreCase("网络")) {
                continue;
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.lex_homecross_item, null);

            LinearLayout hwLayout = (LinearLayout) ViewUtils.findChildView(itemView, R.id.ll_cross_hw);
            TextView hwTxtView = (TextView) ViewUtils.findChildView(itemView, R.id.tv_cross_hw);
            TextView pronTxtView = (TextView) ViewUtils.findChildView(itemView, R.id.tv_cross_pron);
            // count_perPOS counts rendered groups only, so skipped "网络" groups don't take the
            // headword row. Example: for the groups [网络, n., v.], the headword appears on the n.
            // item and is hidden on the v. item.
            int visibility = count_perPOS == 0 ? View.VISIBLE : View.GONE;
            hwLayout.setVisibility(visibility);
            if (count_perPOS == 0) {
                hwTxtView.setText(result.getMainText());
                if (result.getRelations() != null && result.getRelations().size() > 0) {
                    // The pronunciation line is the first relation's target wrapped in slashes,
                    // shown only when there are relations.
                    pronTxtView.setText("/ " + result.getRelations().get(0).getTarget() + " /");
                }
            }

            TextView posTextView = (TextView) itemView.findViewById(R.id.tv_prop);
            posTextView.setText(PartOfSpeechMapper.toPosAbbreviation(exp.getPartOfSpeech()) + ".");
            LinearLayout expTxtLayout = (LinearLayout) itemView.findViewById(R.id.ll_hc_container);
            Iterator<Sense> ct = exp.getSenses().iterator();
            int sensenum = 0;
            while (ct.hasNext()) {
                Sense sense = ct.next();
                sensenum++;
                LinearLayout senseLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_homecross_inneritem);
                TextView senseNumTextView = (TextView) ViewUtils.findChildView(senseLayout, R.id.tv_hc_num);
                TextView senseTextView = (TextView) ViewUtils.findChildView(senseLayout, R.id.tv_hc_content);
                senseNumTextView.setText(String.valueOf(sensenum));

                // Words become tappable only when exactly one of chinese and showEngEng is true:
                // the bilingual senses of a Chinese query, or the English-English senses of an
                // English query. Other combinations show plain text.
                if ((chinese && !showEngEng) || (!chinese && showEngEng)) {
                    senseTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    String resTxt = sense.getDisplayText();
                    SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(resTxt);
                    // Splits on whitespace and punctuation. Adjacent delimiters give empty tokens,
                    // which the loop skips. Example: "to run, fast" gives "to", "run", "" and
                    // "fast", found at 0, 3 and 8 as the offset moves forward.
                    String[] words = resTxt.split("\\s|,|\\[|\\]|\\.|\\<|\\>|\"|;|\\(|\\)|=");
                    int index = 0;
                    for (String token : words) {
                        if (token.length() == 0) {
                            continue;
                        }
                        int pos = resTxt.indexOf(token, index);
                        index += token.length();
                        spanStrBuilder.setSpan(new WordClickSpan(token, context.getResources().getColor(evratix.android.utility.R.color.txt_L1), clickListener, senseTextView), pos, pos + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    senseTextView.setText(spanStrBuilder);
                } else {
                    senseTextView.setText(sense.getDisplayText());
                }
                expTxtLayout.addView(senseLayout);
            }
            frame.addView(itemView);
            // setupHeader runs after this method returns, so the stored fold state can still hide
            // the frame again.
            frame.setVisibility(View.VISIBLE);
            ++count_perPOS;
        }

        return true;
    }

    /**
     * Shows at most five examples, with highlighting against the WebResult's main text when
     * present and the query text otherwise. The footer row opens LexSentenceActivity. setupHeader
     * runs in both branches, so "sent" is recorded in sectionOrder even when the list is empty.
     */
    private void showSentences(final QueryResponse response) {
        if (response == null) {
            return;
        }
        ArrayList<ExampleDetail> senList = response.getDetails();
        LinearLayout senContainer = (LinearLayout) ViewUtils.findChildView(sentenceLayout, R.id.ll_explain_frame);
        LinearLayout footer = (LinearLayout) ViewUtils.findChildView(sentenceLayout, R.id.ll_explain_footer);
        senContainer.removeAllViews();
        footer.removeAllViews();
        if (senList.size() > 0) {
            sentenceLayout.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            LinearLayout footerView = createItemLayout(R.layout.lex_sentence_more);
            footer.addView(footerView);

            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityWithQuery(response.getQueryText(), LexSentenceActivity.class);
                }
            });
            int count = 0;
            for (ExampleDetail item : senList) {
                // The counter runs from 0 to 4, so the loop stops after five items.
                if (count > 4) {
                    break;
                }
                LexSentenceItemView itemView = new LexSentenceItemView(context);
                TextView textview = (TextView) ViewUtils.findChildView(itemView, R.id.sen_item_text);
                itemView.bindWord(new SentenceHighlighter(item.getEnglish(), item.getChinese(), chinese, textview, context, clickListener), result != null ? result.getMainText() : response.getQueryText(), item.getAudioUrl());
                senContainer.addView(itemView);
                count++;
            }
        } else {
            sentenceLayout.setVisibility(View.GONE);
        }
        setupHeader(sentenceLayout, resources.getString(evratix.android.utility.R.string.sentences), "sent");
    }

    /**
     * Starts the given activity with the query in the "query" extra.
     */
    private void startActivityWithQuery(String query, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("query", query);
        context.startActivity(intent);
    }

    /**
     * Runs only when the response has a header. The frame's margins and padding are zeroed so the
     * translation card fills the section, and markup is stripped from both the source and target
     * texts.
     */
    private void showMachineTranslation(QueryResponse response) {
        if (response == null) {
            return;
        }
        if (response.getHeader() == null) {
            return;
        }
        machineLayout.setVisibility(View.VISIBLE);
        LinearLayout frame = (LinearLayout) ViewUtils.findChildView(machineLayout, R.id.ll_explain_frame);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frame.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        frame.setPadding(0, 0, 0, 0);
        frame.removeAllViews();
        LinearLayout itemLayout = (LinearLayout) ViewUtils.inflateView(context, R.layout.lex_mt_result);
        TextView srcTextView = (TextView) ViewUtils.findChildView(itemLayout, R.id.tv_mt_source);
        TextView trgTextView = (TextView) ViewUtils.findChildView(itemLayout, R.id.tv_mt_target);
        srcTextView.setText(MessageXmlParser.cleanMessageMarkup(response.getHeader().getSourceText()));
        trgTextView.setText(MessageXmlParser.cleanMessageMarkup(response.getHeader().getTargetText()));
        frame.addView(itemLayout);
        setupHeader(machineLayout, context.getString(evratix.android.utility.R.string.translate_go), "mt");
    }

    /**
     * The machine translation layout is always added first. After it come the sections in
     * WordPositionEntity's position order, and keys without a layout in sectionMap are skipped.
     */
    private void arrangeSections() {
        if (container != null) {
            // Removing all children detaches the section views, so they can be added again in the
            // new order.
            container.removeAllViews();
            ArrayList<String> positions = WordPositionEntity.getPositionList();
            container.addView(machineLayout);
            boolean firstBIItem = false;
            for (String key : positions) {
                if (sectionMap.get(key) == bilingualLayout) {
                    // A view can have only one parent, so the first position key that resolves to
                    // bilingualLayout adds it and any later key that does is skipped.
                    if (!firstBIItem) {
                        firstBIItem = true;
                    } else {
                        continue;
                    }
                }
                if (sectionMap.containsKey(key)) {
                    container.addView(sectionMap.get(key));
                }
            }
        }
    }
}
