/*
 * Serves a fixed list of prebuilt page layouts to a ViewPager, in list order. Each page view is
 * its own key: instantiateItem attaches the held view, and destroyItem only detaches it while the
 * list still holds it, so a page can come back with its state.
 */
package evratix.android.module.offlineDownload.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The two pages of the offline download screen: downloadable packages, then downloaded ones.
 */
public class DownloadPagerAdapter extends PagerAdapter {
    private final ArrayList<RelativeLayout> pages;

    public DownloadPagerAdapter(ArrayList<RelativeLayout> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity test works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
