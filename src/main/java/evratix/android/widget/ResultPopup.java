/*
 * Looks up an English word over HTTP and shows its pronunciations, definitions and a favorite
 * toggle in a popup placed over an anchor view. Each public query method lowercases and
 * URL-encodes the word, starts a LookupTask, and in the callback parses the response, reads the
 * entry from HttpUtil.entryCache under the lowercased word and, if found, calls its show method.
 * The three show methods share one PopupWindow, one inflated content view and the favoriteButton
 * field, refill them on each call and differ mainly in layout choice and screen position. Bubble
 * popups report dismissal through an optional DismissListener.
 */
package evratix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.activity.WordEmbeddingActivity;
import evratix.android.dictionary.WordJsonParser;
import evratix.android.module.lookup.LookupTask;
import evratix.android.query.callback.CollectCallback;
import evratix.android.query.callback.SuggestCallback;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.FontManager;
import evratix.android.utility.ResultCallback;
import evratix.android.utility.ResultHolder;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Keeps one popup and its content view across calls, so repeated lookups refill the same views
 * rather than inflating new ones.
 */
public class ResultPopup {
    /**
     * Null until the first show; the show methods create it lazily, so setting it to null forces a
     * fresh window and layout on the next show.
     */
    private PopupWindow popupWindow;
    private Context context;
    private SuggestCallback queryListener; // 单词详情页的query监听
    /**
     * Created once in the constructor; its collect callback writes to favoriteButton, which each
     * show method reassigns.
     */
    private WordListManager favoriteHelper; // 收藏单词助手

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * The WordListManager callback swaps the favorite icon between its clicked and normal
     * drawables on whatever button the last show assigned.
     */
    public ResultPopup(Context context, SuggestCallback queryListener) {
        this.context = context;
        this.queryListener = queryListener;

        favoriteHelper = new WordListManager(context, new CollectCallback() {
            @Override
            public void onCollect(boolean isCollected) {
                // The callback can fire before any popup has been shown, when favoriteButton is
                // still null.
                if (ResultPopup.this.favoriteButton != null) {
                    ResultPopup.this.favoriteButton.setImageResource(isCollected ? R.drawable.favorite_click
                            : R.drawable.favorite_normal);
                }
            }
        });
    }

