/*
 * Connects a SenteceItemViewHolder to its image and its two text views with ButterKnife. No
 * listeners are set, so unbind only clears the three fields.
 */
package evratix.android.adapter.ResultPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OxfordSentenceAdapter$SenteceItemViewHolder_ViewBinding implements Unbinder {
    private OxfordSentenceAdapter.SenteceItemViewHolder target;

    @UiThread
    public OxfordSentenceAdapter$SenteceItemViewHolder_ViewBinding(OxfordSentenceAdapter.SenteceItemViewHolder target, View source) {
        this.target = target;

        // Each lookup is required and typed, so a missing id or a view of another class fails
        // while the holder is being built.
        target.iv_sentence = Utils.findRequiredViewAsType(source, R.id.iv_oxford_sent, "field 'iv_sentence'", ImageView.class);
        target.tv_oxford_en = Utils.findRequiredViewAsType(source, R.id.oxford_sent_en, "field 'tv_oxford_en'", TextView.class);
        target.tv_oxford_cn = Utils.findRequiredViewAsType(source, R.id.oxford_sent_cn, "field 'tv_oxford_cn'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OxfordSentenceAdapter.SenteceItemViewHolder target = this.target;
        // A repeated unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_sentence = null;
        target.tv_oxford_en = null;
        target.tv_oxford_cn = null;
    }
}
