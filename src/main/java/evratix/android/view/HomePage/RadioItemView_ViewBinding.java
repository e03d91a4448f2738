/*
 * ButterKnife binding that fills the title and category fields of a RadioItemView by id lookup and
 * nulls them on unbind.
 */
package evratix.android.view.HomePage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RadioItemView_ViewBinding implements Unbinder {
  private RadioItemView target;

  @UiThread
  public RadioItemView_ViewBinding(RadioItemView target) {
    // The view is its own source, so the ids are searched in its own subtree.
    this(target, target);
  }

  @UiThread
  public RadioItemView_ViewBinding(RadioItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_home_radio_title, "field 'tv_title'", TextView.class);
    target.tv_category = Utils.findRequiredViewAsType(source, R.id.tv_home_radio_category, "field 'tv_category'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioItemView target = this.target;
    // unbind works once; a second call throws because the target reference has already been
    // dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_category = null;
  }
}
