/*
 * Binds the secondary activity's content container, header title and back control to the activity
 * once its layout is set. The constructor looks up each view by id, stores it on the target's
 * fields, and attaches a debouncing click listener that forwards back taps to onFinish. unbind
 * reverses all of this and may run only once.
 */
package evratix.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LEXSecondaryActivity_ViewBinding implements Unbinder {
  private LEXSecondaryActivity target;

  private View backView;

  @UiThread
  public LEXSecondaryActivity_ViewBinding(LEXSecondaryActivity target) {
    // With no explicit root, lookups search the whole window's decor view, so the content view
    // must already be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LEXSecondaryActivity_ViewBinding(final LEXSecondaryActivity target, View source) {
    this.target = target;

    View view;
    target.ll_Contents = Utils.findRequiredViewAsType(source, R.id.ll_secondary_contents, "field 'll_Contents'", RelativeLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_lex_sencond_header_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_lex_second_header_back, "method 'onFinish'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinish();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LEXSecondaryActivity target = this.target;
    // Nulling target first makes a second unbind throw here rather than fail later on the
    // already-cleared backView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_Contents = null;
    target.tv_title = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
