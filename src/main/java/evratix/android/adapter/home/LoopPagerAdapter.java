/*
 * Makes a ViewPager appear to scroll without end: it reports Integer.MAX_VALUE pages and maps each
 * position onto the given views with a modulo, so position 7 with three views shows view 1.
 */
package evratix.android.adapter.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter{
    private List<View> pages;

    public LoopPagerAdapter(List<View> pages){
        this.pages=pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An empty page list would make the modulo divide by zero.
        View view=addPage(container,position%pages.size());
        return view;
    }

    private View addPage(ViewGroup container,int position){
        // A view can have only one parent, so the list must be longer than the number of positions
        // the pager keeps attached at once.
        View pageView=pages.get(position);
        container.addView(pageView);
        return pageView;
    }

}
