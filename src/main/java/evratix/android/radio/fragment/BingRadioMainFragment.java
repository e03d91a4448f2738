/*
 * Top-level radio screen: a title bar, a two-page ViewPager (online list at page 0, local list at
 * page 1), two bottom tabs and a popup menu. onCreateView builds the views and child fragments in
 * a fixed order, and the tab clicks and page-change listener both route through changeHightlight
 * to keep the tabs matched to the visible page. The service binder comes from the hosting activity
 * in onResume and is pushed into both child fragments by initFragment. bottomIndex must be set
 * before the view is created to choose the first page.
 */
package evratix.android.radio.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import evratix.android.assist.HomeMenu;
import evratix.android.radio.R;
import evratix.android.radio.activity.BingRadioContainerActivity;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;
import evratix.android.utility.NotificationUtility;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BingRadioMainFragment extends Fragment {

	// ----------HANDLE 用的静态变量------------
	public static final int ERROR_HANDLE_MSG = 0;
	public static final int SOURCELIST_HANDLE_MSG = 1;
	public static final int ARTICLE_HANDLE_MSG = 2;
	public static final int HOT_HANDLE_MSG = 3;
	public static final int DOWNLOAD_IMAGE_HANDLE_MSG = 4;
	public static final int CHANGE_PLAY_BUTTON_HANDLE_MSG = 5;// 控制play图标
	public static final int CHANGE_SEEKBAR_HANDLE_MSG = 6;// 控制播放时进度条
	public static final int PLAY_HANDLE_MSG = 7;
	public static final int INIT_LOCAL_HANDLE_MSG = 8;// 初始化本地文件列表
	public static final int INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG = 9;// 初始化未下载完成列表
	public static final int DOWNLOAD_SUCESS_HANDLE_MSG = 10;
	public static final int DOWNLOAD_ERROR_HANDLE_MSG = 11;
	public static final int RM_SPLASH_WINDOW_HANDLE_MSG = 12;
	// --------HANDLE 用的静态变量结束------------

	private View mRootView;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;
	private LocalMainFragment lmf;
	private OnlineMainFragment omf;
	private TextView bottomView1, bottomView2;
	private Context context;
	/**
	 * Initial page index, set by setBottomIndex; 0 opens the online page and 1 the local page,
	 * following the order of fragmentsList.
	 */
	private int bottomIndex;

	// 底部指示条
	private int currentBottomIndex = 0;
	/**
	 * Service binder shared with the child fragments; it stays null until onResume or setBinder
	 * supplies a non-null one.
	 */
	private Radioservice.MyBinder binder;
	private ImageButton btn_More;

	// 菜单栏相关
	private PopupWindow mPopupWindow;
	private HomeMenu homeMenu;
	private TextView titleBarTitle;
	private LinearLayout backHome;
	private ImageButton homeSearch;

	public BingRadioMainFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity().getApplicationContext();
		// Writes a static shared by HomeMenu, so every time this fragment is created the menu's
		// current choice is set to 3.
		HomeMenu.currentChoose = 3;
	}

	@Override
	public void onResume() {
		this.context = getActivity().getApplicationContext();
		// Casts the host, so this fragment only works inside BingRadioContainerActivity; the
		// binder is fetched again on each resume, which lets a binder that became ready late still
		// reach the children.
		this.initFragment(((BingRadioContainerActivity) getActivity())
				.getBinder());
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.bing_radio_main, null);

		// Order matters: the title bar and bottom tabs must be looked up before changeHightlight
		// and setText use them, and both child fragments must exist before they are placed in
		// fragmentsList.
		initTitleBar();
		initLocalList();
		initOnlineList();
		initBottomView();
		initMenu();
		// Runs before the pager exists; it only paints the tabs for bottomIndex, and the page
		// itself is chosen at the setCurrentItem call.
		changeHightlight(bottomIndex);

		// 设置标题框 title
		this.titleBarTitle.setText(this.context.getResources().getString(
				R.string.radio_main_page_title));

		mPager = (ViewPager) mRootView.findViewById(R.id.vPager);

		fragmentsList = new ArrayList<Fragment>();
		// Page order is fixed here: omf at index 0, lmf at index 1, which the tab listeners and
		// changeHightlight rely on.
		fragmentsList.add(omf);
		fragmentsList.add(lmf);

		// The title list is passed as null and ignored by the adapter.
		mPager.setAdapter(new myPagerAdapter(getFragmentManager(),
				fragmentsList, null));
		mPager.setCurrentItem(bottomIndex);
		mPager.setOnPageChangeListener(onPageChangeListener);// setOnPageChangeListener设置页面切换时的监听器
		return mRootView;
	}

	/**
	 * 初始化fragment标示
	 * 
	 * @name initFragment
	 */
	private void initFragment(Radioservice.MyBinder binder) {
		// Stores the binder even when it is null, but only creates missing fragments and forwards
		// a non-null binder. With bottomIndex 0 it ensures lmf exists; with any other index it
		// ensures omf exists. Each existing child then gets the same binder.
		this.binder = binder;
		if (binder != null) {
			if (bottomIndex == 0) {
				if (lmf == null)
					initLocalList();
			} else if (omf == null)
				initOnlineList();
			if (omf != null)
				this.omf.setBinder(binder);
			if (lmf != null)
				this.lmf.setBinder(binder);
		}
	}

	/**
	 * 初始化fragment模组 标示
	 * 
	 * @name setBinder
	 */
	public void setBinder(Radioservice.MyBinder binder) {
		// A null binder is ignored here, so an earlier binder is not cleared.
		if (binder != null) {
			initFragment(binder);
		}
	}

	/**
	 * 设置初始显示的页卡
	 * 
	 * @name setBottomIndex
	 */
	public void setBottomIndex(int index) {
		// Read only in onCreateView, so a change after the view exists takes effect only when the
		// view is rebuilt.
		this.bottomIndex = index;
	}

	/**
	 * 初始化底部按钮
	 * 
	 * @name initBottomView
	 */
	private void initBottomView() {
		this.bottomView1 = (TextView) mRootView.findViewById(R.id.local_tab);
		this.bottomView2 = (TextView) mRootView.findViewById(R.id.online_tab);
		// local_tab shows page 1 and online_tab shows page 0, matching the order of fragmentsList.
		bottomView1.setOnClickListener(new MyOnClickListener(1));
		bottomView2.setOnClickListener(new MyOnClickListener(0));
	}

	// 设置各个页面
	private void initLocalList() {
		// Each call makes a new fragment and drops the old reference; because onCreateView calls
		// it, every view rebuild creates fresh children, which get whatever binder is held at that
		// moment, possibly null.
		lmf = new LocalMainFragment();
		lmf.setBinder(this.binder);
	}

	private void initOnlineList() {
		omf = new OnlineMainFragment();
		omf.setBinder(this.binder);

	}

	// initialize title bar
	private void initTitleBar() {
		// title part
		this.titleBarTitle = (TextView) mRootView
				.findViewById(R.id.recode_title);
		this.backHome = (LinearLayout) mRootView.findViewById(R.id.ll_btnback); // 回到家目录
		backHome.setOnClickListener(backHomeButtonListener);
		this.homeSearch = (ImageButton) mRootView
				.findViewById(R.id.radio_searchBtn);
		this.homeSearch.setOnClickListener(homeSearchButtonListener);
	}

	private View.OnClickListener backHomeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().finish();
		}

	};

	private View.OnClickListener homeSearchButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the play page only when a binder exists and isPlay() returns nonzero;
			// otherwise a short hint toast is shown.
			if (binder != null && binder.isPlay() != 0) {
				HttpUtil.go2PlayPage(context);
			} else {
				NotificationUtility.showShortToastNotification(context
						.getResources().getString(R.string.radioHint));
			}
		}

	};

	/**
	 * 改变底部导航栏指示条背景图片
	 * 
	 * @param index
	 * 
	 * @name changeHightlight
	 */
	public void changeHightlight(int index) {
		// Index 0 gives online_tab the navigation colour and the online_tapping icon and gives
		// local_tab black with offline_normal. Any other index swaps these, giving local_tab
		// navigation with offline_tapping and online_tab black with online_normal.
		if (index == 0) {
			// change local
			bottomView1.setBackgroundColor(context.getResources().getColor(
					R.color.black));
			Drawable drawable1 = context.getResources().getDrawable(
					R.drawable.offline_normal);
			// setCompoundDrawables draws using the drawable's own bounds, so a 47 by 47 pixel box
			// has to be set first or the icon will not show at the intended size.
			drawable1.setBounds(0, 0, 47, 47);
			bottomView1.setCompoundDrawables(drawable1, null, null, null);
			// change online
			bottomView2.setBackgroundColor(context.getResources().getColor(
					R.color.navigation));
			drawable1 = context.getResources().getDrawable(
					R.drawable.online_tapping);
			drawable1.setBounds(0, 0, 47, 47);
			bottomView2.setCompoundDrawables(drawable1, null, null, null);
		} else {
			// change online
			bottomView2.setBackgroundColor(context.getResources().getColor(
					R.color.black));
			Drawable drawable1 = context.getResources().getDrawable(
					R.drawable.online_normal);
			drawable1.setBounds(0, 0, 47, 47);
			bottomView2.setCompoundDrawables(drawable1, null, null, null);
			// change local
			bottomView1.setBackgroundColor(context.getResources().getColor(
					R.color.navigation));
			drawable1 = context.getResources().getDrawable(
					R.drawable.offline_tapping);
			drawable1.setBounds(0, 0, 47, 47);
			bottomView1.setCompoundDrawables(drawable1, null, null, null);
		}

		// Records the highlighted index; tab clicks and page swipes both end here, so it follows
		// the last page chosen.
		this.currentBottomIndex = index;

	}

	/**
	 * 定义适配器
	 * 
	 * 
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
			// Returns null only for an empty list, where getCount is 0 and the pager never asks
			// for an item.
			return (fragmentList == null || fragmentList.size() == 0) ? null
					: fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return (fragmentList == null) ? 0 : fragmentList.size();
		}
	}

	// -------------------监听--------------------
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			changeHightlight(index);
		}
	}

	/**
	 * 页卡切换监听
	 * 
	 */
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

			// Both branches do the same thing, so every selected page, including page 0, updates
			// the tab highlight.
			switch (position) {
			case 0:
				changeHightlight(position);
				break;
			default:
				changeHightlight(position);
				break;
			}
		}

	};

	// -------------响应菜单按键，显示菜单---------
	public void openPopUpWindow() {

		// Depends on initMenu having built mPopupWindow, so it must not be called before
		// onCreateView.
		if (!mPopupWindow.isShowing()) {
			homeMenu.showPopUpWindow(btn_More);
		}
	}

	/**
	 * initialize menu button
	 */
	private void initMenu() {
		LinearLayout menu_home = (LinearLayout) View.inflate(getActivity(),
				R.layout.menu_home, null);

		// 初始化菜单弹出窗口
		mPopupWindow = new PopupWindow(menu_home, (int) this.getResources()
				.getDimension(R.dimen.homepage_menu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches, a transparent background, and focus together let a tap outside or a key
		// press close the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Lets the menu view take key focus in touch mode, so its key listener receives the menu
		// and back keys.
		menu_home.setFocusableInTouchMode(true);
		btn_More = (ImageButton) mRootView.findViewById(R.id.audio_btn_more);
		menu_home.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// 菜单键或返回键关闭弹出菜单
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_MENU)
							|| (keyCode == KeyEvent.KEYCODE_BACK))
					{
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}

				// Returns false so the key event is not consumed and still reaches later handlers.
				return false;
			}
		});
		homeMenu = new HomeMenu(getActivity(), menu_home, this.mPopupWindow);

		btn_More.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The more button toggles the menu: a second tap while it is showing closes it.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					homeMenu.showPopUpWindow(v);
				}
			}

		});

	}

}
