/*
 * Binds LexASFooterView's clear-history TextView and its click handling, and undoes both in
 * unbind. The constructor finds the required view inside the source view, stores it in the
 * target's field and attaches a debouncing listener that forwards to the target's onClearHistory.
 * unbind may run only once: the first call nulls target, so a second call throws.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexASFooterView_ViewBinding implements Unbinder {
    private LexASFooterView target;

    private View clearView;

    @UiThread
    public LexASFooterView_ViewBinding(LexASFooterView target) {
        // When the target is itself the root view, it is also the view searched for the child.
        this(target, target);
    }

    @UiThread
    public LexASFooterView_ViewBinding(final LexASFooterView target, View source) {
        this.target = target;

        View view;
        // Throws if the source view has no child with this id; the message names both the field
        // and the method that depend on it.
        view = Utils.findRequiredView(source, R.id.tv_query_clearhistory, "field 'tv_contents' and method 'onClearHistory'");
        target.tv_contents = Utils.castView(view, R.id.tv_query_clearhistory, "field 'tv_contents'", TextView.class);
        // Kept here so unbind can still reach the view and detach its listener after the target's
        // field has been cleared.
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearHistory(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LexASFooterView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tv_contents = null;

        clearView.setOnClickListener(null);
        clearView = null;
    }
}
