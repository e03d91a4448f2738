/*
 * Connects the click on the show-all row to LexShowAllSwitchView.onShowAll, and detaches it again
 * on unbind. The one-argument constructor searches for the row inside the target itself.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexShowAllSwitchView_ViewBinding implements Unbinder {
  private LexShowAllSwitchView target;

  /**
   * Kept so unbind can still remove the click listener once target has been cleared.
   */
  private View showAllView;

  @UiThread
  public LexShowAllSwitchView_ViewBinding(LexShowAllSwitchView target) {
    this(target, target);
  }

  @UiThread
  public LexShowAllSwitchView_ViewBinding(final LexShowAllSwitchView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the method in that
    // error.
    view = Utils.findRequiredView(source, R.id.ll_lex_showall, "method 'onShowAll'");
    showAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowAll(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled on the first call, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    showAllView.setOnClickListener(null);
    showAllView = null;
  }
}
