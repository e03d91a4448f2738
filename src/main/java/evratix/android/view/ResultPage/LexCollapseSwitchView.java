/*
 * Shows a collapse/expand control on the lexicon result page. setupViews inflates the layout into
 * this view and binds it. Each tapped button logs an analytics event and then notifies the
 * optional ScrollCallback through onCollapse or onExpand.
 */
package evratix.android.view.ResultPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import evratix.android.activity.R;
import evratix.android.query.callback.ScrollCallback;
import evratix.android.utility.Analytics;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class LexCollapseSwitchView extends BaseLinearView {
    private ScrollCallback listener;

    public LexCollapseSwitchView(Context context) {
        super(context);
    }

    /**
     * With the one-argument constructor, listener stays null and taps only record analytics.
     */
    public LexCollapseSwitchView(Context context, ScrollCallback listener){
        super(context);
        this.listener = listener;
    }

    @Override
    public void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lex_switch_collapse, this);
        // inflate returns this view because a parent was given, so binding it attaches the
        // @OnClick handlers below and fills iv_fold and iv_unflod.
        ButterKnife.bind(rootView);
    }

    @OnClick({R.id.ll_lex_switch_collapse})
    void onCollapse(View view) {
        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code17, null);
        if(listener != null) {
            listener.onCollapse();
        }
    }

    @OnClick({R.id.ll_lex_switch_expand})
    void onExpand(View view) {
        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code16, null);
        if(listener != null) {
            listener.onExpand();
        }
    }

    @BindView(R.id.ll_lex_switch_collapse)
    LinearLayout iv_fold;

    @BindView(R.id.ll_lex_switch_expand)
    LinearLayout iv_unflod;
}
