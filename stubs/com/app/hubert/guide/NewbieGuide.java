/*
 * Stand-in for NewbieGuide (com.app.hubert.guide, not served by Maven Central): only the members
 * this app uses. A guide page dims the screen except its highlighted areas; it shows once per
 * label.
 */
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

/** Starts building a guide for the activity. */
public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
