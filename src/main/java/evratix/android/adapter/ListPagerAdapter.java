/*
 * Pages a fixed list of prebuilt views, adding each one to the container when it is instantiated
 * and removing it when it is destroyed. Each view is also the key object that isViewFromObject
 * matches.
 */
package evratix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ListPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public ListPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return (v == obj);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = addPage(container, position);
		return view;
	}

	private View addPage(ViewGroup parent, int position) {
		View page = this.pages.get(position);
		// A view can have only one parent, so a page must be removed by destroyItem before it is
		// added again.
		parent.addView(page);
		return page;
	}
}
