/*
 * Builds the switch views shown under a result list and routes their taps through one wrapper
 * callback. The wrapper checks the network before forwarding show-all and load-online taps, while
 * collapse and expand pass straight through. The wrapper is given to the switches made here and to
 * the ones it swaps in itself, so swapped-in views follow the same rules.
 */
package evratix.android.result;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.query.callback.ScrollCallback;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.view.ResultPage.LexCollapseSwitchView;
import evratix.android.view.ResultPage.LexNetSwitchView;
import evratix.android.view.ResultPage.LexShowAllSwitchView;

public class SwitchViewFactory {

    private ScrollCallback listener;
    private ScrollCallback scrollCallback;

    public SwitchViewFactory(final Context context, ScrollCallback listener) {
        this.listener = listener;
        // With a null listener no wrapper is made, so every switch built later gets a null
        // callback.
        if (listener == null) {
            return;
        }
        this.scrollCallback = new ScrollCallback() {
            @Override
            public void onCollapse() {
                SwitchViewFactory.this.listener.onCollapse();
            }

            @Override
            public void onExpand() {
                SwitchViewFactory.this.listener.onExpand();
            }

            @Override
            public void onLoadOnline(View view) {
                // -1 means there is no network connection
                if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_NONE) {
                    // When offline, every view in the tapped view's parent is replaced by a
                    // network switch; the cast requires that parent to be a LinearLayout.
                    LinearLayout parentView = (LinearLayout) view.getParent();
                    if (parentView != null) {
                        parentView.removeAllViews();
                        LexNetSwitchView netSwitchView = new LexNetSwitchView(context, scrollCallback);
                        parentView.addView(netSwitchView);
                    }
                } else {
                    // The listener runs before the parent is emptied, so it still sees the view
                    // attached.
                    SwitchViewFactory.this.listener.onLoadOnline(view);
                    LinearLayout parentView = (LinearLayout) view.getParent();
                    if (parentView != null) {
                        parentView.removeAllViews();
                    }
                }
            }

            @Override
            public void onShowAll(View view) {
                // When online, the collapse switch is put in place first and then the listener is
                // told. When offline, only a toast appears and the view stays.
                if (NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_NONE) {
                    LinearLayout parentView = (LinearLayout) view.getParent();
                    if (parentView != null) {
                        parentView.removeAllViews();
                        LexCollapseSwitchView collapseSwitchView = new LexCollapseSwitchView(context, scrollCallback);
                        parentView.addView(collapseSwitchView);
                    }
                    SwitchViewFactory.this.listener.onShowAll(view);
                } else {
                    ToastUtil.showToast("无网络连接，请稍后重试");
                }
            }
        };
    }

    public LinearLayout createSwitchView(Context context, boolean isAllExample) {
        // A collapse switch is returned when all examples are already shown or the personalization
        // settings allow the current network type; otherwise a show-all switch is returned.
        boolean isSecondNet = PersonalizationSettings.isNetworkTypeAllowed(NetworkUtil.getNetworkType(context));
        if (isAllExample || isSecondNet) {
            return new LexCollapseSwitchView(context, scrollCallback);
        } else {
            return new LexShowAllSwitchView(context, scrollCallback);
        }
    }
}
