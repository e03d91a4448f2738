/*
 * Connects a NoResultViewHolder to its item views with ButterKnife. It fills tv_word and tv_def,
 * and it sends clicks on the word text and on the container to the holder's onSearch. unbind
 * reverses this and can run only once.
 */
package evratix.android.adapter.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexNoResultAdapter$NoResultViewHolder_ViewBinding implements Unbinder {
    private LexNoResultAdapter.NoResultViewHolder target;

    
    /**
     * These views are kept only so unbind can detach the click listeners set on them.
     */
    private View view2131297503;
    private View view2131296787;

    @UiThread
    public LexNoResultAdapter$NoResultViewHolder_ViewBinding(final LexNoResultAdapter.NoResultViewHolder target, View source) {
        this.target = target;

        View view;
        // The word view is both stored in a field and wired to onSearch. If the layout lacks this
        // id, the lookup fails with the quoted description in its message.
        view = Utils.findRequiredView(source, R.id.tv_noresult_word, "field 'tv_word' and method 'onSearch'");
        target.tv_word = Utils.castView(view, R.id.tv_noresult_word, "field 'tv_word'", TextView.class);
        view2131297503 = view;
        // The debouncing listener ignores a repeat click that arrives before it re-enables, so
        // rapid taps reach onSearch once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch(p0);
            }
        });
        target.tv_def = Utils.findRequiredViewAsType(source, R.id.tv_noresult_def, "field 'tv_def'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_noresult_container, "method 'onSearch'");
        view2131296787 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LexNoResultAdapter.NoResultViewHolder target = this.target;
        // A second unbind throws instead of clearing the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_word = null;
        target.tv_def = null;

        // Both listeners are removed so the views no longer call into the released holder.
        view2131297503.setOnClickListener(null);
        view2131297503 = null;
        view2131296787.setOnClickListener(null);
        view2131296787 = null;
    }
}
