/*
 * Supplies the tag-cloud library with one white, centered TextView per word given to the
 * constructor, and turns a tap on a tag into a dictionary lookup shown in a popup. A tap animates
 * the tag, pauses the hosting WordEmbeddingActivity's auto scroll and runs a LookupTask. Its
 * callback parses the JSON and reads the entry back from HttpUtil.entryCache by word.
 * showResultPopup then builds the popup from that cached entry and calls fillDefinitions once
 * popupView is set. The static sBusy flag blocks further taps until the lookup fails or the popup
 * closes.
 */
package evratix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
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
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.FontManager;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.ResultCallback;
import evratix.android.utility.ResultHolder;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.ViewUtils;
import evratix.android.widget.WordListManager;

import com.moxun.tagcloudlib.view.TagsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagCloudAdapter extends TagsAdapter {
    /**
     * Tag texts in constructor order; position indexes into it for the shown text, the lookup word
     * and getItem.
     */
    private List<String> words;
    private TextView clickedView;
    /**
     * Set by showResultPopup before fillDefinitions reads it, so those two must run in that order.
     */
    private View popupView;
    private ImageView favoriteButton;
    /**
     * Shared by every instance, so only one tap at a time starts a lookup and popup. It is cleared
     * when the lookup fails or finds no entry, when the popup is dismissed, or when it is skipped.
     */
    private static boolean sBusy = false;
    /**
     * Rebuilt on every tap; it only drives the tapped tag's fade.
     */
    private AnimationSet fadeAnimation;

    public TagCloudAdapter(@NonNull String ...strs) {
        words = new ArrayList<>();
        words.clear();
        Collections.addAll(words, strs);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    /**
     * Over 700 ms the tag rises 80 px, fades from opaque to invisible and grows to 1.6 times its
     * size; with fill-after off, the view returns to its normal look when the animation ends.
     */
    private void startTagAnimation(TextView target) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -80f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f, 0.5f, 0.5f);
        fadeAnimation = new AnimationSet(true);
        fadeAnimation.addAnimation(translateAnimation);
        fadeAnimation.addAnimation(alphaAnimation);
        fadeAnimation.addAnimation(scaleAnimation);
        fadeAnimation.setFillBefore(false);
        fadeAnimation.setFillAfter(false);
        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setDuration(700);
        target.startAnimation(fadeAnimation);
    }

    @Override
    public View getView(final Context context, final int position, ViewGroup parent) {
        TextView tv = new TextView(context);
        tv.setText(words.get(position));
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A second tap anywhere in the cloud is ignored until the current lookup ends or
                // its popup is dismissed.
                if (sBusy) {
                    return;
                }
                sBusy = true;
                Log.e("Click", "Tag " + position + " clicked.");
                clickedView = (TextView) v;
                startTagAnimation(clickedView);
                ((WordEmbeddingActivity) context).disableAutoScroll();
                final String word = words.get(position);
                LookupTask lookupTask = new LookupTask(new ResultCallback() {

                    @Override
                    public void onResult(Object result) {
                        // A null result restores auto scroll and releases the busy flag.
                        if (result == null) {
                            if (context instanceof WordEmbeddingActivity) {
                                ((WordEmbeddingActivity)context).enableAutoScroll();
                            }
                            sBusy = false;
                            return;
                        }
                        // Any non-string result is turned into its string form before parsing.
                        if (!(result instanceof String)) {
                            result = result.toString();
                        }
                        String jsonString = (String) result;
                        WordJsonParser.parse(jsonString);
                        // The entry is read back from the shared cache keyed by the tapped word; a
                        // missing entry shows the no-result toast and undoes the busy state just
                        // as a null result does.
                        ResultHolder resultHolder = HttpUtil.entryCache.get(word);
                        if (resultHolder == null) {
                            ToastUtil.showToast(context.getResources().getString(R.string.wordembedding_card_noresult_tip));
                            if (context instanceof WordEmbeddingActivity) {
                                ((WordEmbeddingActivity)context).enableAutoScroll();
                            }
                            sBusy = false;
                            return;
                        }
                        String resultstring = word;
                        for (Object object : resultHolder.primaryValues.keySet()) { // 加音标
                            String dicName = object.toString();
                            String wordvalue = resultHolder.primaryValues.get(dicName);
                            resultstring += "\n" + dicName + " [" + wordvalue + "]";
                        }
                        for (Object object : resultHolder.secondaryValues.keySet()) { // 加释义
                            String dicName = object.toString();
                            // The web entry is skipped unless it is the only secondary value.
                            if (dicName.equals("web") && resultHolder.secondaryValues.size() > 1) {
                                continue;
                            }
                            String wordvalue = resultHolder.secondaryValues.get(dicName);
                            resultstring += "\n" + dicName + " " + wordvalue;
                        }
                        // On success sBusy stays set; only the popup's dismiss listener, or the
                        // finishing-activity branch, releases it.
                        showResultPopup(context, v, word);
                    }
                });
                String queryUrl = "https://dict-api.example/api/singleworddict?query=" + word
                        + "&src=android&ZUMO-API-VERSION=2.0.0";
                lookupTask.execute(new String[] { queryUrl });
            }
        });
        tv.setTextColor(Color.WHITE);
        return tv;
    }
    /**
     * Expects HttpUtil.entryCache to hold an entry for word, as the lookup callback checks before
     * calling; the pronunciation rows, the favorite button and fillDefinitions all read that
     * entry.
     */
    private void showResultPopup(final Context context, final View anchorView, final String word) {
        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        popupView = myInflater.inflate(R.layout.popup_resultpage, null);
        TextView gotoMore = (TextView) ViewUtils.findChildView(popupView, R.id.tv_resultpage_more);
        gotoMore.setVisibility(View.GONE);
        // A focusable popup (last argument true) sized to its content; its width is then
        // overridden from a dimension resource.
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true
        );
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));    //要为popWindow设置一个背景才有效

        popupWindow.setWidth((int)anchorView.getResources().getDimension(evratix.android.utility.R.dimen.wordembedding_popup_width));
        //设置显示的
        TextView wordhead = (TextView) popupView.findViewById(R.id.tv_resultpage_word_head);
        wordhead.setText(word);
        favoriteButton = (ImageView) ViewUtils.findChildView(popupView, R.id.btn_resultpage_addtowordlist);
        final WordListManager collectManager = new WordListManager(context, new CollectCallback() {
            @Override
            public void onCollect(boolean success) {
                favoriteButton.setImageResource(success ? R.drawable.favorite_click : R.drawable.favorite_normal);
            }
        });
        // 初始化单词状态
        collectManager.refreshCollectState(word);
        // Reads the cache again at tap time and passes the UK and US phonetics to the word list
        // manager.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResultHolder holder = HttpUtil.entryCache.get(word);
                collectManager.collectWithUsUkPhonetics(anchorView, word, holder.primaryValues.get("UK"), holder.primaryValues.get("US"));
            }
        });
        RelativeLayout pron_us = (RelativeLayout) popupView.findViewById(R.id.rl_resultpage_pron_US);
        // Each pronunciation row is hidden when the entry has no value for that key; otherwise it
        // shows the phonetic in brackets and replays the audio on tap.
        if (HttpUtil.entryCache.get(word).primaryValues.get("US") == null) {
            pron_us.setVisibility(View.GONE);
        } else {
            TextView phonetic = (TextView) popupView.findViewById(R.id.tv_resultpage_pron_US);
            phonetic.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder holder = HttpUtil.entryCache.get(word);
            phonetic.setText("[" + holder.primaryValues.get("US") + "]");
            // One pronunciation plays as soon as the popup is built: the US one when present,
            // otherwise the UK one.
            AudioPlayer.getInstance(context).playAudio(holder.key, true, true);
            pron_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioPlayer.getInstance(context).playAudio(holder.key, true, true);
                }
            });
        }
        RelativeLayout pron_uk = (RelativeLayout) popupView.findViewById(R.id.rl_resultpage_pron_UK);
        if (HttpUtil.entryCache.get(word).primaryValues.get("UK") == null) {
            pron_uk.setVisibility(View.GONE);
        } else {
            TextView phonetic = (TextView) popupView.findViewById(R.id.tv_resultpage_pron_UK);
            phonetic.setTypeface(FontManager.getInstance().getTypeface());
            final ResultHolder holder = HttpUtil.entryCache.get(word);
            phonetic.setText("[" + holder.primaryValues.get("UK") + "]");
            // The UK auto-play runs only when no US pronunciation exists, so opening never plays
            // both.
            if (HttpUtil.entryCache.get(word).primaryValues.get("US") == null) {
                AudioPlayer.getInstance(context).playAudio(holder.key, false, true);
            }
            pron_uk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudioPlayer.getInstance(context).playAudio(holder.key, false, true);
                }
            });
        }
        fillDefinitions(context, word);
        // After a successful lookup, dismissing the popup restores auto scroll and releases
        // sBusy.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((WordEmbeddingActivity)context).enableAutoScroll();
                sBusy = false;
            }
        });
        // Measuring with unspecified specs gives the popup's natural height before it is shown,
        // which the vertical placement below needs.
        popupWindow.getContentView().measure(0, 0);
        int height = popupWindow.getContentView().getMeasuredHeight(); //popWindow view height

        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);

        int paddinghPixel = 16;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenW = wm.getDefaultDisplay().getWidth();
        float density = context.getResources().getDisplayMetrics().density;
        // Centers a 320-unit-wide area: density is truncated to an int before multiplying, then
        // half the remainder becomes the x offset, never below 16 px. For a 1080 px screen at
        // density 3.0, 1080 - 960 = 120, halved to 60.
        screenW = screenW - (int)density * 320;
        screenW /= 2;
        if(screenW < paddinghPixel) screenW = paddinghPixel;
        int y = 0;
        // The popup goes above the tag when it fits; a tag top at 500 and popup height 300 give y
        // = 200, while a tag top at 200 gives y = 500.
        if(loc[1] - height > 0) y = loc[1] - height;
        else y = loc[1] + height;
        // If the activity is finishing the popup is never shown, so its dismiss listener cannot
        // run and sBusy is cleared here instead.
        if(context != null && !((WordEmbeddingActivity)context).isFinishing()) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    screenW,y);
        } else {
            sBusy = false;
        }
    }
    /**
     * Adds one white text row per secondary value to the popup's definition layout, reading the
     * entry from the cache.
     */
    private void fillDefinitions(Context context, String word) {
        ResultHolder resultHolder = HttpUtil.entryCache.get(word);
        LinearLayout engTrans = (LinearLayout)popupView.findViewById(R.id.ll_resultpage_def);
        int count = 0;
        for (Object object : resultHolder.secondaryValues.keySet()) {
            String dicName = object.toString();
            // The counter rises before the web check, so a skipped web entry still uses one of the
            // three slots; keys web, a, b, c in that order give rows for a and b only.
            count++;
            if(count>3)
                break;
            if(dicName.equals("web") && resultHolder.secondaryValues.size() > 1) {
                continue;
            }
            LinearLayout trans = new LinearLayout(context);
            trans.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            trans.setLayoutParams(params);
            TextView item_def = new TextView(context);
            item_def.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(evratix.android.utility.R.dimen.txt_L3_english));
            item_def.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.white));
            item_def.setPadding(0, 8, 0, 0);
            String wordvalue0 = resultHolder.secondaryValues.get(dicName);
            item_def.setText(dicName + ". " + wordvalue0, TextView.BufferType.EDITABLE);
            trans.addView(item_def);
            engTrans.addView(trans);
        }
    }
    private String queryWord(String word) {
        return HttpUtil.lookupWord(word);
    }
    /**
     * Returns the word followed by the response's DEF field; if parsing fails or DEF is absent,
     * the raw response text is returned instead.
     */
    private String buildDefinition(String word) {
        String json = queryWord(word);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String def = jsonObject.getString("DEF");
            return word + "\n" + def;
        } catch (JSONException e) {
        }
        return json;
    }
    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    // cycles the tags through seven levels by position
    @Override
    public int getPopularity(int position) {
        // Position 0 gets 6, position 1 gets 0, and position 8 gets 0 again.
        return (position + 6) % 7;
    }

    // the main word keeps its own color and only takes the alpha of the given color
    @Override
    public void onThemeColorChanged(View tv, int color) {
        TextView textView = (TextView) tv;
        // The main word is found by comparing the tag text with
        // WordEmbeddingActivity.defaultTitle; color >> 24 supplies its alpha byte.
        if (textView.getText().equals(WordEmbeddingActivity.defaultTitle)) {
            textView.setTextColor(Color.argb(color >> 24, Color.red(tv.getResources().getColor(evratix.android.utility.R.color.wordembedding_mainword)),
                    Color.green(tv.getResources().getColor(evratix.android.utility.R.color.wordembedding_mainword)),
                    Color.blue(tv.getResources().getColor(evratix.android.utility.R.color.wordembedding_mainword))));
        } else {
            textView.setTextColor(color);
        }
    }

    public static interface ImageReadyListener {
        public void onImageReady(String word, ImageView imageView);
    }
}
