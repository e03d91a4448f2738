/*
 * Stand-in for NewbieGuide (com.app.hubert.guide, not served by Maven Central): only the members
 * this app uses. A guide page dims the screen except its highlighted areas; it shows once per
 * label.
 */
package com.app.hubert.guide.core;

import android.app.Activity;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/** Collects the label and pages of a guide. */
public class Builder {

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label = "";
    private boolean alwaysShow;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    /** The guide shows once per label. */
    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public Controller build() {
        return new Controller(activity, label, alwaysShow, pages);
    }

    public Controller show() {
        Controller controller = build();
        controller.show();
        return controller;
    }
}
