/*
 * Fills OxfordIDMItemView's three package-private view fields by id, checks each view's type, and
 * nulls them again on unbind. No listeners are registered, so unbind only has to clear fields.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OxfordIDMItemView_ViewBinding implements Unbinder {
  private OxfordIDMItemView target;

  @UiThread
  public OxfordIDMItemView_ViewBinding(OxfordIDMItemView target) {
    this(target, target);
  }

  @UiThread
  public OxfordIDMItemView_ViewBinding(OxfordIDMItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted text names the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.oxford_idm_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.oxford_idm_content, "field 'tv_content'", TextView.class);
    target.rv_sentenceList = Utils.findRequiredViewAsType(source, R.id.rv_idm_sentence, "field 'rv_sentenceList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken before this.target is nulled, so the target's fields can still be
    // cleared below.
    OxfordIDMItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.rv_sentenceList = null;
  }
}
