/*
 * Assigns SearchFragment's two container fields from the inflated view and clears them again on
 * unbind.
 */
package evratix.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import evratix.android.activity.R;

import butterknife.Unbinder;

public class SearchFragment_ViewBinding implements Unbinder {
    private SearchFragment searchFragment;

    @UiThread
    public SearchFragment_ViewBinding(SearchFragment searchFragment, View view) {
        this.searchFragment = searchFragment;
        // Throws if the id is missing or its view is not a LinearLayout; the quoted field name
        // appears in that error.
        searchFragment.ll_header_container = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_header_container, "field 'll_header_container'", LinearLayout.class);
        searchFragment.ll_search_container = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_search_container, "field 'll_search_container'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchFragment searchFragment = this.searchFragment;
        // A second unbind throws, so each binding can be released only once.
        if (searchFragment == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The fragment reference is dropped before the fields are nulled, which is what makes any
        // later call fail the check above.
        this.searchFragment = null;
        searchFragment.ll_header_container = null;
        searchFragment.ll_search_container = null;
    }
}
