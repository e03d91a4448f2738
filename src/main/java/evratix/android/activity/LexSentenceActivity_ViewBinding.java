/*
 * Connects the sentence activity's fields to its layout: the sentence list, the header, the
 * progress container, and the filter panel with its open, shade, reset and OK controls. The
 * constructor finds each required view by id and casts it where the field needs a subtype. It also
 * installs debouncing listeners that forward clicks to the activity's handlers. unbind clears the
 * fields and listeners and may be called only once. The private View fields exist so unbind can
 * detach exactly the listeners the constructor set.
 */
package evratix.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexSentenceActivity_ViewBinding implements Unbinder {
  private LexSentenceActivity target;

  /**
   * Each listener-holding view is kept here because unbind needs the view itself, and the back
   * control has no field on the activity at all.
   */
  private View resetView;

  private View okView;

  private View menuOpenContainerView;

  private View menuOpenView;

  private View filterShaderView;

  private View backView;

  @UiThread
  public LexSentenceActivity_ViewBinding(LexSentenceActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LexSentenceActivity_ViewBinding(final LexSentenceActivity target, View source) {
    this.target = target;

    View view;
    target.sentenceContainer = Utils.findRequiredViewAsType(source, R.id.ll_sentence_container, "field 'sentenceContainer'", LinearLayout.class);
    // The header is looked up by the same title id that the secondary activity's binding uses for
    // its header.
    target.tv_header = Utils.findRequiredViewAsType(source, R.id.tv_lex_sencond_header_title, "field 'tv_header'", TextView.class);
    target.ll_pb_container = Utils.findRequiredViewAsType(source, R.id.ll_pb_container, "field 'll_pb_container'", LinearLayout.class);
    // findRequiredView throws if the id is absent, and castView throws if the view is not an
    // ImageButton, so a mismatched layout fails at bind time rather than at first use.
    view = Utils.findRequiredView(source, R.id.filter_menu_open, "field 'filter_menuopen' and method 'addDataAndFresh'");
    target.filter_menuopen = Utils.castView(view, R.id.filter_menu_open, "field 'filter_menuopen'", ImageButton.class);
    menuOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDataAndFresh();
      }
    });
    // The container and the button inside it both call addDataAndFresh, so a tap on either one
    // reaches the same handler.
    view = Utils.findRequiredView(source, R.id.filter_menu_open_container, "field 'filter_menu_open_container' and method 'addDataAndFresh'");
    target.filter_menu_open_container = Utils.castView(view, R.id.filter_menu_open_container, "field 'filter_menu_open_container'", LinearLayout.class);
    menuOpenContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDataAndFresh();
      }
    });
    // filter_shader is stored as a plain View, so no cast step is needed here.
    view = Utils.findRequiredView(source, R.id.filter_shader, "field 'filter_shader' and method 'onFilterShaderClick'");
    target.filter_shader = view;
    filterShaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterShaderClick();
      }
    });
    target.ll_filter_outcontainer = Utils.findRequiredViewAsType(source, R.id.ll_filter_outcontainer, "field 'll_filter_outcontainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_btn_reset, "field 'tv_btn_reset' and method 'itemStateReset'");
    target.tv_btn_reset = Utils.castView(view, R.id.tv_btn_reset, "field 'tv_btn_reset'", TextView.class);
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.itemStateReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_ok, "field 'tv_btn_ok' and method 'itemStateOK'");
    target.tv_btn_ok = Utils.castView(view, R.id.tv_btn_ok, "field 'tv_btn_ok'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.itemStateOK();
      }
    });
    target.ll_filter_container = Utils.findRequiredViewAsType(source, R.id.ll_filter_container, "field 'll_filter_container'", LinearLayout.class);
    // The back control binds only a method, so its view is held solely in backView for later
    // unbinding.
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
    LexSentenceActivity target = this.target;
    // A second call finds target already null and throws, because the listener views below would
    // also be null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sentenceContainer = null;
    target.tv_header = null;
    target.ll_pb_container = null;
    target.filter_menuopen = null;
    target.filter_menu_open_container = null;
    target.filter_shader = null;
    target.ll_filter_outcontainer = null;
    target.tv_btn_reset = null;
    target.tv_btn_ok = null;
    target.ll_filter_container = null;

    // Removing each listener drops the anonymous classes' references to the activity along with
    // the views.
    menuOpenView.setOnClickListener(null);
    menuOpenView = null;
    menuOpenContainerView.setOnClickListener(null);
    menuOpenContainerView = null;
    filterShaderView.setOnClickListener(null);
    filterShaderView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    okView.setOnClickListener(null);
    okView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
