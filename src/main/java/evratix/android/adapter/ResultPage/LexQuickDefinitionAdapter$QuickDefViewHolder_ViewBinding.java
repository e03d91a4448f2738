/*
 * Connects a QuickDefViewHolder to its views with ButterKnife. It fills tv_property, tv_contents
 * and rl_container, and it forwards taps and long presses on the contents text to the holder's
 * onClick and onLongClick. unbind detaches both listeners, clears the fields and may run only
 * once.
 */
package evratix.android.adapter.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LexQuickDefinitionAdapter$QuickDefViewHolder_ViewBinding implements Unbinder {
    private LexQuickDefinitionAdapter.QuickDefViewHolder target;

    
    /**
     * This is the contents view, kept so unbind can remove its click and long-click listeners.
     */
    private View view2131297539;

    @UiThread
    public LexQuickDefinitionAdapter$QuickDefViewHolder_ViewBinding(final LexQuickDefinitionAdapter.QuickDefViewHolder target, View source) {
        this.target = target;

        View view;
        target.tv_property = Utils.findRequiredViewAsType(source, R.id.tv_quickdef_prop, "field 'tv_property'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_quickdef_contents, "field 'tv_contents', method 'onClick', and method 'onLongClick'");
        target.tv_contents = Utils.castView(view, R.id.tv_quickdef_contents, "field 'tv_contents'", TextView.class);
        view2131297539 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        // The long press is not debounced, and the holder's return value decides whether Android
        // treats the press as handled.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick();
            }
        });
        target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LexQuickDefinitionAdapter.QuickDefViewHolder target = this.target;
        // Calling unbind twice throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_property = null;
        target.tv_contents = null;
        target.rl_container = null;

        // Both listeners are cleared so the view stops calling into the released holder.
        view2131297539.setOnClickListener(null);
        view2131297539.setOnLongClickListener(null);
        view2131297539 = null;
    }
}
