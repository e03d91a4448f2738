/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout; the build on Maven Central needs AndroidX, which
 * this support-library app lacks): only the members
 * this app uses.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
