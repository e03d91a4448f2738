/*
 * Shows a no-network prompt on the result page. setupViews inflates the prompt into this view and
 * binds its click handler. Tapping it logs an analytics event and asks the optional ScrollCallback
 * to load the content online.
 */
package evratix.android.view.ResultPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import evratix.android.activity.R;
import evratix.android.query.callback.ScrollCallback;
import evratix.android.utility.Analytics;
import evratix.android.view.BaseLinearView;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class LexNetSwitchView extends BaseLinearView {
    private ScrollCallback listener;

    public LexNetSwitchView(Context context) {
        super(context);
    }

    public LexNetSwitchView(Context context, ScrollCallback listener){
        super(context);
        this.listener = listener;
    }

    @Override
    public void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as parent makes rootView this view, so the bind below finds the
        // tappable container.
        View rootView = inflater.inflate(R.layout.lex_switch_nonet, this);
        ButterKnife.bind(rootView);
    }

    /**
     * Passes the tapped view to onLoadOnline; without a listener, only the analytics event is
     * recorded.
     */
    @OnClick({R.id.ll_lex_nonet})
    void onCollapse(View view) {
        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code8, null);
        if (this.listener != null) {
            listener.onLoadOnline(view);
        }
    }
}
