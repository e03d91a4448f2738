/*
 * Home-feed item that inflates a layout with a title, a publisher and a large image into itself,
 * then exposes those three child views as public fields for the caller to fill. ButterKnife sets
 * the fields through FeedsBigPicItemView_ViewBinding, which finds each one by id.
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

public class FeedsBigPicItemView extends BaseLinearView {
    @BindView(R.id.tv_xtfeeds_title)
    public TextView tv_title ;
    @BindView(R.id.tv_xtfeeds_publisher)
    public TextView tv_publisher ;
    @BindView(R.id.iv_xtfeeds_mainImage)
    public ImageView iv_mainImage;

    public FeedsBigPicItemView(Context context) {
        super(context);
    }

    @Override
    public void setupViews(Context context) {
        // Inflating with this as the root attaches the children and returns this view itself, so
        // the cast and the bind call both act on this view.
        LinearLayout layout_feedsbigpicitem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hometile_news_big_pic_xtfeeds,this);

        // FILL_PARENT is the older name of MATCH_PARENT: full width, with height wrapping the
        // content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_feedsbigpicitem.setLayoutParams(layoutParams);
        ButterKnife.bind(layout_feedsbigpicitem);
    }
}
