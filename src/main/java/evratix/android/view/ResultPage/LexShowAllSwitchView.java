/*
 * Inflates a "show all" row into this view and binds it through ButterKnife. A tap logs an
 * analytics event and then passes the tapped view to the ScrollCallback given at construction.
 * With the one-argument constructor the tap is still logged but is passed to no one.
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

public class LexShowAllSwitchView extends BaseLinearView {

  /**
   * Null when the one-argument constructor is used, which is why onShowAll checks it before
   * calling.
   */
  private ScrollCallback showAllListener;

  public LexShowAllSwitchView(Context context) {
    super(context);
  }

  public LexShowAllSwitchView(Context context, ScrollCallback listener) {
    super(context);
    this.showAllListener = listener;
  }

  @OnClick(R.id.ll_lex_showall)
  void onShowAll(View view) {
    Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code7, null);
    if(showAllListener != null) {
      showAllListener.onShowAll(view);
    }
  }

  @Override
  public void setupViews(Context context) {
    // Inflating with this view as root attaches the layout to it, so bind runs against this view
    // and finds the clickable row inside it.
    View view = LayoutInflater.from(context).inflate(R.layout.lex_switch_showall, this);
    ButterKnife.bind(view);
  }

}
