/*
 * Wires a LexBasicView to its layout. The constructor looks up each required child view by id and
 * stores it in the target's fields. It also attaches debounced click listeners that forward taps
 * to the target's onOxfordSecondary, onFeedback and onShare methods. The three clickable views are
 * also kept in this object's own fields so that unbind can detach their listeners later. unbind
 * nulls the target's fields and releases those views; a second call throws.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexBasicView_ViewBinding implements Unbinder {
  private LexBasicView target;

  /**
   * Kept only so that unbind can clear the click listener; the same view also lands in the
   * target's ll_link_oxford field.
   */
  private View oxfordLinkView;

  private View feedbackView;

  private View shareView;

  @UiThread
  public LexBasicView_ViewBinding(LexBasicView target) {
    // Uses the target itself as the root to search, which fits when the target already holds its
    // inflated layout.
    this(target, target);
  }

  @UiThread
  public LexBasicView_ViewBinding(final LexBasicView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted text only names the field in that error message.
    target.iv_pron_UK = Utils.findRequiredViewAsType(source, R.id.btn_pron_UK, "field 'iv_pron_UK'", ImageView.class);
    target.iv_pron_US = Utils.findRequiredViewAsType(source, R.id.btn_pron_US, "field 'iv_pron_US'", ImageView.class);
    target.iv_addtowordlist = Utils.findRequiredViewAsType(source, R.id.btn_addtowordlist, "field 'iv_addtowordlist'", ImageView.class);
    target.ll_pron_container = Utils.findRequiredViewAsType(source, R.id.ll_pron, "field 'll_pron_container'", LinearLayout.class);
    target.tv_pron_UK = Utils.findRequiredViewAsType(source, R.id.tv_pron_UK, "field 'tv_pron_UK'", TextView.class);
    target.tv_pron_US = Utils.findRequiredViewAsType(source, R.id.tv_pron_US, "field 'tv_pron_US'", TextView.class);
    target.ll_usernote = Utils.findRequiredViewAsType(source, R.id.ll_usernote, "field 'll_usernote'", LinearLayout.class);
    target.tv_usernote = Utils.findRequiredViewAsType(source, R.id.tv_usernote, "field 'tv_usernote'", TextView.class);
    target.ll_inflection = Utils.findRequiredViewAsType(source, R.id.ll_inflection, "field 'll_inflection'", LinearLayout.class);
    target.tv_headword = Utils.findRequiredViewAsType(source, R.id.tv_word_head, "field 'tv_headword'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_lex_quickdef, "field 'recyclerView'", RecyclerView.class);
    target.ll_link_embedding = Utils.findRequiredViewAsType(source, R.id.ll_lexlink_embedding, "field 'll_link_embedding'", LinearLayout.class);
    // The Oxford container is both a field and a click target, so it is looked up once as a plain
    // View, then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.ll_lexlink_oxford, "field 'll_link_oxford' and method 'onOxfordSecondary'");
    target.ll_link_oxford = Utils.castView(view, R.id.ll_lexlink_oxford, "field 'll_link_oxford'", LinearLayout.class);
    oxfordLinkView = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a double
    // tap reaches onOxfordSecondary once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOxfordSecondary();
      }
    });
    target.v_dotline_oxford = Utils.findRequiredView(source, R.id.v_dotline_oxford, "field 'v_dotline_oxford'");
    target.v_dotline_wordembedding = Utils.findRequiredView(source, R.id.v_dotline_wordembeding, "field 'v_dotline_wordembedding'");
    // The feedback and share icons bind only to methods, so no target field is set and only this
    // object keeps a reference for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_trans_feeds, "method 'onFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_trans_share, "method 'onShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LexBasicView target = this.target;
    // A null target marks the bindings as already cleared, so a second call fails fast instead of
    // touching views that are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_pron_UK = null;
    target.iv_pron_US = null;
    target.iv_addtowordlist = null;
    target.ll_pron_container = null;
    target.tv_pron_UK = null;
    target.tv_pron_US = null;
    target.ll_usernote = null;
    target.tv_usernote = null;
    target.ll_inflection = null;
    target.tv_headword = null;
    target.recyclerView = null;
    target.ll_link_embedding = null;
    target.ll_link_oxford = null;
    target.v_dotline_oxford = null;
    target.v_dotline_wordembedding = null;

    // The anonymous listeners hold the target, so detaching them stops later clicks from reaching
    // a view whose fields are now null.
    oxfordLinkView.setOnClickListener(null);
    oxfordLinkView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
