/*
 * Connects TranslateTasteHintView's tv_paste field and onClickPaste handler to the paste view in
 * its layout. The constructor finds the required view, stores it in the target and installs a
 * debouncing click listener that calls onClickPaste. unbind nulls the field and removes the
 * listener; it may run once, and a second call throws IllegalStateException.
 */
package evratix.android.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TranslateTasteHintView_ViewBinding implements Unbinder {
  private TranslateTasteHintView target;

  /**
   * Kept so unbind can detach the click listener after the target's field is nulled.
   */
  private View viewPaste;

  @UiThread
  public TranslateTasteHintView_ViewBinding(TranslateTasteHintView target) {
    this(target, target);
  }

  @UiThread
  public TranslateTasteHintView_ViewBinding(final TranslateTasteHintView target, View source) {
    this.target = target;

    View view;
    // Fails with this description if the layout has no tv_paste view.
    view = Utils.findRequiredView(source, R.id.tv_paste, "field 'tv_paste' and method 'onClickPaste'");
    target.tv_paste = Utils.castView(view, R.id.tv_paste, "field 'tv_paste'", TextView.class);
    viewPaste = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPaste();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TranslateTasteHintView target = this.target;
    // A null target means unbind already ran, so repeated unbinding is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_paste = null;

    viewPaste.setOnClickListener(null);
    viewPaste = null;
  }
}
