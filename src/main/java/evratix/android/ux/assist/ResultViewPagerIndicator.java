/*
 * Drives a three-tab indicator bar for a pager. The constructor finds a label, a marker image and
 * a clickable container for each tab inside the given layout, and wires each container to report
 * its 0-based tab index to the public onViewPagerChanged listener. setIndicator(index) restyles
 * the bar: the chosen tab gets the navigation text color and a visible marker, and the other two
 * get the word color with their markers gone. A click only notifies the listener; the bar changes
 * its look only when setIndicator is called.
 */
package evratix.android.ux.assist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

public class ResultViewPagerIndicator{
	
	/**
	 * The layout must hold all nine ids. findViewById returns null for a missing one, so a missing
	 * container makes its setOnClickListener call below throw NullPointerException.
	 */
	public ResultViewPagerIndicator(LinearLayout linearLayout, Context context){
		
		ll_indicatorframe = linearLayout;
		mContext = context;
		
		tv_indicator1 = (TextView) ll_indicatorframe.findViewById(R.id.tv_indicator1);
		tv_indicator2 = (TextView) ll_indicatorframe.findViewById(R.id.tv_indicator2);
		tv_indicator3 = (TextView) ll_indicatorframe.findViewById(R.id.tv_indicator3);
		iv_indicator1 = (ImageView) ll_indicatorframe.findViewById(R.id.iv_indicator1);
		iv_indicator2 = (ImageView) ll_indicatorframe.findViewById(R.id.iv_indicator2);
		iv_indicator3 = (ImageView) ll_indicatorframe.findViewById(R.id.iv_indicator3);
		ll_indicator1 = (LinearLayout) ll_indicatorframe.findViewById(R.id.indicator1);
		ll_indicator2 = (LinearLayout) ll_indicatorframe.findViewById(R.id.indicator2);
		ll_indicator3 = (LinearLayout) ll_indicatorframe.findViewById(R.id.indicator3);
		
//		onClick
		ll_indicator1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is public and may be set after construction, so it is read at click
				// time; while it is null a tap does nothing.
				if(onViewPagerChanged != null)
					onViewPagerChanged.ViewPagerChanged(0);
			}
		});
		
		ll_indicator2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onViewPagerChanged != null)
					onViewPagerChanged.ViewPagerChanged(1);
			}
		});
		
		ll_indicator3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onViewPagerChanged != null)
					onViewPagerChanged.ViewPagerChanged(2);
			}
		});
	}
	
	 /**
	  * ScrollView下拉调整indicator_linearlayout位置 暂废弃
	 * @param offsite
	 */
	public void setIndicatorMargin(int offsite) {
			
	 }
	
	/**
	 * 根据index设置选中的tab，其余tab恢复未选中样式
	 * @param index
	 */
	public void setIndicator(int index) {
		// Each case sets all three tabs, so the result does not depend on the previous selection.
		// An index outside 0 to 2 matches no case and leaves the styling as it was.
		switch(index) {
		case 0:
			//设置indicator,
			 tv_indicator1.setTextColor(mContext.getResources().getColor(R.color.navigation));
			 iv_indicator1.setVisibility(View.VISIBLE);
			 
			 tv_indicator2.setTextColor(mContext.getResources().getColor(R.color.word));
			 iv_indicator2.setVisibility(View.GONE);
			 tv_indicator3.setTextColor(mContext.getResources().getColor(R.color.word));
			 iv_indicator3.setVisibility(View.GONE);

			 break;
		case 1:
			tv_indicator1.setTextColor(mContext.getResources().getColor(R.color.word));
			 iv_indicator1.setVisibility(View.GONE);
			 
			 tv_indicator2.setTextColor(mContext.getResources().getColor(R.color.navigation));
			 iv_indicator2.setVisibility(View.VISIBLE);
			 tv_indicator3.setTextColor(mContext.getResources().getColor(R.color.word));
			 iv_indicator3.setVisibility(View.GONE);
			 break;
		case 2:
			tv_indicator1.setTextColor(mContext.getResources().getColor(R.color.word));
			 iv_indicator1.setVisibility(View.GONE);
			 
			 tv_indicator2.setTextColor(mContext.getResources().getColor(R.color.word));
			 iv_indicator2.setVisibility(View.GONE);
			 tv_indicator3.setTextColor(mContext.getResources().getColor(R.color.navigation));
			 iv_indicator3.setVisibility(View.VISIBLE);
			 break;

		}
	}
	
	/**
	 * Used only to resolve the two color resources in setIndicator.
	 */
	private Context mContext = null;
	private LinearLayout ll_indicatorframe;
//	indicator
	private TextView tv_indicator1 = null;
	private TextView tv_indicator2 = null;
	private TextView tv_indicator3 = null;
	private ImageView iv_indicator1 = null;
	private ImageView iv_indicator2 = null;
	private ImageView iv_indicator3 = null;
//	LinearLayout
	private LinearLayout ll_indicator1 = null;
	private LinearLayout ll_indicator2 = null;
	private LinearLayout ll_indicator3 = null;
	
	
	/**
	 * Receives 0, 1 or 2 from the container click handlers. It may stay null.
	 */
	public ViewPagerChangedListener onViewPagerChanged = null;
	
	public interface ViewPagerChangedListener{
		/**
		 * position is the tab index the user tapped, counted from 0.
		 */
		void ViewPagerChanged(int position);
	}
}
