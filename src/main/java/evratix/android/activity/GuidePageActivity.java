/*
 * Runs the first-launch guide: it applies the locale, requests permissions and starts background
 * services on a separate thread, then shows one inflated page per entry in guideImages in a
 * ViewPager. The adapter receives both the page views and the image ids, and calls back into
 * onFinish through this activity as its listener. A scroll listener also calls onFinish once the
 * last page is current, and the guideFinished flag makes sure the home screen is opened only once.
 */
package evratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import evratix.android.adapter.GuidePagerAdapter;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.utility.AppInitializer;
import evratix.android.utility.PermissionHelper;

import valnevia.android.analytics.StatsManager;

import java.util.ArrayList;

public class GuidePageActivity extends BaseActivity implements GuidePagerAdapter.OnGuideFinishListener {

    private ArrayList<View> pageViews;  
    private ViewPager viewPager;  
    private boolean guideFinished;


	/**
	 * One page is built per entry, so two entries give pages 0 and 1, and page 1 counts as the
	 * last one.
	 */
	private int[] guideImages = { 
								  R.drawable.splash_1, 
			                      R.color.white
								};


    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        LocaleHelper.applyLocale(this);
        PermissionHelper.requestDefaultPermissions(this);
        
        // Service start-up runs off the main thread so the layout below is not held up, and it
        // gets the application context rather than this activity.
        new Thread() {
            public void run() {
                AppInitializer.startBackgroundServices(getApplicationContext());
            }

        }.start();
        
        setContentView(R.layout.activity_guide); 
        pageViews = new ArrayList<View>();
        for (int i = 0; i < guideImages.length; i ++) {
        	LinearLayout l = (LinearLayout)View.inflate(this, R.layout.guide_item, null);
        	pageViews.add(l);
        }
        
        viewPager = (ViewPager)findViewById(R.id.guidePages);
        // If the layout has no pager, set-up stops here with no adapter or listener, so nothing on
        // this screen can call onFinish.
        if(viewPager==null)
        {
            return;
        }
        
        final GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(pageViews, guideImages);
        guidePagerAdapter.setGuidePagerAdapterCallBack(this);
        viewPager.setAdapter(guidePagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
        	
	        public void onPageSelected(int arg0) {
	        }
	        
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	        }
	        
	        // Any scroll state change while the last page is current triggers onFinish, including
	        // the settle onto that page. Only the first onFinish call takes effect.
	        public void onPageScrollStateChanged(int arg0) {
	        	
	        	// With two pages the check is getCurrentItem() == 1; the adapter's own listener
	        	// field is used, which is this activity.
	        	if(viewPager.getCurrentItem()==pageViews.size()-1) {
                    if(guidePagerAdapter.listener!=null) {
                        guidePagerAdapter.listener.onFinish();
                    }
                }
	        }
		});
    }  
    

    @Override
    protected void onStart() {
    	super.onStart();
    	
        initAnalytics();
    }
    
    /**
     * Runs on every onStart, so returning to this screen reports to StatsManager again.
     */
    private void initAnalytics() {
        StatsManager.getInstance((Context) this).logInstall(this);
    }
    
    @Override
    public void onFinish() {
        if (guideFinished) {
            return;
        }
        guideFinished = true;
        // The guide removes itself after opening the home screen, so going back does not return to
        // it.
        startActivity(new Intent(this,HomepageActivity.class));
        finish();
    }
    
    @Override
    protected void onDestroy() {
        pageViews.clear();
        super.onDestroy();
    }
}
