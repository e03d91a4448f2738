/*
 * Builds the top-level radio screen: a title bar, a two-tab bottom bar and a ViewPager holding a
 * LocalMainFragment at index 0 and an OnlineMainFragment at index 1. onCreateView builds both
 * child fragments, wires the tabs and the pager, and passes them the player binder taken from
 * MainActivity.activityInstance; setBinder can hand in a binder later. Tab clicks and page swipes
 * both go through changeHightlight, so the bar styling follows the shown page. Only the first page
 * lets the sliding menu open with a full-screen touch. onKeyDown replaces this fragment with
 * MainFragment in the activity container.
 */
package com.garvirex.bingradio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.fragment.MainFragment;

import evratix.android.module.radio.fragment.LocalMainFragment;
import evratix.android.module.radio.service.Radioservice;
import com.garvirex.bingradio.tools.HttpUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint check for a non-default constructor, since this class is built in code with
 * an activity; the no-argument constructor serves restoration from saved state.
 */
@SuppressLint("ValidFragment")
public class BingRadioMainFragment extends Fragment{
	
	/**
	 * Set by the one-argument constructor or, after recreation through the no-argument one, filled
	 * from getActivity() in onCreate.
	 */
	private MainActivity mActivity;
	private View mRootView;
	private TextView titleBarTitle;
	private ImageButton homeSearch;
	private Button backHome;
	/**
	 * Page shown first, where 0 is local and 1 is online; read by onCreateView and initFragment.
	 */
	private int bottomIndex;
	private LocalMainFragment lmf;
	private OnlineMainFragment omf;
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentsList;//Tab页面列表
	private TextView bottomView1;
	private TextView bottomView2;
	private int currentBottomIndex = 0;
	/**
	 * Application context, refreshed in onCreate and onResume and used for resources and for
	 * opening the play page.
	 */
	private Context context;
	/**
	 * May stay null until setBinder supplies one; each child fragment receives whatever value this
	 * holds when it is built.
	 */
	private Radioservice.PlayerBinder binder;
	
	/** 处理Artcile */	
	public static final int ERROR_HANDLE_MSG = 0x0000;
	public static final int SOURCELIST_HANDLE_MSG = 0x0001;
	public static final int ARTICLE_HANDLE_MSG = 0x0002;
	public static final int HOT_HANDLE_MSG = 0x0003;
	public static final int DOWNLOAD_IMAGE_HANDLE_MSG = 0x0004;
	public static final int CHANGE_PLAY_BUTTON_HANDLE_MSG = 0x0005;
	public static final int CHANGE_SEEKBAR_HANDLE_MSG = 0x0006;
	public static final int PLAY_HANDLE_MSG = 0x0007;
	public static final int INIT_LOCAL_HANDLE_MSG = 0x0008;
	public static final int INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG = 0x0009;
	/**
	 * The codes switch from hex to decimal here but continue the sequence: 10 follows 0x0009.
	 */
	public static final int DOWNLOAD_SUCESS_HANDLE_MSG = 10;
	public static final int DOWNLOAD_ERROR_HANDLE_MSG = 11;
	public static final int RM_SPLASH_WINDOW_HANDLE_MSG = 12;		
	


	public BingRadioMainFragment(){
	}

