/*
 * Small hint view with a paste button. setupViews inflates its layout into the view itself, sets
 * page-default top and left margins, and binds tv_paste. A tap calls onPaste on the PasteListener
 * given to the two-argument constructor; with the one-argument constructor the listener stays null
 * and taps do nothing.
 */
package evratix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class TranslateTasteHintView extends BaseLinearView {

    @BindView(R.id.tv_paste)
    TextView tv_paste;

    private PasteListener listener;

    public TranslateTasteHintView(Context context, PasteListener listener) {
        super(context);
        this.listener = listener;
    }

    public TranslateTasteHintView(Context context) {
        super(context);
    }

    @Override
    public void setupViews(Context context) {
        LinearLayout wrapperView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_translate_paste_hint, this);
        // RelativeLayout params, so the margins take effect when the view sits in a RelativeLayout
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) context.getResources().getDimension(evratix.android.utility.R.dimen.page_margin_default);
        params.leftMargin = (int) context.getResources().getDimension(evratix.android.utility.R.dimen.page_margin_default);
        wrapperView.setLayoutParams(params);
        // wrapperView is this view itself, because inflate attached the layout to it as root.
        ButterKnife.bind(wrapperView);
    }

    @OnClick(R.id.tv_paste)
    public void onClickPaste() {
        if (listener != null)
            listener.onPaste();
    }

    public interface PasteListener {
        void onPaste();
    }

}
