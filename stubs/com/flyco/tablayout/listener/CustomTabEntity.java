/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout; the build on Maven Central needs AndroidX, which
 * this support-library app lacks): only the members
 * this app uses.
 */
package com.flyco.tablayout.listener;

/** One tab: its title and its icons when selected and not. */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
