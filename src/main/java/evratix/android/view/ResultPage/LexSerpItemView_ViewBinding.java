/*
 * Fills the WebView field of a LexSerpItemView from its layout by id and clears it on unbind;
 * there are no click listeners to manage.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LexSerpItemView_ViewBinding implements Unbinder {
  private LexSerpItemView target;

  @UiThread
  public LexSerpItemView_ViewBinding(LexSerpItemView target) {
    this(target, target);
  }

  @UiThread
  public LexSerpItemView_ViewBinding(LexSerpItemView target, View source) {
    this.target = target;

    target.wb_serpIframe = Utils.findRequiredViewAsType(source, R.id.wb_serp_iframe, "field 'wb_serpIframe'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LexSerpItemView target = this.target;
    // Throws on a second unbind because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wb_serpIframe = null;
  }
}
