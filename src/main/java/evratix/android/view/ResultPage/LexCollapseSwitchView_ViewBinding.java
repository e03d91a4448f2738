/*
 * Connects a LexCollapseSwitchView to its two layout containers. Each container is found by id and
 * cast into the target's iv_fold or iv_unflod field. It also gets a debounced click listener that
 * passes the clicked view to onCollapse or onExpand. The same views are kept here so that unbind
 * can remove those listeners; unbind nulls everything and throws if called twice.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexCollapseSwitchView_ViewBinding implements Unbinder {
  private LexCollapseSwitchView target;

  private View collapseView;

  private View expandView;

  @UiThread
  public LexCollapseSwitchView_ViewBinding(LexCollapseSwitchView target) {
    this(target, target);
  }

  @UiThread
  public LexCollapseSwitchView_ViewBinding(final LexCollapseSwitchView target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the collapse container is missing from source; one lookup serves both
    // the field and the click handler, and the same pattern repeats for expand.
    view = Utils.findRequiredView(source, R.id.ll_lex_switch_collapse, "field 'iv_fold' and method 'onCollapse'");
    target.iv_fold = Utils.castView(view, R.id.ll_lex_switch_collapse, "field 'iv_fold'", LinearLayout.class);
    collapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollapse(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_lex_switch_expand, "field 'iv_unflod' and method 'onExpand'");
    target.iv_unflod = Utils.castView(view, R.id.ll_lex_switch_expand, "field 'iv_unflod'", LinearLayout.class);
    expandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpand(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LexCollapseSwitchView target = this.target;
    // A null target means unbind already ran, so a repeat call fails with IllegalStateException
    // instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_fold = null;
    target.iv_unflod = null;

    collapseView.setOnClickListener(null);
    collapseView = null;
    expandView.setOnClickListener(null);
    expandView = null;
  }
}
