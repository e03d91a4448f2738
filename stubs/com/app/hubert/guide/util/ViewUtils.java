/*
 * Stand-in for NewbieGuide (com.app.hubert.guide, not served by Maven Central): only the members
 * this app uses. A guide page dims the screen except its highlighted areas; it shows once per
 * label.
 */
package com.app.hubert.guide.util;

import android.graphics.Rect;
import android.view.View;

/** Positions of views. */
public class ViewUtils {

    /** The child's bounds in the coordinates of the parent (an ancestor of it). */
    public static Rect getLocationInView(View parent, View child) {
        int[] parentLocation = new int[2];
        int[] childLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        child.getLocationInWindow(childLocation);
        int left = childLocation[0] - parentLocation[0];
        int top = childLocation[1] - parentLocation[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }
}
