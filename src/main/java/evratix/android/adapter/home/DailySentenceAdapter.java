/*
 * Pages through daily sentences in a ViewPager, drawing each page on one of five reusable layouts
 * chosen by position modulo five. bindSentence fills each page: it sets the English, Chinese and
 * related-word text, loads the picture and wires the speak, share and bookmark buttons. The
 * picture comes from a bundled drawable when the device is offline, or from the sentence's image
 * URL through Glide otherwise, and showScaledBitmap scales it to cover the image view. The
 * progress bar and the CompassRotator are shared by all pages, so they reflect whichever page
 * loaded last.
 */
package evratix.android.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.cache.PageExtra;
import evratix.android.module.compass.CompassRotator;
import evratix.android.module.sentence.Sentence;
import evratix.android.module.sentence.SentenceBook;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.sentence.SentenceCollectPopup;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.query.callback.CollectCallback;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.api.DictionaryApi;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.reflect.Field;
import java.util.List;

public class DailySentenceAdapter extends PagerAdapter {
    private List<RelativeLayout> pageLayouts;
    /**
     * A single progress bar shared by all pages; any page's image load shows or hides it.
     */
    ProgressBar loadingBar;
    Context context;
    List<Sentence> sentences;
    /**
     * Receives the bitmap and matrix of the last picture scaled; Glide results are shown only
     * while this is non-null.
     */
    CompassRotator imageState;

    public DailySentenceAdapter(List<RelativeLayout> pageLayouts,List<Sentence> sentences,Context context,ProgressBar loadingBar,CompassRotator imageState){
        this.pageLayouts=pageLayouts;
        this.sentences=sentences;;
        this.context=context;
        this.loadingBar=loadingBar;
        this.imageState=imageState;
    }
    @Override
    public int getCount() {
        if(sentences!=null)
            return sentences.size();
        // With no sentence list the pager has zero pages instead of failing on a null list.
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=addPage(container,position);
        return view;
    }

    private View addPage(ViewGroup container,int position){
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Layouts repeat every five positions, so position 7 uses layout 2. The list must hold at
        // least position % 5 + 1 entries, and a layout is bound again each time one of its
        // positions is instantiated.
        View view = pageLayouts.get(position % 5);
        view.setLayoutParams(layoutParams);
        bindSentence(position, (RelativeLayout) view);
        // A layout can have only one parent, so two positions five apart cannot be attached at the
        // same time.
        container.addView(view);
        return view;
    }

    /**
     * Copies the sentence fields into a PageExtra, which the deferred image load and the click
     * listeners capture for this position.
     */
    private void bindSentence(final int position, RelativeLayout pageLayout) {
        if (pageLayouts==null||pageLayouts.size()<=position%5)
            return;
        Sentence sentence = sentences.get(position);
        final PageExtra extra=new PageExtra();
        extra.chinese=sentence.getChinese();
        extra.english=sentence.getEnglish();
        extra.image=sentence.getImage();
        final String relatedWord = sentence.getRelatedWord();

        final ImageView imageView=(ImageView) ViewUtils.findChildView(pageLayout, R.id.iv_sentence_item);

            // Posted so it runs later on the UI thread, which gives the view a chance to be
            // measured before showScaledBitmap reads its size.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // When offline, the progress bar is hidden at once and no network request is
                    // made.
                    if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(context)) {
                        loadingBar.setVisibility(View.GONE);
                        //无网络时选择本地资源图
                        try {
                            // Builds the drawable field name from the layout slot. For example,
                            // position 7 gives 7 % 5 + 1 = 3, so offline pages reuse five bundled
                            // pictures by slot.
                            Field field =R.drawable.class.getField("home_sentence_0"+(position%5+1));
                            // The field is static, so null is passed as the instance.
                            int id=field.getInt(null);
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                            showScaledBitmap(bitmap,imageView);
                        } catch (NoSuchFieldException e) {
                            // If the field is missing, the image view keeps its current picture.
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // When online with no image URL, nothing is loaded, and the reused layout
                        // keeps whatever picture it showed before.
                        if (extra.image != null && !extra.image.equals("")) {
                            loadingBar.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(extra.image)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadStarted(Drawable placeholder) {
                                            super.onLoadStarted(placeholder);
                                            // Clears the reused layout's previous picture while
                                            // the new one loads.
                                            imageView.setImageResource(evratix.android.utility.R.color.transparent);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            // On failure only the progress bar is hidden; the view
                                            // stays transparent.
                                            loadingBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // showScaledBitmap writes into imageState, so the
                                            // picture is applied only when a CompassRotator was
                                            // supplied; the progress bar is hidden either way.
                                            if (imageState != null) {

                                                showScaledBitmap(bitmap, imageView);
                                            }
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }

                }
            });

