/*
 * Connects SearchHeaderView's fields and handler methods to views in its layout. The constructor
 * finds each required view by id under source, stores it in the target's fields, and installs
 * click, editor-action and after-text-change listeners that call straight into the target's
 * methods. unbind undoes every step: it nulls the target's fields and detaches each listener. It
 * may run once; a second call throws IllegalStateException.
 */
package evratix.android.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchHeaderView_ViewBinding implements Unbinder {
  private SearchHeaderView target;

  /**
   * Views are kept so unbind can detach listeners even after the target's own fields are nulled.
   */
  private View viewSearchBox;

  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher viewSearchBoxTextWatcher;

  private View viewClear;

  private View viewClose;

  @UiThread
  public SearchHeaderView_ViewBinding(SearchHeaderView target) {
    // With no separate source, the views are looked up inside the target view itself.
    this(target, target);
  }

  @UiThread
  public SearchHeaderView_ViewBinding(final SearchHeaderView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing. The message names
    // every field and method that depends on this view.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'et_searchbox', method 'onClick', method 'onSearch', and method 'onTextChanged'");
    target.et_searchbox = Utils.castView(view, R.id.et_search, "field 'et_searchbox'", EditText.class);
    viewSearchBox = view;
    // The debouncing listener drops a click that comes while an earlier click is still being
    // handled, so rapid taps don't run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onSearch(textView, actionId, event);
      }
    });
    viewSearchBoxTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      // Only afterTextChanged forwards to the target, which matches the AFTER_TEXT_CHANGED
      // callback declared on onTextChanged.
      @Override
      public void afterTextChanged(Editable editable) {
        target.onTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(viewSearchBoxTextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_sText_clear, "field 'iv_clear' and method 'onClear'");
    target.iv_clear = Utils.castView(view, R.id.iv_sText_clear, "field 'iv_clear'", ImageView.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClear();
      }
    });
    // The close control has no field, only a click handler, so it is cast to nothing.
    view = Utils.findRequiredView(source, R.id.tv_search_close, "method 'onClickListener'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHeaderView target = this.target;
    // A null target means unbind already ran, so repeated unbinding is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_searchbox = null;
    target.iv_clear = null;

    viewSearchBox.setOnClickListener(null);
    ((TextView) viewSearchBox).setOnEditorActionListener(null);
    ((TextView) viewSearchBox).removeTextChangedListener(viewSearchBoxTextWatcher);
    viewSearchBoxTextWatcher = null;
    viewSearchBox = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
