/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout, not served by Maven Central): only the members
 * this app uses.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
