/*
 * Hosts a two-page pager, with an online home page at position 0 and the local category menu at
 * position 1, plus two tab labels, a back button and a button that opens the play screen. Tab taps
 * move the pager and page changes restyle the tabs, both through selectTab, which also records
 * currentTab for onBackPressed. A player binder reaches both child fragments through applyPlayer,
 * which runs on each resume with the host activity's binder and also through bindPlayer.
 * setPageIndex must be called before the view is built to choose the first page and tab.
 */
package evratix.android.module.radio.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import evratix.android.module.radio.activity.BingRadioContainerActivity;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RadioMainFragment extends Fragment {

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;

    private Context context;
    private View rootView;
    private TextView titleView;
    private LinearLayout tabLayout;
    private TextView localTab, onlineTab;
    private PopupWindow popupWindow;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private Radioservice.PlayerBinder player;
    private OnlineHomeFragment onlineFragment;
    private int pageIndex;
    private LocalMainFragment localFragment;

    public RadioMainFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        // Taken again on every resume, before the binder is applied.
        this.context = this.getActivity().getApplicationContext();
        // The host must be a BingRadioContainerActivity or the cast throws ClassCastException. The
        // binder it returns may be null, and applyPlayer stores it either way.
        applyPlayer(((BingRadioContainerActivity) this.getActivity())
                .getBinder());
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(evratix.android.activity.R.layout.bing_radio_main,
                null);
        initViews();
        // Both child fragments are created with whatever binder is stored now, possibly null;
        // onResume later hands them the host's binder.
        createLocalFragment();
        createOnlineFragment();
        initTabs();
        // Tab styling is applied before the pager exists, and the same pageIndex then sets the
        // pager's starting page.
        selectTab(pageIndex);
        titleView
                .setText(context.getResources().getString(
                        evratix.android.activity.R.string.radio_main_page_title));
        viewPager = (ViewPager) rootView.findViewById(evratix.android.activity.R.id.vPager);
        fragments = new ArrayList<Fragment>();
        // The add order fixes the page positions, online at 0 and local at 1, which matches the
        // indexes the tab listeners pass.
        fragments.add(onlineFragment);
        fragments.add(localFragment);
        // The adapter ignores the titles argument.
        MainPagerAdapter adapter = new MainPagerAdapter(getFragmentManager(),
                fragments, null);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageIndex);
        viewPager.setOnPageChangeListener(pageChangeListener);
        return rootView;
    }

    /**
     * Stores the binder even when it is null. With a binder, and only before the pager is built,
     * it replaces one child fragment with a fresh instance (local when pageIndex is 0, online
     * otherwise). It then hands the binder to both fields.
     */
    private void applyPlayer(Radioservice.PlayerBinder player) {
        this.player = player;
        if (player != null) {
            if (fragments == null) {
                if (pageIndex == 0)
                    createLocalFragment();
                else
                    createOnlineFragment();
            }
            if (onlineFragment != null)
                onlineFragment.setSourceCallback(player);
            if (localFragment != null)
                localFragment.bindPlayer(player);
        }
    }

    /**
     * Ignores null, so unlike onResume it never clears the stored binder.
     */
    public void bindPlayer(Radioservice.PlayerBinder player) {
        if (player != null)
            this.applyPlayer(player);
    }

    /**
     * Serves the fragments from the list it is given, by position; FragmentStatePagerAdapter may
     * destroy pages that leave the screen and keep only their saved state.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> pages;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> pages,
                                List<String> titles) {
            super(fm);
            this.pages = pages;
        }

        public Fragment getItem(int position) {
            // A null or empty list yields no page; otherwise position must be within the list's
            // size.
            return (pages == null || pages.size() == 0) ? null : pages
                    .get(position);
        }

        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Written only by selectTab, so it holds the last index passed there; onBackPressed reads it.
     */
    private int currentTab = 0;
    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Both branches make the same call, so every page change restyles the tabs for the new
            // position.
            if (position != 0) {
                selectTab(position);
            } else {
                selectTab(position);
            }
        }
    };

    /**
     * On page 0 it returns the online page's collapseCategories result; on any other page it
     * returns true.
     */
    public boolean onBackPressed() {
        if (currentTab == 0)
            return onlineFragment.collapseCategories();
        else
            return true;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    };
    private ImageButton searchButton, imageButton;
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // state 0 means nothing is playing
            if (player == null || player.getState() == 0) {
                ToastUtil
                        .showToast(context
                                .getResources()
                                .getString(
                                        R.string.radioHint));
            } else {
                // Reached only with a binder in a nonzero state; the play screen opens and the
                // entry is logged with the label IconButton.
                RadioHelper.openPlayActivity(context);
                UmengEvents.logEvent("IconButton",context, UmengEvents.radioIntoPlayPage);
            }
        }
    };

    /**
     * Read in onCreateView for the first tab and page, and in applyPlayer to choose which child to
     * recreate, so set it before the view is built.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(evratix.android.activity.R.id.recode_title);
        ImageView imageView = (ImageView) ViewUtils.findChildView(rootView, evratix.android.activity.R.id.iv_navi_back);
        imageView.setOnClickListener(backClickListener);
        searchButton = (ImageButton) rootView.findViewById(evratix.android.activity.R.id.radio_searchBtn);
        searchButton.setOnClickListener(searchClickListener);
    }

    private void initTabs() {
        localTab = (TextView) rootView.findViewById(evratix.android.activity.R.id.local_tab);
        onlineTab = (TextView) rootView.findViewById(evratix.android.activity.R.id.online_tab);
        // The local tab targets page 1 and the online tab page 0, matching the order of the
        // fragments list.
        localTab.setOnClickListener(new TabClickListener(1));
        onlineTab.setOnClickListener(new TabClickListener(0));
    }

    private void createLocalFragment() {
        localFragment = new LocalMainFragment();
        // The binder may still be null here; LocalMainFragment.bindPlayer then only stores it.
        localFragment.bindPlayer(player);
    }

    private void createOnlineFragment() {
        onlineFragment = new OnlineHomeFragment();
        onlineFragment.setSourceCallback(player);
    }

    /**
     * Index 0 gives the local tab a black background with offline_normal and the online tab the
     * navigation color with online_tapping. Any other index swaps the colors and uses
     * online_normal and offline_tapping. Each icon is bounded to 47 by 47 pixels because
     * setCompoundDrawables draws only drawables with bounds already set.
     */
    public void selectTab(int index) {
        if (index == 0) {
            localTab.setBackgroundColor(context.getResources().getColor(
                    R.color.black));
            Drawable std = context.getResources().getDrawable(
                    evratix.android.activity.R.drawable.offline_normal);
            std.setBounds(0, 0, 47, 47);
            localTab.setCompoundDrawables(std, null, null, null);
            onlineTab.setBackgroundColor(context.getResources().getColor(
                    R.color.navigation));
            Drawable dia = context.getResources().getDrawable(
                    evratix.android.activity.R.drawable.online_tapping);
            dia.setBounds(0, 0, 47, 47);
            onlineTab.setCompoundDrawables(dia, null, null, null);
        } else {
            onlineTab.setBackgroundColor(context.getResources().getColor(
                    R.color.black));
            Drawable std = context.getResources().getDrawable(
                    evratix.android.activity.R.drawable.online_normal);
            std.setBounds(0, 0, 47, 47);
            onlineTab.setCompoundDrawables(std, null, null, null);
            localTab.setBackgroundColor(context.getResources().getColor(
                    R.color.navigation));
            Drawable dia = context.getResources().getDrawable(
                    evratix.android.activity.R.drawable.offline_tapping);
            dia.setBounds(0, 0, 47, 47);
            localTab.setCompoundDrawables(dia, null, null, null);
        }
        currentTab = index;
    }

    private class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        public void onClick(View v) {
            // Moving the pager also fires onPageSelected when the page actually changes, so
            // selectTab may run twice with the same index.
            viewPager.setCurrentItem(tabIndex);
            selectTab(tabIndex);
           // The logged event is radioOfflineTab for index 0 and radioOnlineTab for any other
           // index.
           UmengEvents.logEvent(null,context,
                   (tabIndex ==0)?UmengEvents.radioOfflineTab:UmengEvents.radioOnlineTab);
        }
    };
}
