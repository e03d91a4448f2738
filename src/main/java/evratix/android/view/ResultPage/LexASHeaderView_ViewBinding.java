/*
 * Looks up LexASHeaderView's text view in the given source view and assigns it to the target's
 * field, then clears that field again in unbind. A second unbind throws, because the first one
 * sets target to null.
 */
package evratix.android.view.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LexASHeaderView_ViewBinding implements Unbinder {
    private LexASHeaderView target;

    @UiThread
    public LexASHeaderView_ViewBinding(LexASHeaderView target) {
        this(target, target);
    }

    @UiThread
    public LexASHeaderView_ViewBinding(LexASHeaderView target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view found is not a TextView.
        target.tv_contents = Utils.findRequiredViewAsType(source, R.id.tv_clipboard_content, "field 'tv_contents'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LexASHeaderView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tv_contents = null;
    }
}
