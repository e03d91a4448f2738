/*
 * Stand-in for NewbieGuide (com.app.hubert.guide, not served by Maven Central): only the members
 * this app uses. A guide page dims the screen except its highlighted areas; it shows once per
 * label.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.List;

/** Shows the pages of a guide one after another over the activity. */
public class Controller {

    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private GuideLayout current;
    private int index;

    Controller(Activity activity, String label, boolean alwaysShow, List<GuidePage> pages) {
        this.activity = activity;
        this.label = label;
        this.alwaysShow = alwaysShow;
        this.pages = pages;
    }

    /** Shows the first page, unless this label's guide was shown before. */
    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (!alwaysShow && prefs.getBoolean(label, false)) {
            return;
        }
        if (pages.isEmpty()) {
            return;
        }
        prefs.edit().putBoolean(label, true).apply();
        index = 0;
        showPage();
    }

    private void showPage() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        current = new GuideLayout(activity, pages.get(index), new GuideLayout.OnRemove() {
            @Override
            public void remove() {
                next();
            }
        });
        content.addView(current, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void next() {
        removeCurrent();
        index++;
        if (index < pages.size()) {
            showPage();
        }
    }

    /** Closes the guide. */
    public void remove() {
        removeCurrent();
        index = pages.size();
    }

    /** Lets the guide of this label show again. */
    public void resetLabel(String label) {
        activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit().remove(label).apply();
    }

    private void removeCurrent() {
        if (current != null && current.getParent() instanceof ViewGroup) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
    }
}
