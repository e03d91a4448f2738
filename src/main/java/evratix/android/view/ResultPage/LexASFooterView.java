/*
 * A footer row for the query result list that forwards taps on its clear-history text to a
 * ResultCallback. setupViews inflates the footer layout into this view and binds it through
 * ButterKnife, whose generated binding class attaches the click handler that calls onClearHistory.
 */
package evratix.android.view.ResultPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.callback.ResultCallback;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class LexASFooterView extends BaseLinearView {
    @BindView(R.id.tv_query_clearhistory)
    TextView tv_contents;

    private ResultCallback clearListener;

    public LexASFooterView(Context context) {
        super(context);
    }

    public LexASFooterView(Context context, ResultCallback clearListener) {
        super(context);
        this.clearListener = clearListener;
    }

    @OnClick(R.id.tv_query_clearhistory)
    void onClearHistory(View view) {
        // The tap is ignored when no callback was given, as with the one-argument constructor. The
        // instanceof check passes for the bound TextView, which the binding casts to that type.
        if (view instanceof TextView && clearListener != null) {
            clearListener.onClearHistory();
        }
    }

    @Override
    public void setupViews(Context context) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.query_listview_footer, this);
        // The inflate call attaches the layout to this view and returns it, so binding it fills
        // tv_contents on this object.
        ButterKnife.bind(view);
    }
}