    /**
     * Asynchronous: returns as soon as the task is started, and the popup appears later from the
     * callback or not at all. The same lowercased word is used for the URL, the cache key and the
     * header, so "Apple" is requested, cached and shown as "apple".
     */
    public void queryAndShow(final View anchor, final String word) {
        LookupTask lookupTask = new LookupTask(new ResultCallback() {
            @Override
            public void onResult(Object response) {
                // Lowercasing here must match the form used in the request, because the entry is
                // read back from the cache under this key.
                String cleanedWord = word.toLowerCase();

                // A null response ends silently, with no toast, unlike the missing-entry case
                // below.
                if (response == null) {
                    return;
                }
                String primaryKey;
                String secondaryKey;

                // Parse the response.
                String result = response.toString();
                // The parse result is not kept; the entry is read from HttpUtil.entryCache
                // afterwards, so parsing has to come first.
                WordJsonParser.parse(result);

                ResultHolder entry = HttpUtil.entryCache.get(cleanedWord);
                // With no cached entry the popup is not shown; the user gets a toast instead, and
                // a WordEmbeddingActivity host gets auto-scroll re-enabled.
                if (null == entry) {
                    String noResultTip = context.getResources().getString(R.string.wordembedding_card_noresult_tip);
                    ToastUtil.showToast(noResultTip);
                    if (context instanceof WordEmbeddingActivity) {
                        ((WordEmbeddingActivity) context).enableAutoScroll();
                    }
                    return;
                }

                // Builds a plain-text summary of the entry; it is not used further.
                String summary = cleanedWord;
                for (Iterator<?> it = entry.primaryValues.keySet().iterator(); it.hasNext();) {
                    primaryKey = it.next().toString();
                    summary += "\n" + primaryKey + " [" + entry.primaryValues.get(primaryKey) + "]";
                }

                for (Iterator<?> it = entry.secondaryValues.keySet().iterator(); it.hasNext();) {
                    secondaryKey = it.next().toString();
                    // "web" is skipped only when other secondary keys exist: for keys {n, web}
                    // only n is used, for {web} alone it is kept.
                    if (secondaryKey.equals("web") && entry.secondaryValues.size() > 1) {
                        continue;
                    }
                    summary += "\n" + secondaryKey + " " + entry.secondaryValues.get(secondaryKey);
                }
                // Passes the lowercased word so that every cache read in the show method uses the
                // same key that was checked above.
                showPopup(anchor, cleanedWord);
            }
        });

        try {
            // URLEncoder turns spaces into '+', so "ice cream" is sent as "ice+cream". Any
            // exception from encoding or from starting the task returns without a toast or popup.
            String urlRawString = "https://dict-service.example/api/singleworddict?query=" + URLEncoder.encode(word.toLowerCase(), "UTF-8") + "&src=android&ZUMO-API-VERSION=2.0.0";
            lookupTask.execute(new String[] { urlRawString });
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shared by all three show methods; whether it is a BubbleLayout decides if showBubble must
     * inflate a new layout.
     */
    private View contentView;
    /**
     * Reassigned on each show so the favoriteHelper callback updates the button of the latest
     * layout.
     */
    private ImageView favoriteButton;

    /**
     * Relies on HttpUtil.entryCache holding an entry for word, which queryAndShow checks before
     * calling. The content view is inflated only when no window exists yet; otherwise the existing
     * views are refilled.
     */
    private void showPopup(final View anchor, final String word) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the layout of the popup window

        if (popupWindow == null) {
            contentView = mInflater.inflate(R.layout.popup_resultpage, null);
            // The final true makes the window focusable.
            popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }

        popupWindow.setTouchable(true);

        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Replaces the WRAP_CONTENT width given at construction with a fixed dimension.
        int popupWidth = (int) anchor.getResources().getDimension(evratix.android.utility.R.dimen.wordembedding_popup_width);
        popupWindow.setWidth(popupWidth);

        ((TextView) contentView.findViewById(R.id.tv_resultpage_word_head)).setText(word);

        favoriteButton = (ImageView) ViewUtils.findChildView(contentView, R.id.btn_resultpage_addtowordlist);
        // favoriteButton is assigned on the line above first, because the state refresh updates
        // the icon through the collect callback, which reads that field.
        favoriteHelper.refreshCollectState(word);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the cache at click time rather than using a captured entry. The UK
                // phonetic is passed before the US one.
                ResultHolder resultHolder = HttpUtil.entryCache.get(word);
                favoriteHelper.collectWithUsUkPhonetics(anchor, word, resultHolder.primaryValues.get("UK"), resultHolder.primaryValues.get("US"));
            }
        });


        final RelativeLayout rl_word_pron_US = (RelativeLayout) contentView.findViewById(R.id.rl_resultpage_pron_US);
        // Visibility is set in both branches because the content view is reused; otherwise a row
        // left visible for an earlier word would stay on screen with stale text.
        if (HttpUtil.entryCache.get(word).primaryValues.get("US") != null) {
            rl_word_pron_US.setVisibility(View.VISIBLE);
            TextView tv_word_pron_US = (TextView) contentView.findViewById(R.id.tv_resultpage_pron_US);
            tv_word_pron_US.setTypeface(FontManager.getInstance().getTypeface());
            ResultHolder resultHolder = HttpUtil.entryCache.get(word);
            // The phonetic is wrapped in brackets, so a value xyz is shown as "[xyz]".
            tv_word_pron_US.setText("[" + resultHolder.primaryValues.get("US") + "]");

            rl_word_pron_US.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The US row passes true as the second argument, and the UK row passes false;
                    // both play the entry's key.
                    AudioPlayer.getInstance(context).playAudio(resultHolder.key, true, true);
                }
            });
        } else {
            rl_word_pron_US.setVisibility(View.GONE);
        }

        final RelativeLayout rl_word_pron_UK = (RelativeLayout) contentView.findViewById(R.id.rl_resultpage_pron_UK);
        if (HttpUtil.entryCache.get(word).primaryValues.get("UK") != null) {
            rl_word_pron_UK.setVisibility(View.VISIBLE);
            TextView tv_word_pron_UK = (TextView) contentView.findViewById(R.id.tv_resultpage_pron_UK);
            tv_word_pron_UK.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder resultHolder = HttpUtil.entryCache.get(word);
            tv_word_pron_UK.setText("[" + resultHolder.primaryValues.get("UK") + "]");

            rl_word_pron_UK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance(context).playAudio(resultHolder.key, false, true);
                }
            });
        } else {
            rl_word_pron_UK.setVisibility(View.GONE);
        }

        // 填充definition部分
        fillDefinitions(contentView, context, word);

        // 更多详情按钮
        ((TextView) contentView.findViewById(R.id.tv_resultpage_more)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first. The query and the event log run only when a
                // listener was supplied.
                popupWindow.dismiss();
                if (queryListener != null) {
                    queryListener.onQuery(word, 0);
                    UmengEvents.logEvent(null, context, UmengEvents.resultSearchInnerClick);
                }
            }
        });

        // Fills location with the anchor's on-screen x and y; only the y value is used, as the top
        // edge for vertical placement.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // popupWindow长宽
        popupWindow.getContentView().measure(0, 0);
        int popupWindowWidth = popupWindow.getContentView().getMeasuredWidth();
        int popupWindowHeight = popupWindow.getContentView().getMeasuredHeight();

        int offsetY = popupWindowHeight;

        // 获取手机的宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Left margin that centers a 320-unit box. The int cast applies to density alone: a 1080
        // px screen at density 3 gives (1080 − 960) / 2 = 60, and at density 2.75 the cast gives
        // 2, so (1080 − 640) / 2 = 220.
        int offset = (screenWidth - (int) context.getResources().getDisplayMetrics().density * 320) / 2;
        // Narrow screens are clamped to a 16 px margin, e.g. 720 px at density 3 gives −120, which
        // becomes 16.
        if (offset < 16)
            offset = 16;

        int popupX = offset;
        // Placed above the anchor when it fits: anchor top 900 with popup height 400 gives y 500.
        // With anchor top 300 the difference is negative, so y becomes 316, which is 16 px below
        // the anchor's top.
        int popupY = (location[1] - offsetY > 0) ? (location[1] - offsetY) : (16 + location[1]);

        // Requires the context to be an Activity. Nothing is shown while it is finishing, and an
        // already showing popup is not shown again; its refilled views update in place.
        if (!((Activity) context).isFinishing() && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        }
    }

    /**
     * Same flow as queryAndShow, but the caller-supplied anchorY replaces the anchor's on-screen
     * top as the vertical reference.
     */
    public void queryAndShowAtTop(final View anchor, final Float anchorY, final String word) {
        LookupTask lookupTask = new LookupTask(new ResultCallback() {
            @Override
            public void onResult(Object response) {
                String cleanedWord = word.toLowerCase();

                // A null response returns silently, as in queryAndShow.
                if (response == null) {
                    return;
                }
                String primaryKey;
                String secondaryKey;

                // Parse the response.
                String result = response.toString();
                // Must run before the cache read below, which is how the parsed entry is found.
                WordJsonParser.parse(result);

                ResultHolder entry = HttpUtil.entryCache.get(cleanedWord);
                // A missing entry shows the no-result toast and skips the popup.
                if (null == entry) {
                    String noResultTip = context.getResources().getString(R.string.wordembedding_card_noresult_tip);
                    ToastUtil.showToast(noResultTip);
                    if (context instanceof WordEmbeddingActivity) {
                        ((WordEmbeddingActivity) context).enableAutoScroll();
                    }
                    return;
                }

                // Builds a plain-text summary of the entry; it is not used further.
                String summary = cleanedWord;
                for (Iterator<?> it = entry.primaryValues.keySet().iterator(); it.hasNext();) {
                    primaryKey = it.next().toString();
                    summary += "\n" + primaryKey + " [" + entry.primaryValues.get(primaryKey) + "]";
                }

                for (Iterator<?> it = entry.secondaryValues.keySet().iterator(); it.hasNext();) {
                    secondaryKey = it.next().toString();
                    // Keeps "web" only when it is the sole secondary key.
                    if (secondaryKey.equals("web") && entry.secondaryValues.size() > 1) {
                        continue;
                    }
                    summary += "\n" + secondaryKey + " " + entry.secondaryValues.get(secondaryKey);
                }

                // anchorY is unboxed from Float to float at this call.
                showPopupAtTop(anchor, anchorY, cleanedWord);
            }
        });

        try {
            // Same request format and silent failure as in queryAndShow.
            String urlRawString = "https://dict-service.example/api/singleworddict?query=" + URLEncoder.encode(word.toLowerCase(), "UTF-8") + "&src=android&ZUMO-API-VERSION=2.0.0";
            lookupTask.execute(new String[] { urlRawString });
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills the views exactly as showPopup does. Only the vertical position differs: it is
     * computed from anchorY instead of the anchor's measured location.
     */
    private void showPopupAtTop(final View anchor, float anchorY, final String word) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the layout of the popup window

        if (popupWindow == null) {
            contentView = mInflater.inflate(R.layout.popup_resultpage, null);
            popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int popupWidth = (int) anchor.getResources().getDimension(evratix.android.utility.R.dimen.wordembedding_popup_width);
        popupWindow.setWidth(popupWidth);

        ((TextView) contentView.findViewById(R.id.tv_resultpage_word_head)).setText(word);

        favoriteButton = (ImageView) ViewUtils.findChildView(contentView, R.id.btn_resultpage_addtowordlist);
        favoriteHelper.refreshCollectState(word);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultHolder resultHolder = HttpUtil.entryCache.get(word);
                favoriteHelper.collectWithUsUkPhonetics(anchor, word, resultHolder.primaryValues.get("UK"), resultHolder.primaryValues.get("US"));
            }
        });


        final RelativeLayout rl_word_pron_US = (RelativeLayout) contentView.findViewById(R.id.rl_resultpage_pron_US);
        if (HttpUtil.entryCache.get(word).primaryValues.get("US") != null) {
            rl_word_pron_US.setVisibility(View.VISIBLE);
            TextView tv_word_pron_US = (TextView) contentView.findViewById(R.id.tv_resultpage_pron_US);
            tv_word_pron_US.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder resultHolder = HttpUtil.entryCache.get(word);
            tv_word_pron_US.setText("[" + resultHolder.primaryValues.get("US") + "]");

            rl_word_pron_US.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance(context).playAudio(resultHolder.key, true, true);
                }
            });
        } else {
            rl_word_pron_US.setVisibility(View.GONE);
        }

        final RelativeLayout rl_word_pron_UK = (RelativeLayout) contentView.findViewById(R.id.rl_resultpage_pron_UK);
        // The UK row, like the US row, is shown or hidden on every call so a reused layout carries
        // no stale pronunciation.
        if (HttpUtil.entryCache.get(word).primaryValues.get("UK") != null) {
            rl_word_pron_UK.setVisibility(View.VISIBLE);
            TextView tv_word_pron_UK = (TextView) contentView.findViewById(R.id.tv_resultpage_pron_UK);
            tv_word_pron_UK.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder resultHolder = HttpUtil.entryCache.get(word);
            tv_word_pron_UK.setText("[" + resultHolder.primaryValues.get("UK") + "]");

            rl_word_pron_UK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance(context).playAudio(resultHolder.key, false, true);
                }
            });
        } else {
            rl_word_pron_UK.setVisibility(View.GONE);
        }

        // 填充definition部分
        fillDefinitions(contentView, context, word);

        // 更多详情按钮
        ((TextView) contentView.findViewById(R.id.tv_resultpage_more)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (queryListener != null) {
                    queryListener.onQuery(word, 0);
                    UmengEvents.logEvent(null, context, UmengEvents.resultSearchInnerClick);
                }
            }
        });

        // popupWindow长宽
        popupWindow.getContentView().measure(0, 0);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // 获取手机的宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int popupWindowHeight = popupWindow.getContentView().getMeasuredHeight();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The same centering and 16 px clamp as in showPopup, with density truncated before
        // multiplying.
        int offset = (screenWidth - (int) context.getResources().getDisplayMetrics().density * 320) / 2;
        if (offset < 16)
            offset = 16;

        int popupX = offset;
        // anchorY 1200 with height 400 gives 800. anchorY 250 gives 266, just below the given
        // point. The float result is truncated to int.
        int popupY = (anchorY - popupWindowHeight > 0) ? (int) (anchorY - popupWindowHeight) : (int) (16 + anchorY);

        if (!((Activity) context).isFinishing() && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        }
    }

    /**
     * Clears the container first because the content view is reused. The counter increments before
     * the "web" check, so a skipped key still uses one of the three slots: for keys n, v, web, adj
     * in iteration order, n and v become rows, web is skipped and the fourth key ends the loop,
     * giving two rows.
     */
    private void fillDefinitions(View contentView, Context context, String word) {

        ResultHolder entry = HttpUtil.entryCache.get(word);
        LinearLayout ll_definitions = (LinearLayout) contentView.findViewById(R.id.ll_resultpage_def);
        ll_definitions.removeAllViews();

        // At most the first three definitions are looked at.
        int index = 0;
        // Keys are visited in the iteration order of secondaryValues, which decides which three
        // are considered.
        for (Iterator<?> it = entry.secondaryValues.keySet().iterator(); it.hasNext();) {
            index++;
            if (index > 3) {
                return;
            }
            String secondaryKey = it.next().toString();

            if (secondaryKey.equals("web") && entry.secondaryValues.size() > 1) {
                continue;
            }
            LinearLayout definition = new LinearLayout(context);
            definition.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams defParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            definition.setLayoutParams(defParams);

            TextView tv = new TextView(context);

            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            float textSize = context.getResources().getDimension(evratix.android.utility.R.dimen.txt_L3_english);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.white));
            // The top padding of 8 is in raw pixels, not density-scaled units.
            tv.setPadding(0, 8, 0, 0);
            // Each row reads "key. value", e.g. "n. " followed by that key's definition text.
            tv.setText(secondaryKey + ". " + entry.secondaryValues.get(secondaryKey), TextView.BufferType.EDITABLE);
            definition.addView(tv);

            ll_definitions.addView(definition);
        }

    }

    /**
     * Same lookup flow as the other query methods, but the result is shown as a bubble with an
     * arrow. anchorX sets the arrow position, anchorY is an offset added to the anchor's top, and
     * arrowDirection picks above or below placement.
     */
    public void queryAndShowBubble(final View anchor, Float anchorX, Float anchorY, final ArrowDirection arrowDirection, final String word) {
        LookupTask lookupTask = new LookupTask(new ResultCallback() {
            @Override
            public void onResult(Object response) {
                String cleanedWord = word.toLowerCase();

                if (response == null) {
                    return;
                }
                String primaryKey;
                String secondaryKey;

                // Parse the response.
                String result = response.toString();
                WordJsonParser.parse(result);

                ResultHolder entry = HttpUtil.entryCache.get(cleanedWord);
                if (null == entry) {
                    String noResultTip = context.getResources().getString(R.string.wordembedding_card_noresult_tip);
                    ToastUtil.showToast(noResultTip);
                    if (context instanceof WordEmbeddingActivity) {
                        ((WordEmbeddingActivity) context).enableAutoScroll();
                    }
                    return;
                }

                // Builds a plain-text summary of the entry; it is not used further.
                String summary = cleanedWord;
                for (Iterator<?> it = entry.primaryValues.keySet().iterator(); it.hasNext();) {
                    primaryKey = it.next().toString();
                    summary += "\n" + primaryKey + " [" + entry.primaryValues.get(primaryKey) + "]";
                }

                // The same "web" rule as in fillDefinitions.
                for (Iterator<?> it = entry.secondaryValues.keySet().iterator(); it.hasNext();) {
                    secondaryKey = it.next().toString();
                    if (secondaryKey.equals("web") && entry.secondaryValues.size() > 1) {
                        continue;
                    }
                    summary += "\n" + secondaryKey + " " + entry.secondaryValues.get(secondaryKey);
                }

                // anchorX and anchorY are unboxed here.
                showBubble(anchor, anchorX, anchorY, arrowDirection, cleanedWord);
            }
        });

        try {
            String urlRawString = "https://dict-service.example/api/singleworddict?query=" + URLEncoder.encode(word.toLowerCase(), "UTF-8") + "&src=android&ZUMO-API-VERSION=2.0.0";
            lookupTask.execute(new String[] { urlRawString });
        } catch (Exception e) {
            return;
        }
    }

    /**
     * A new window is built when there is none, or when the current content came from the plain
     * layout. This makes switching from showPopup to a bubble inflate the bubble layout and wrap
     * it with BubblePopupHelper.
     */
    private void showBubble(final View anchor, float anchorX, float anchorY, ArrowDirection arrowDirection, final String word) {
        if (popupWindow == null || !(contentView instanceof BubbleLayout)) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            contentView = mInflater.inflate(R.layout.popup_new_result_page, null);
            popupWindow = BubblePopupHelper.create(context, (BubbleLayout) contentView);
        }

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Outside touches are not delivered to the popup, so tapping outside does not dismiss it
        // by that route.
        popupWindow.setOutsideTouchable(false);

        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        float density = context.getResources().getDisplayMetrics().density;
        int popupWidth = (int) anchor.getResources().getDimension(evratix.android.utility.R.dimen.wordembedding_popup_width);

        // The anchor's top padding is added to the final y so the bubble lines up with the
        // anchor's content rather than its edge.
        int popupPaddingTop = anchor.getPaddingTop();

        // 获取手机的宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        ((BubbleLayout) contentView).setArrowDirection(arrowDirection);

        // 重设左边偏移
        int arrowRelativeX = 15;
        // Half of 15 arrow units in pixels: at density 3, 15 × 3 / 2 = 22.5, truncated to 22.
        int arrowOffset = (int) (arrowRelativeX * density / 2);
        // Arrow x inside the bubble, measured from the bubble's left edge when it is centered on
        // screen. On a 1080 px screen with popupWidth 900 and density 3, anchorX 500 gives 500 −
        // 22 − 90 = 388.
        int offsetX = (int) (anchorX - arrowOffset - (wm.getDefaultDisplay().getWidth() - popupWidth) / 2);
        // The arrow is clamped to the range 0 to popupWidth − 15 × density, i.e. 0 to 855 in the
        // example above, so it stays within the bubble.
        if (offsetX < 0) {
            offsetX = 0;
        } else if (offsetX >= popupWidth - arrowRelativeX * density) {
            offsetX = (int) (popupWidth - arrowRelativeX * density);
        }
        ((BubbleLayout) contentView).setArrowPosition(offsetX);

        ((TextView) contentView.findViewById(R.id.tv_resultpage_word_head)).setText(word);

        favoriteButton = (ImageView) ViewUtils.findChildView(contentView, R.id.btn_resultpage_addtowordlist);
        favoriteHelper.refreshCollectState(word);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the other show methods, the entry is read again at click time.
                ResultHolder resultHolder = HttpUtil.entryCache.get(word);
                favoriteHelper.collectWithUsUkPhonetics(anchor, word, resultHolder.primaryValues.get("UK"), resultHolder.primaryValues.get("US"));
            }
        });

        final RelativeLayout rl_word_pron_US = (RelativeLayout) contentView.findViewById(R.id.rl_resultpage_pron_US);
        // Both branches set visibility so a reused bubble layout drops rows that the new word
        // lacks.
        if (HttpUtil.entryCache.get(word).primaryValues.get("US") != null) {
            rl_word_pron_US.setVisibility(View.VISIBLE);
            TextView tv_word_pron_US = (TextView) contentView.findViewById(R.id.tv_resultpage_pron_US);
            tv_word_pron_US.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder resultHolder = HttpUtil.entryCache.get(word);
            tv_word_pron_US.setText("[" + resultHolder.primaryValues.get("US") + "]");

            rl_word_pron_US.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance(context).playAudio(resultHolder.key, true, true);
                }
            });
        } else {
            rl_word_pron_US.setVisibility(View.GONE);
        }

        final RelativeLayout rl_word_pron_UK = (RelativeLayout) contentView.findViewById(R.id.rl_resultpage_pron_UK);
        if (HttpUtil.entryCache.get(word).primaryValues.get("UK") != null) {
            rl_word_pron_UK.setVisibility(View.VISIBLE);
            TextView tv_word_pron_UK = (TextView) contentView.findViewById(R.id.tv_resultpage_pron_UK);
            tv_word_pron_UK.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder resultHolder = HttpUtil.entryCache.get(word);
            tv_word_pron_UK.setText("[" + resultHolder.primaryValues.get("UK") + "]");

            rl_word_pron_UK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance(context).playAudio(resultHolder.key, false, true);
                }
            });
        } else {
            rl_word_pron_UK.setVisibility(View.GONE);
        }

        // 填充definition部分
        fillDefinitions(contentView, context, word);

        // 更多详情按钮，气泡弹窗保持显示
        ((TextView) contentView.findViewById(R.id.tv_resultpage_more)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (queryListener != null) {
                    queryListener.onQuery(word, 0);
                    UmengEvents.logEvent(null, context, UmengEvents.resultSearchInnerClick);
                }
            }
        });

        // The width is set after the content is filled; the height measured below depends only on
        // the content.
        popupWindow.setWidth(popupWidth);

        // popupWindow长宽
        popupWindow.getContentView().measure(0, 0);
        int popupWindowHeight = popupWindow.getContentView().getMeasuredHeight();

        // Unlike the other show methods, density is not truncated here: 1080 px at density 2.75
        // gives (1080 − 880) / 2 = 100.
        int popupX = (int) ((wm.getDefaultDisplay().getWidth() - 320 * density) / 2);
        if (popupX < 16) {
            popupX = 16;
        }

        // 重设上边偏移
        int offsetY = (arrowDirection == ArrowDirection.BOTTOM) ? (int) (anchorY - popupWindowHeight) : (int) anchorY;
        int popupY = offsetY + location[1] + popupPaddingTop;

        // Reads dismissListener when the popup is dismissed, so a listener set after showing still
        // receives the call.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });
        // The same Activity and already-showing guard as the other show methods.
        if (!((Activity) context).isFinishing() && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        }

    }
    /**
     * Optional; when it is null, dismissals are not reported. It is wired to the window only in
     * showBubble.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Callback for the moment the bubble window is dismissed, fired from the window's own dismiss
     * listener.
     */
    public interface DismissListener {
        /**
         * 解释弹窗关闭时触发
         *
         */
        void onDismiss2();
    }


}
