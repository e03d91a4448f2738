/*
 * Binds TranslateHistoryFooterView's clear-history text and its two containers, and routes clicks
 * on the text to onClearHistory. unbind nulls those fields and removes the listener. The text is
 * both a field and a click target, so it is looked up once and then cast separately.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TranslateHistoryFooterView_ViewBinding implements Unbinder {
  private TranslateHistoryFooterView target;

  /**
   * Kept so unbind can remove the click listener after the target's fields are nulled.
   */
  private View clearHistoryView;

  @UiThread
  public TranslateHistoryFooterView_ViewBinding(TranslateHistoryFooterView target) {
    this(target, target);
  }

  @UiThread
  public TranslateHistoryFooterView_ViewBinding(final TranslateHistoryFooterView target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the error for a missing view points
    // to both users.
    view = Utils.findRequiredView(source, R.id.tv_query_clearhistory, "field 'tv_contents' and method 'onClearHistory'");
    // castView throws if the found view is not a TextView.
    target.tv_contents = Utils.castView(view, R.id.tv_query_clearhistory, "field 'tv_contents'", TextView.class);
    clearHistoryView = view;
    // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession before
    // calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearHistory(v);
      }
    });
    target.ll_clear_history_container = Utils.findRequiredViewAsType(source, R.id.ll_clear_history_container, "field 'll_clear_history_container'", LinearLayout.class);
    target.ll_adv_container = Utils.findRequiredViewAsType(source, R.id.ll_adv_container, "field 'll_adv_container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TranslateHistoryFooterView target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_contents = null;
    target.ll_clear_history_container = null;
    target.ll_adv_container = null;

    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
  }
}
