/*
 * Home-page promotion item that inflates its layout into itself and exposes the single promotion
 * text view as a public field. ButterKnife fills the field through PromotionItemView_ViewBinding.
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

public class PromotionItemView extends BaseLinearView {

    @BindView(R.id.tv_home_promotion)
    public TextView tv_promotion ;

    public PromotionItemView(Context context) {
        super(context);
    }

    @Override
    public void setupViews(Context context) {
        // With this as the root, inflate returns this view, so the params and the bind apply to
        // this view.
        LinearLayout layout_promotionitem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hometile_news_promotion,this);
        // LinearLayout params: full width, height wraps the content.
        layout_promotionitem.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(layout_promotionitem);
    }

}