	public BingRadioMainFragment(Activity activity){
		mActivity = (MainActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if(mActivity == null){
			mActivity = (MainActivity)this.getActivity();
		}
		context = this.getActivity().getApplicationContext();
	
	}
	
	@Override
	public void onResume() {	
		context = this.getActivity().getApplicationContext();
		super.onResume();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's layout parameters are not resolved
		// against a container.
		mRootView = inflater.inflate(R.layout.bing_radio_main, null);
		initTitleBar();
		// The order matters: the children and the bottom bar views must exist before
		// changeHightlight and initFragment use them. mPager is still null here, so a non-null
		// binder makes initFragment rebuild the child for bottomIndex.
		initLocalList();
		initOnlineList();
		initBottomView();
		changeHightlight(bottomIndex);
		// With a null binder, initFragment does nothing and the children wait for a later
		// setBinder call.
		initFragment(MainActivity.activityInstance.getBinder());
		
		titleBarTitle.setText(context.getResources().getString(R.string.radio_main_page_title));

		mPager = (ViewPager)mRootView.findViewById(R.id.vPager);
		// The list order fixes the page indexes, 0 local and 1 online, which match the tab
		// listeners and changeHightlight.
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(lmf); 
		fragmentsList.add(omf);

		// The title list argument is null; the adapter ignores it.
		mPager.setAdapter(new myPagerAdapter(this.getFragmentManager(), fragmentsList, null));
	
		mPager.setCurrentItem(bottomIndex); //初始页
		mPager.setOnPageChangeListener(onPageChangeListener); //页面变化时的监听器

		return mRootView;
	}
	
	/**
	 * Before the pager exists, replaces the fragment for the current bottomIndex with a new one;
	 * then hands the binder to both pages.
	 */
	private void initFragment(Radioservice.PlayerBinder binder){
		this.binder = binder;
		if(binder!=null){
			// Example: a binder arrives with bottomIndex 1 before the view exists, so omf is
			// rebuilt and then both children get the binder. Once mPager exists, the children are
			// only rebound and none is rebuilt.
			if(mPager == null && bottomIndex == 0){
				initLocalList();
			}
			else if(mPager == null){
				initOnlineList();
			}
			
			// Null checks cover setBinder calls made before onCreateView has built the children.
			if(omf!=null){
				omf.setBinder(binder);
			}
			if(lmf!=null){
				lmf.bindPlayer(binder);
			}
		}
	}
	
	/**
	 * Null is ignored, so this call cannot clear a stored binder.
	 */
	public void setBinder(Radioservice.PlayerBinder binder){
		if(binder!=null){
			initFragment(binder);
		}
	
	}

	/**
	 * Read when the view is created and by initFragment; changing it afterwards does not move an
	 * existing pager.
	 */
	public void setBottomIndex(int bottomIndex) {
		this.bottomIndex = bottomIndex;
	}
	
	private void initTitleBar(){
		titleBarTitle = (TextView) mRootView.findViewById(R.id.recode_title);
		
		/* 切换侧边菜单按钮 Button UI  */
		backHome = (Button) mRootView.findViewById(R.id.radio_homePageBtn);				
		backHome.setOnClickListener(backHomeButtonListener);
		
		/* 跳转播放页面按钮 Button UI  */
		homeSearch = (ImageButton) mRootView.findViewById(R.id.radio_searchBtn);		
		homeSearch.setOnClickListener(homeSearchButtonListener);	
	}
	
	/** 设置底部Bar */
	private void initBottomView(){
		bottomView1 = (TextView) mRootView.findViewById(R.id.local_tab);
		bottomView2 = (TextView) mRootView.findViewById(R.id.online_tab);
		bottomView1.setOnClickListener(new MyOnClickListener(0));
		bottomView2.setOnClickListener(new MyOnClickListener(1));
	}
	
	/** 初始化本地列表*/
	private void initLocalList(){
		lmf = new LocalMainFragment();
		
		// binder may still be null here; the child then holds null until initFragment rebinds it.
		lmf.bindPlayer(binder);		
	}
	
	/** 初始化在线列表 */
	private void initOnlineList(){
		omf = new OnlineMainFragment();
		omf.setBinder(binder);
	}

	/** 改变底部Bar 显示样式*/
	public void changeHightlight(int position){

		// Any position other than 1 highlights the local tab. The drawables get explicit 47x47
		// bounds because setCompoundDrawables uses the bounds already set on each drawable.
		if(position == 1){
			bottomView1.setBackgroundColor(context.getResources().getColor(R.color.black));
			Drawable drawable= context.getResources().getDrawable(R.drawable.offline_normal);
			drawable.setBounds(0, 0, 47, 47);
			bottomView1.setCompoundDrawables(drawable, null, null, null);
			
			bottomView2.setBackgroundColor(context.getResources().getColor(R.color.navigation));
			Drawable drawable2 = context.getResources().getDrawable(R.drawable.online_tapping);
			drawable2.setBounds(0, 0, 47, 47);
			bottomView2.setCompoundDrawables(drawable2, null, null, null);
		}
		else{
			bottomView2.setBackgroundColor(context.getResources().getColor(R.color.black));
			Drawable drawable2 = context.getResources().getDrawable(R.drawable.online_normal);
			drawable2.setBounds(0, 0, 47, 47);
			bottomView2.setCompoundDrawables(drawable2, null, null, null);
			
			bottomView1.setBackgroundColor(context.getResources().getColor(R.color.navigation));
			Drawable drawable= context.getResources().getDrawable(R.drawable.offline_tapping);
			drawable.setBounds(0, 0, 47, 47);
			bottomView1.setCompoundDrawables(drawable, null, null, null);
		}	
		
		currentBottomIndex = position;
		
	}
	
	/** 底部切换事件 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;	
		
		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			// When the page changes, setCurrentItem also fires onPageSelected, which applies the
			// highlight as well; the direct call covers a tap on the tab already shown.
			mPager.setCurrentItem(index);
			changeHightlight(index);	
		}
	};
	
	/** 左上角 切换侧边菜单 **/
	private View.OnClickListener backHomeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens or closes the activity's sliding menu through the static activityInstance
			// field.
			MainActivity.activityInstance.toggle();
			
		}
	};
	
	private View.OnClickListener homeSearchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(binder!=null){
				// Opens the play page only when a binder exists and its state is non-zero;
				// otherwise the tap does nothing.
				if(binder.getState()!=0){
					HttpUtil.go2PlayPage(context);
				}
			}
		}
	};
	
	/** 页卡切换监听 */
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
		public void onPageSelected(int position) {
			switch(position){
			case 0:
				//第一页允许滑出Slidingmenu
				mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				changeHightlight(position);
				break;
			default:
				// On the online page the menu opens only by a drag from the screen margin, so
				// horizontal swipes move the pager instead.
				mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				changeHightlight(position);
			}        
		}
		
	};
	
	/**
	 * Serves the fixed fragment list; getItem returns the same stored instance for a position each
	 * time it is asked.
	 */
	class myPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragmentList;
		
		public myPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// A null or empty list returns null; with a non-empty list, an index past its end
			// throws.
			if(fragmentList==null||fragmentList.size()==0){return null;}
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getCount() {
			if(fragmentList ==null){return 0;}
			return fragmentList.size();
		}
		
	}
	
	/**
	 * Not an override, so the activity has to call it from its own key handling. It replaces the
	 * contents of R.id.activity_blank with a new MainFragment tagged "main" and adds nothing to
	 * the back stack.
	 */
	public void onKeyDown(){
		FragmentManager fragmentManager=this.getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.activity_blank, new MainFragment(), "main");
		fragmentTransaction.commit();
	}
}
