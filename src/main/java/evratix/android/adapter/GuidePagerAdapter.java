/*
 * Pages a fixed list of prebuilt guide views and sets each page's background image from
 * imageResIds when the page is instantiated. Pages and images share the same index, so the array
 * needs at least as many entries as there are pages. Tapping the image on the last page calls the
 * registered OnGuideFinishListener.
 */
package evratix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evratix.android.activity.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<View> pages;    
	private int[] imageResIds;
    
    public GuidePagerAdapter(List<View> pages,int[] imageResIds) {    
        this.pages = pages;  
        this.imageResIds = imageResIds;
    }    
    
    @Override  
    public int getCount() {
        return this.pages.size();
    }    

    @Override    
    public boolean isViewFromObject(View v, Object obj) {    
        // Each page view is itself the key object returned by instantiateItem.
        return (v == obj);    
    }    
    
    @Override    
    public void destroyItem(ViewGroup container, int position, Object obj) {    
        container.removeView((View) obj);    
    }    
    
    @Override    
    public Object instantiateItem(ViewGroup container, int position) {    
        View view = addPage (container, position);    
        return view;    
    }    
    
    private boolean isFinished;
    
    private View addPage (ViewGroup parent, int position) {    
        View page = this.pages.get(position);  
        ImageView imgbg = (ImageView)page.findViewById(R.id.guideimgbg);
        imgbg.setImageResource(imageResIds[position]);
        // A view can have only one parent, so a page can be added again only after destroyItem has
        // removed it.
        parent.addView(page);
        // With three pages only position 2 gets the click listener.
        if (position == (pages.size()-1)) {
        	imgbg.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				// listener is read when the click happens, so it may be registered after the
    				// page is built, but it must be set before the last page is tapped.
    				listener.onFinish();
    			}
    		});
        }
        return page;
    }
    
    public OnGuideFinishListener listener;  
    
    public interface OnGuideFinishListener{  
        void onFinish();  
    }
    
    public void setGuidePagerAdapterCallBack(OnGuideFinishListener listen) {
    	this.listener = listen; 
    }
}
