/*
 * Footer below the translation history that holds a clear-history text and a strip of
 * advertisement images. The two-argument constructor stores the context and DetailCallback, then
 * requests the ad list from DictionaryApi on an io thread. On the main thread it adds one
 * full-width ImageView per ad to ll_adv_container, which Glide fills. Taps on an ad or on the
 * clear-history text go to the callback, and setDisplayMode decides whether the clear-history part
 * is visible.
 */
package evratix.android.view.ResultPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.api.DictionaryApi;
import evratix.android.activity.R;
import evratix.android.mvp.bean.TranslateBottomAdvResult;
import evratix.android.query.callback.DetailCallback;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.ScreenMetrics;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class TranslateHistoryFooterView extends BaseLinearView {

  /**
   * Values for setDisplayMode; any other value leaves visibility unchanged.
   */
  public static int MODE_ADV = 1;
  public static int MODE_CLEAR = 2;

  @BindView(R.id.tv_query_clearhistory)
  TextView tv_contents;
  @BindView(R.id.ll_clear_history_container)
  LinearLayout ll_clear_history_container;
  @BindView(R.id.ll_adv_container)
  LinearLayout ll_adv_container;

  private DetailCallback historyListener;
  /**
   * Used to build the ad ImageViews and their Glide requests; assigned only in the two-argument
   * constructor.
   */
  Context context;

  public TranslateHistoryFooterView(Context context) {
    super(context);
  }

  public TranslateHistoryFooterView(Context context, DetailCallback listener) {
    super(context);

    this.context = context;
    this.historyListener = listener;

    // Ads are requested only from this constructor, never from the one-argument one.
    loadAdvertisements();
  }

  private void loadAdvertisements() {
    // ButterKnife fills this container in setupViews; if it is not bound yet, no request is made.
    if (ll_adv_container == null) {
      return;
    }
    // Removes views from any earlier load so ads are not added twice.
    ll_adv_container.removeAllViews();
    DictionaryApi.getInstance().getTranslateBottomAdv()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<TranslateBottomAdvResult>() {
        @Override
        public void accept(@NonNull TranslateBottomAdvResult result) throws Exception {
          // A null result, a null list or an empty list adds nothing.
          if (result != null && result.getTranslateBottomAdvList() != null && result.getTranslateBottomAdvList().size() > 0) {

            for (int i = 0; i < result.getTranslateBottomAdvList().size(); i++) {
              final TranslateBottomAdvResult.TranslateBottomAdvListBean item
                     = result.getTranslateBottomAdvList().get(i);
              final ImageView imageView = new ImageView(context);
              // Each ad spans the container's width, with a 15dp top gap converted to pixels.
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              layoutParams.topMargin = DensityUtil.dipToPx(15, context);
              // FIT_XY stretches the bitmap to the view, and adjustViewBounds lets the view's
              // height follow the image's aspect ratio.
              imageView.setScaleType(ImageView.ScaleType.FIT_XY);
              imageView.setAdjustViewBounds(true);
              imageView.setLayoutParams(layoutParams);
              ll_adv_container.addView(imageView);
              imageView.setClickable(true);
              imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The listener is read when the click happens, and the item's type, link and
                  // title are captured per ad.
                  if (historyListener != null) {
                    historyListener.onAdvertisementClick(item.getType(), item.getLinkUrl(), item.getLinkTitle());
                  }
                }
              });
              // Decodes at the screen width and a height of width / 2.8, truncated. For example,
              // 1080 px wide gives 1080 / 2.8 = 385.7, which becomes 385 px.
              Glide.with(context).load(item.getImageUrl()).asBitmap()
                .override(ScreenMetrics.getPixelWidth(),
                     (int) (ScreenMetrics.getPixelWidth() / 2.8))
                .into(new SimpleTarget<Bitmap>() {
                  @Override
                  public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    try {
                      imageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                    }
                  }
                });
            }
          }
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
          // A failed request only prints its stack trace, and the container stays empty.
          throwable.printStackTrace();
        }
      });
  }

  @OnClick(R.id.tv_query_clearhistory)
  void onClearHistory(View view) {
    // Forwards only when the clicked view is the clear-history TextView and a listener is present.
    if (view.getId() == R.id.tv_query_clearhistory) {
      if(view instanceof TextView) {
        if (historyListener != null) {
          historyListener.onClearHistory();
        }
      }
    }
  }

  @Override
  public void setupViews (Context context) {
    LinearLayout root = (LinearLayout)LayoutInflater.from(context)
      .inflate(R.layout.view_translate_history_footer, this);
    ButterKnife.bind(root);
  }

  /**
   * MODE_ADV hides the clear-history part and shows the ads; MODE_CLEAR shows both. Both branches
   * dereference bound fields, so setupViews must have run first.
   */
  public void setDisplayMode(int mode) {
    if (mode == MODE_ADV) {
      this.ll_clear_history_container.setVisibility(GONE);
      this.ll_adv_container.setVisibility(VISIBLE);
    } else if (mode == MODE_CLEAR) {
      this.ll_clear_history_container.setVisibility(VISIBLE);
      this.ll_adv_container.setVisibility(VISIBLE);
    }
  }

}