        ((TextView)pageLayout.findViewById(R.id.tv_EnglishSent)).setText(extra.english);
        ((TextView)pageLayout.findViewById(R.id.tv_ChineseSent)).setText(extra.chinese);
        ((TextView)pageLayout.findViewById(R.id.tv_ds_date)).setText(relatedWord);
        ImageView speakView=(ImageView) pageLayout.findViewById(R.id.iv_dailySent_speak);
        // The speak button may be absent from a layout, so it is wired only when found.
        if(null!=speakView){
            speakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast("正在获取发音..");
                // Speaks the captured English text with the "en" language code; the toast appears
                // before any audio is fetched.
                TtsPlayer.getInstance().speak(context, extra.english, "en");
                UmengEvents.logEvent(null, context, UmengEvents.homeSentProns);
            }
        });}

        //sharing
        ImageView shareView=(ImageView) pageLayout.findViewById(R.id.iv_sentence_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(context.getString(evratix.android.utility.R.string.open_share_pad));
                // The message built from the sentence fields is sent through fetchWord, and the
                // result is treated as the URL of a page to share.
                final String message = ShareHelper.buildSentenceMessage("DailySentence", relatedWord, extra.english, extra.chinese, extra.image);
                // The request runs on the IO scheduler and its result is delivered on the main
                // thread, where the share UI and the toasts run.
                DictionaryApi.getInstance()
                        .fetchWord(message)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(@NonNull Object o) throws Exception {
                                handleShareUrl((String) o);
                            }

                            public void handleShareUrl(@NonNull String url) throws Exception {
                                String shareString = extra.english + " " + extra.chinese;
                                // Requires context to be an Activity for this cast; the share text
                                // is the English and Chinese sentences joined by a space.
                                ShareHelper.shareWebPage((Activity) context, "示例应用#每日一句", url, shareString);
                                UmengEvents.logEvent(null, context, UmengEvents.dailySenShare);
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(@NonNull Object o) throws Exception {
                                handleShareError((Throwable) o);
                            }

                            public void handleShareError(@NonNull Throwable e) throws Exception {
                                // Any failure, from the network or elsewhere, shows the no-network
                                // message.
                                ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                                e.printStackTrace();
                            }
                        });
            }
        });

        //收藏句子
        final ImageView bookmarkView = (ImageView) pageLayout.findViewById(R.id.iv_sentence_bookmark);
        final SentenceBookManager sentenceBookManager = SentenceBookManager.getInstance();
        final String imageUrl = extra.image;
        // Built only to ask whether this sentence is already in the daily sentence book, which
        // decides the initial bookmark icon.
        Sentence s = sentenceBookManager.createSentence(extra.english, extra.chinese, relatedWord, imageUrl);

        if (sentenceBookManager.containsInDailyBooks(s)) {
            bookmarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_click));
        } else {
            bookmarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_normal));
        }

        // One popup is created per bind; the cast requires context to be an Activity.
        final SentenceCollectPopup  collectPopup = new SentenceCollectPopup((Activity) context,true);
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt on each click from this page's captured values, so its key matches the
                // sentence shown.
                Sentence sentence = sentenceBookManager.createSentence(extra.english, extra.chinese, relatedWord, imageUrl);

                // Membership is checked by sentence key at click time, so the toggle follows the
                // current book contents rather than the icon.
                if (sentenceBookManager.hasActiveInDailyBooks(sentence.getSentenceKey())) {
                    // The icon is cleared only when removal succeeds; on failure it stays filled
                    // and an error toast is shown.
                    if(sentenceBookManager.removeSentence(SentenceBook.SentenceBookType.DailySentenceBook, sentence)) {
                        bookmarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_normal));
                        ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.removefromsentencebook));
                    }
                    else {
                        ToastUtil.showToast(context.getResources().getString(evratix.android.utility.R.string.removefromsentencebookError));
                    }
                } else {
                    // Adding goes through the popup, and the callback sets the icon from the
                    // outcome.
                    collectPopup.collect(bookmarkView, SentenceBook.SentenceBookType.DailySentenceBook, sentence, new CollectCallback() {
                        @Override
                        public void onCollect(boolean success) {
                            if (success) {
                                bookmarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_click));
                            }
                            else {
                                bookmarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_normal));
                            }
                        }
                    });
                }
            }
        });

    }


    /**
     * Scales the bitmap uniformly so it covers the view, centres it horizontally, and stores the
     * bitmap and the final matrix in imageState, which must be non-null.
     */
    private void showScaledBitmap(Bitmap bitmap,ImageView imageView ){
        imageState.bitmap=bitmap;

        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int imageHeight = imageView.getMeasuredHeight();
        float imageWidth = imageView.getMeasuredWidth();

        float sx=imageWidth/bitmapWidth;
        float sy=(float)imageHeight/bitmapHeight;
        // The larger factor wins so the picture fills both dimensions. For example, an 800x600
        // bitmap in a 400x400 view gives sx 0.5 and sy about 0.667, so s is about 0.667.
        float s=sx<sy?sy:sx;
        // Both factors are zero only when the view has no measured size yet; scaling by zero would
        // make the picture vanish, so 1 is used instead.
        if(s==0) s=1;
        imageState.matrix.setScale(s, s);
        imageView.setImageBitmap(bitmap);

        //取得当前图片的经过变换后的坐标范围
        RectF dst = new RectF(0,0,imageWidth,imageHeight);
        imageState.matrix.mapRect(dst);

        //设置偏移
        Matrix temp=new Matrix();
        temp.set(imageState.matrix);
        // Shifts left by half the overflow width. With the numbers above, the scaled width is
        // about 533, so dx1 is about -(533 - 400) / 2 = -67. There is no vertical offset, so
        // height overflow is cropped at the bottom.
        float dx1=(-(bitmapWidth*s-imageWidth)/2);
        temp.postTranslate(dx1,0);
        // ImageView applies the image matrix only when its scale type is MATRIX.
        imageView.setImageMatrix(temp);
        // Saved back so imageState holds the combined scale and offset.
        imageState.matrix.set(temp);

    }
}
