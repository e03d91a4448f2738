/*
 * Home-feed item that inflates a layout with a title, a publisher and an image on the right into
 * itself, then exposes those views as public fields. ButterKnife fills the fields through
 * FeedsSmallPicItemView_ViewBinding by id.
 */
package evratix.android.view.HomePage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class FeedsSmallPicItemView extends BaseLinearView {
    @BindView(R.id.tv_xtfeeds_title)
    public TextView tv_title ;
    @BindView(R.id.tv_xtfeeds_publisher)
    public TextView tv_publisher ;
    @BindView(R.id.iv_right)
    public ImageView iv_right;

    public FeedsSmallPicItemView(Context context) {
        super(context);
    }

    @Override
    public void setupViews(Context context) {
        // With this as the root, inflate attaches the children and returns this view, so the cast
        // and the bind act on this view.
        LinearLayout layout_feedssmallpicitem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hometile_news_small_pic_xtfeeds,this);
        // Full width; height wraps the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_feedssmallpicitem.setLayoutParams(layoutParams);
        ButterKnife.bind(layout_feedssmallpicitem);

    }
}
