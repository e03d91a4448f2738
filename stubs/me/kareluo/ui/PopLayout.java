/*
 * Stand-in for PopupMenuView (me.kareluo.ui, not served by Maven Central): only the members this
 * app uses, with the library's behaviour.
 */
package me.kareluo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame of a popup; its offset is where the popup's pointer sits along its edge. */
public class PopLayout extends FrameLayout {

    private int offset;

    public PopLayout(Context context) {
        super(context);
    }

    public PopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOffset(int offset) {
        // Only stored here; the library's PopLayout draws its pointer at this offset.
        this.offset = offset;
        invalidate();
    }

    public int getOffset() {
        return offset;
    }
}
