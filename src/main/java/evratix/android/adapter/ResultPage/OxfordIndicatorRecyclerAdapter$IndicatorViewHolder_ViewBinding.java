/*
 * Connects an IndicatorViewHolder to its views with ButterKnife. It fills iv_item_indicator and
 * tv_Item_Name and sends debounced taps on the name to the holder's onClick. unbind clears the
 * fields and the listener, and it throws if called again.
 */
package evratix.android.adapter.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OxfordIndicatorRecyclerAdapter$IndicatorViewHolder_ViewBinding implements Unbinder {
    private OxfordIndicatorRecyclerAdapter.IndicatorViewHolder target;

    
    /**
     * This is the name view, kept so unbind can remove its click listener.
     */
    private View view2131297463;

    @UiThread
    public OxfordIndicatorRecyclerAdapter$IndicatorViewHolder_ViewBinding(final OxfordIndicatorRecyclerAdapter.IndicatorViewHolder target, View source) {
        this.target = target;

        View view;
        target.iv_item_indicator = Utils.findRequiredViewAsType(source, R.id.iv_item_indicator, "field 'iv_item_indicator'", ImageView.class);
        // This view is required: if the layout lacks tv_item_name, the lookup fails with the field
        // and method named in the message.
        view = Utils.findRequiredView(source, R.id.tv_item_name, "field 'tv_Item_Name' and method 'onClick'");
        target.tv_Item_Name = Utils.castView(view, R.id.tv_item_name, "field 'tv_Item_Name'", TextView.class);
        view2131297463 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OxfordIndicatorRecyclerAdapter.IndicatorViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is set to null first, so a second unbind fails at the check above.
        this.target = null;

        target.iv_item_indicator = null;
        target.tv_Item_Name = null;

        view2131297463.setOnClickListener(null);
        view2131297463 = null;
    }
}
