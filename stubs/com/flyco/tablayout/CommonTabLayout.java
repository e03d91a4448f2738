/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout; the build on Maven Central needs AndroidX, which
 * this support-library app lacks): only the members
 * this app uses.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of tabs, each an icon over a title. With setTabData(..., containerId, fragments) selecting
 * a tab shows its fragment in the container and hides the others.
 */
public class CommonTabLayout extends LinearLayout {
    private final ArrayList<TextView> tabs = new ArrayList<TextView>();
    private ArrayList<CustomTabEntity> entities = new ArrayList<CustomTabEntity>();
    private FragmentActivity activity;
    private ArrayList<Fragment> fragments;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty list just leaves the row empty, while the library throws IllegalStateException for
     * a null or empty list.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        entities = tabEntities;
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                    } else {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        updateTabs();
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity fa, int containerViewId,
                           ArrayList<Fragment> fragments) {
        this.activity = fa;
        this.fragments = fragments;
        FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
        // Every fragment is added hidden, and none shows until setCurrentTab is called, while the
        // library shows the first one right after adding them.
        for (Fragment f : fragments) {
            ft.add(containerViewId, f);
            ft.hide(f);
        }
        ft.commit();
        setTabData(tabEntities);
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
        if (fragments != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (i == currentTab) ft.show(fragments.get(i));
                else ft.hide(fragments.get(i));
            }
            ft.commit();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Marks a tab with a dot (a bullet after its title). */
    public void showDot(int position) {
        if (position < 0 || position >= tabs.size()) return;
        // The library shows a small round badge view on the tab instead and leaves the title text
        // as it is.
        tabs.get(position).setText(entities.get(position).getTabTitle() + " \u2022");
    }

    /** Takes the dot or message mark off a tab. */
    public void hideMsg(int position) {
        if (position < 0 || position >= tabs.size()) return;
        tabs.get(position).setText(entities.get(position).getTabTitle());
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == currentTab;
            CustomTabEntity e = entities.get(i);
            tabs.get(i).setCompoundDrawablesWithIntrinsicBounds(0, selected ? e.getTabSelectedIcon() : e.getTabUnselectedIcon(), 0, 0);
            tabs.get(i).setTextColor(selected ? Color.parseColor("#1E6FD9") : Color.parseColor("#666666"));
        }
    }
}
