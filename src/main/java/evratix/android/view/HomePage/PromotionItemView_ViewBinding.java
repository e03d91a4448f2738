/*
 * ButterKnife binding that fills the promotion text-view field of a PromotionItemView by id and
 * clears it on unbind.
 */
package evratix.android.view.HomePage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PromotionItemView_ViewBinding implements Unbinder {
  private PromotionItemView target;

  @UiThread
  public PromotionItemView_ViewBinding(PromotionItemView target) {
    // The view is its own source for the lookup.
    this(target, target);
  }

  @UiThread
  public PromotionItemView_ViewBinding(PromotionItemView target, View source) {
    this.target = target;

    // Throws if the id is missing or is not a TextView.
    target.tv_promotion = Utils.findRequiredViewAsType(source, R.id.tv_home_promotion, "field 'tv_promotion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionItemView target = this.target;
    // unbind works once; a second call throws because the target is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_promotion = null;
  }
}
