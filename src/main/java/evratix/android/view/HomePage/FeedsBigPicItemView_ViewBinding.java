/*
 * ButterKnife binding that fills the three public child-view fields of a FeedsBigPicItemView by id
 * lookup and sets them back to null on unbind.
 */
package evratix.android.view.HomePage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FeedsBigPicItemView_ViewBinding implements Unbinder {
  private FeedsBigPicItemView target;

  @UiThread
  public FeedsBigPicItemView_ViewBinding(FeedsBigPicItemView target) {
    // The view is its own source, so the lookups search its own subtree.
    this(target, target);
  }

  @UiThread
  public FeedsBigPicItemView_ViewBinding(FeedsBigPicItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_xtfeeds_title, "field 'tv_title'", TextView.class);
    target.tv_publisher = Utils.findRequiredViewAsType(source, R.id.tv_xtfeeds_publisher, "field 'tv_publisher'", TextView.class);
    target.iv_mainImage = Utils.findRequiredViewAsType(source, R.id.iv_xtfeeds_mainImage, "field 'iv_mainImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedsBigPicItemView target = this.target;
    // unbind works once; a second call throws because the target has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_publisher = null;
    target.iv_mainImage = null;
  }
}
