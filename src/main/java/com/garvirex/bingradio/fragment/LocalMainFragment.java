/*
 * Shows how many local records each category holds and opens LocalSecondActivity for the row the
 * user taps. The binder can arrive before or after the views exist, so setBinder and onCreateView
 * each register mHandler and fill the counts, but only once both the binder and the views are
 * present. Afterwards the handler refreshes the counts whenever the binder posts
 * NOTIFY_ADAPTER_HANDLE. Each row's click listener differs from the others only in the sourcetype
 * extra, from 1 to 6.
 */
package com.garvirex.bingradio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import com.garvirex.bingradio.LocalSecondActivity;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.tools.HttpUtil;

/**
 * 本地的主页面Fragment
 *
 */
public class LocalMainFragment extends Fragment {
	public View mRootView;
	private Context context;
	/**
	 * Stays null until setBinder is called. Every count shown on screen is read through it, so
	 * initTextView must never run while it is null.
	 */
	private Radioservice.MyBinder binder=null;
	/**
	 * 要显示的控件
	 */
	private LinearLayout allRecord,mmsRecord,criMRecord,criSRecord,playHistory,downloading;
	/**
	 * 显示的数字
	 */
	private TextView allRecordCount,mmsRecordCount,criMRecordCount,criSRecordCount,downloadingCount;

	 @Override  
	 public void onCreate(Bundle savedInstanceState) {  		 
	        super.onCreate(savedInstanceState);
	        // The application context outlives the hosting activity. Starting an activity from a
	        // non-activity context requires FLAG_ACTIVITY_NEW_TASK, which every listener below
	        // sets.
	        context = this.getActivity().getApplicationContext();
	 }  

	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  

		// The layout is inflated without a parent, so it is not attached here; the framework
		// attaches the returned view.
		mRootView = inflater.inflate(R.layout.local_main, null); 
		
		allRecord = (LinearLayout) mRootView.findViewById(R.id.local_main_all_record);
		allRecord.setOnClickListener(allRecordClick);
		allRecordCount =  (TextView) mRootView.findViewById(R.id.local_main_all_record_count);
		mmsRecord = (LinearLayout) mRootView.findViewById(R.id.local_main_meiyin_record);
		mmsRecord.setOnClickListener(mmsRecordClick);
		mmsRecordCount =  (TextView) mRootView.findViewById(R.id.local_main_meiyin_record_count);
		criMRecord = (LinearLayout) mRootView.findViewById(R.id.local_main_meiri_record);
		criMRecord.setOnClickListener(criMRecordClick);
		criMRecordCount =  (TextView) mRootView.findViewById(R.id.local_main_meiri_record_count);
		criSRecord = (LinearLayout) mRootView.findViewById(R.id.local_main_shendu_record);
		criSRecord.setOnClickListener(criSRecordClick);
		criSRecordCount =  (TextView) mRootView.findViewById(R.id.local_main_shendu_record_count);
		// The play history row has no count view, so initTextView never updates it.
		playHistory = (LinearLayout) mRootView.findViewById(R.id.local_main_play_history);
		playHistory.setOnClickListener(playHistoryClick);
		downloading = (LinearLayout) mRootView.findViewById(R.id.local_main_downloading);
		downloading.setOnClickListener(downloadingClick);
		downloadingCount =  (TextView) mRootView.findViewById(R.id.local_main_downloading_count);
		
		// If setBinder ran before this method, its initTextView call was skipped because the views
		// were still null. This call fills the counts in that case.
		if(binder != null){
			binder.setHandler(mHandler);
			initTextView();
		}
		
		return mRootView;  

	 }
	

	/**
	 * This may be called before or after onCreateView. The handler is registered right away so
	 * that later change notifications are not missed.
	 */
	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		if(binder != null){
			binder.setHandler(mHandler);
		}
		// downloadingCount is the last view looked up in onCreateView, so a non-null value means
		// all the count views exist.
		if(binder != null && downloadingCount!= null)
			initTextView();		
	}
	
	/**
	 * 关于几段信息用TextView显示
	 */
	private void initTextView(){
		// Preconditions are a non-null binder and all five count views found. Each count is
		// formatted through getRecordCount.
		allRecordCount.setText(getRecordCount(binder.getAllCount()));
		mmsRecordCount.setText(getRecordCount(binder.getMYMSCount()));
		criMRecordCount.setText(getRecordCount(binder.getMRXWCount()));
		criSRecordCount.setText(getRecordCount(binder.getSDBDCount()));
		downloadingCount.setText(getRecordCount(binder.getIncompleteCount()));
	}
	
	/**
	 * 得到***段的字符
	 * @param count
	 * @return
	 */
	private String getRecordCount(int count){
		// For example, a count of 3 becomes "3" followed by the unit character. A count of 0 or
		// below becomes an empty string, so an empty category shows no number.
		return count>0?(new StringBuilder(String.valueOf(count))).append("段").toString():"";
	}	

	private Handler mHandler = new Handler(){  
         public void handleMessage(Message msg) {  
             switch (msg.what) {   
             case HttpUtil.NOTIFY_ADAPTER_HANDLE:
            	 // A notification can arrive after setBinder but before the views are inflated.
            	 // This guard skips the refresh until they exist.
            	 if(downloadingCount != null)
            		 initTextView();
            	 
             }
	  	} 
	};
	
	/**
	 * 点击全部记录
	 */
	private View.OnClickListener allRecordClick  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Each row launches the same activity; only the sourcetype extra tells it which list
			// to show.
			Intent toLocalSecond = new Intent(context, LocalSecondActivity.class); 
			toLocalSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toLocalSecond.putExtra("sourcetype", 1);
			context.startActivity(toLocalSecond);
		}
	};
	/**
	 * 点击每音记录
	 */
	private View.OnClickListener mmsRecordClick  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent toLocalSecond = new Intent(context, LocalSecondActivity.class); 
			toLocalSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toLocalSecond.putExtra("sourcetype", 2);
			context.startActivity(toLocalSecond);
		}
	};
	/**
	 * 点击每日新闻记录
	 */
	private View.OnClickListener criMRecordClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent toLocalSecond = new Intent(context, LocalSecondActivity.class); 
			toLocalSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toLocalSecond.putExtra("sourcetype", 3);
			context.startActivity(toLocalSecond);
		}
	};
	/**
	 * 点击深度报道记录
	 */
	private View.OnClickListener criSRecordClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent toLocalSecond = new Intent(context, LocalSecondActivity.class); 
			toLocalSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toLocalSecond.putExtra("sourcetype", 4);
			context.startActivity(toLocalSecond);
		}
	};
	/**
	 * 点击播放列表
	 */
	private View.OnClickListener playHistoryClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent toLocalSecond = new Intent(context, LocalSecondActivity.class); 
			toLocalSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toLocalSecond.putExtra("sourcetype", 5);
			context.startActivity(toLocalSecond);
		}
	};
	/**
	 * 点击正在下载记录
	 */
	private View.OnClickListener downloadingClick  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent toLocalSecond = new Intent(context, LocalSecondActivity.class); 
			toLocalSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toLocalSecond.putExtra("sourcetype", 6);
			context.startActivity(toLocalSecond);
		}
	};
	
	
}
