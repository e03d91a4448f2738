/*
 * Binds LEXOxfordActivity's annotated views and its back-icon click for ButterKnife. The
 * constructor looks up each required view by ID under the source view and assigns it to the
 * matching field, then wires the back icon to onFinish through a debouncing listener. unbind
 * clears those fields and the listener, and a second call throws IllegalStateException.
 */
package evratix.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.view.AutoHeightViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LEXOxfordActivity_ViewBinding implements Unbinder {
  private LEXOxfordActivity target;

  private View backView;

  @UiThread
  public LEXOxfordActivity_ViewBinding(LEXOxfordActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LEXOxfordActivity_ViewBinding(final LEXOxfordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name when a view is missing or of the
    // wrong type.
    target.avp_content_container = Utils.findRequiredViewAsType(source, R.id.avp_oxford_container, "field 'avp_content_container'", AutoHeightViewPager.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_lex_sencond_header_title, "field 'tv_title'", TextView.class);
    target.rv_indicator = Utils.findRequiredViewAsType(source, R.id.rv_oxford_indicator, "field 'rv_indicator'", RecyclerView.class);
    target.ll_indicator = Utils.findRequiredViewAsType(source, R.id.ll_indicator, "field 'll_indicator'", LinearLayout.class);
    target.ll_pb = Utils.findRequiredViewAsType(source, R.id.ll_pb, "field 'll_pb'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_lex_second_header_back, "method 'onFinish'");
    // Kept so unbind can detach the click listener.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinish();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LEXOxfordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avp_content_container = null;
    target.tv_title = null;
    target.rv_indicator = null;
    target.ll_indicator = null;
    target.ll_pb = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
