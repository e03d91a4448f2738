/*
 * ButterKnife binding that fills the three public text-view fields of a FeedsNoPicItemView by id
 * lookup and clears them on unbind.
 */
package evratix.android.view.HomePage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FeedsNoPicItemView_ViewBinding implements Unbinder {
  private FeedsNoPicItemView target;

  @UiThread
  public FeedsNoPicItemView_ViewBinding(FeedsNoPicItemView target) {
    // The view serves as its own source, so the ids are searched in its own subtree.
    this(target, target);
  }

  @UiThread
  public FeedsNoPicItemView_ViewBinding(FeedsNoPicItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_xtfeeds_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_xtfeeds_description, "field 'tv_description'", TextView.class);
    target.tv_publisher = Utils.findRequiredViewAsType(source, R.id.tv_xtfeeds_publisher, "field 'tv_publisher'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedsNoPicItemView target = this.target;
    // unbind works once; calling it again throws because the target reference is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_description = null;
    target.tv_publisher = null;
  }
}
