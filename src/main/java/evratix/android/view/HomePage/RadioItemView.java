/*
 * Home-page radio item that inflates its layout into itself and exposes the title and category
 * text views as public fields. ButterKnife fills the fields through RadioItemView_ViewBinding.
 */
package evratix.android.view.HomePage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class RadioItemView extends BaseLinearView {
    @BindView(R.id.tv_home_radio_title)
    public TextView tv_title;
    @BindView(R.id.tv_home_radio_category)
    public TextView tv_category;

    public RadioItemView(Context context) {
        super(context);
    }

    @Override
    public void setupViews(Context context) {
        // With this as the root, inflate returns this view, so the params and the bind apply to
        // this view.
        LinearLayout layout_radiotem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hometile_news_radio, this);
        // LinearLayout params: full width, height wraps the content.
        layout_radiotem.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ButterKnife.bind(layout_radiotem);
    }

}
