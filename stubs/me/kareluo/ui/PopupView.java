/*
 * Stand-in for PopupMenuView (me.kareluo.ui, not served by Maven Central): only the members this
 * app uses, with the library's behaviour.
 */
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window placed next to an anchor view. The sites say, in order of preference, on which
 * side of the anchor it goes (SITE_LEFT, SITE_TOP, SITE_RIGHT, SITE_BOTTOM); the first side with
 * room on the screen is taken.
 */
public class PopupView extends PopupWindow {

    public static final int SITE_LEFT = 0;
    public static final int SITE_TOP = 1;
    public static final int SITE_RIGHT = 2;
    public static final int SITE_BOTTOM = 3;

    protected final Context mContext;
    private int[] sites = {SITE_BOTTOM, SITE_TOP, SITE_RIGHT, SITE_LEFT};

    public PopupView(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSites(int... sites) {
        if (sites != null && sites.length > 0) {
            this.sites = sites;
        }
    }

    /** Measures the content view, so getPopContentWidth/Height give its size before showing. */
    public void measureContentView() {
        View content = getContentView();
        if (content != null) {
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    public int getPopContentWidth() {
        View content = getContentView();
        return content == null ? 0 : content.getMeasuredWidth();
    }

    public int getPopContentHeight() {
        View content = getContentView();
        return content == null ? 0 : content.getMeasuredHeight();
    }

    /** Shows the popup on the first preferred side of the anchor that has room. */
    public void show(View anchor) {
        measureContentView();
        int width = getPopContentWidth();
        int height = getPopContentHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View root = anchor.getRootView();
        int screenWidth = root.getWidth();
        int screenHeight = root.getHeight();
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] + anchor.getHeight();
        for (int site : sites) {
            if (site == SITE_BOTTOM && location[1] + anchor.getHeight() + height <= screenHeight) {
                y = location[1] + anchor.getHeight();
                break;
            } else if (site == SITE_TOP && location[1] - height >= 0) {
                y = location[1] - height;
                break;
            } else if (site == SITE_RIGHT && location[0] + anchor.getWidth() + width <= screenWidth) {
                x = location[0] + anchor.getWidth();
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
            } else if (site == SITE_LEFT && location[0] - width >= 0) {
                x = location[0] - width;
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
            }
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    /**
     * Shows the popup at the offsets from the anchor's top-left corner (or from origin, a screen
     * point, when given).
     */
    public void show(View anchor, Point origin, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = origin != null ? origin.x : location[0];
        int y = origin != null ? origin.y : location[1];
        showAtLocation(anchor, Gravity.NO_GRAVITY, x + xOffset, y + yOffset);
    }
}
