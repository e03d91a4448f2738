/*
 * Shows a fixed list of guide page views in a ViewPager and sets each page's picture by position
 * from five bundled sentence images. It also holds a Callback with a single onFinish method, set
 * through setGuidePagerAdapterCallBack.
 */
package evratix.android.adapter.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evratix.android.activity.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public Callback callback;
    private boolean guideShown=false;

    /**
     * Indexed by page position, so the page list may hold at most five views.
     */
    private int[] sentenceImageIds = {R.drawable.home_sentence_01, R.drawable.home_sentence_02,
            R.drawable.home_sentence_03, R.drawable.home_sentence_04, R.drawable.home_sentence_05};

    public GuidePagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = addPage(container, position);
        return view;
    }

    private View addPage(ViewGroup container, int position) {
        View pageView = pageViews.get(position);

        // Each page view must contain iv_sentence_item, which receives the image for its position.
        ImageView imageView = (ImageView)pageView.findViewById(R.id.iv_sentence_item);
        imageView.setImageResource(sentenceImageIds[position]);

        container.addView(pageView);
        return pageView;
    }

    // 引导页回调接口
    public interface Callback {
        void onFinish();
    }

    public void setGuidePagerAdapterCallBack(Callback callback) {
        this.callback = callback;
    }

}
