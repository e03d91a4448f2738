/*
 * Feeds a ViewPager from a fixed list of prebuilt page views, using each view itself as its page
 * key. A page is attached to the pager when instantiated and detached when destroyed, and no pager
 * state is saved or restored. The constructor also fetches the WordChallengeManager singleton for
 * the given context.
 */
package evratix.android.module.wordchallenge.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import evratix.android.module.wordchallenge.data.WordChallengeManager;

import java.util.List;

public class ChallengePagerAdapter extends PagerAdapter {
    public List<View> pages;
    private WordChallengeManager challengeStore;

    public ChallengePagerAdapter(List<View> pages, Context context) {
        this.pages = pages;
        challengeStore = WordChallengeManager.getInstance(context);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A page that already has a parent is returned as is, because adding a view that already
        // has a parent would throw.
        View page = pages.get(position);
        if (page.getParent() != null)
            // 已添加过的页面直接返回
            return page;
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(page, 0);
        return page;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because instantiateItem returns the page view itself as the key object.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }


}
