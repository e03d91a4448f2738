/*
 * Attaches a debounced click listener to the no-network container of a LexNetSwitchView, and the
 * listener calls the target's onCollapse handler. The container is kept so that unbind can detach
 * the listener. No fields of the target are written.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexNetSwitchView_ViewBinding implements Unbinder {
  private LexNetSwitchView target;

  private View noNetView;

  @UiThread
  public LexNetSwitchView_ViewBinding(LexNetSwitchView target) {
    this(target, target);
  }

  @UiThread
  public LexNetSwitchView_ViewBinding(final LexNetSwitchView target, View source) {
    this.target = target;

    View view;
    // Throws if the container id is absent from source; the quoted text only appears in that
    // error.
    view = Utils.findRequiredView(source, R.id.ll_lex_nonet, "method 'onCollapse'");
    noNetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollapse(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind is one-shot: the first call clears target and the listener, and a later call throws
    // because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    noNetView.setOnClickListener(null);
    noNetView = null;
  }
}
