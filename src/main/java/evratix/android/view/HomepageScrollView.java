/*
 * Relays its own scroll offsets and touch start and end to one listener, and signals when the view
 * is scrolled to the end of its last child. With no listener it acts as a plain ScrollView.
 */
package evratix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The home page's ScrollView: reports scrolling to scrollListener, asks it for more content once
 * the bottom is reached, and tells it when a touch scroll starts and ends.
 */
public class HomepageScrollView extends ScrollView {

    /**
     * The owner sets this directly; null turns every callback off.
     */
    public ScrollListener scrollListener;

    public HomepageScrollView(Context context) {
        super(context);
    }

    public HomepageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener == null) {
            return;
        }
        scrollListener.onScrolled(left, top, oldLeft, oldTop);
        // The bottom counts as reached when the last child's bottom fits in the visible window.
        // For example, bottom 2000, top 1200 and height 800 gives 2000 <= 2000. This fires on
        // every scroll change at the end, so onLoadMore may run many times.
        if (getChildCount() > 0 && getChildAt(getChildCount() - 1).getBottom() <= top + getHeight()) {
            scrollListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                scrollListener.onScrollStart();
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                scrollListener.onScrollEnd();
            }
        }
        // The event is always passed on, so the scrolling itself is unchanged.
        return super.onTouchEvent(ev);
    }

    public interface ScrollListener {
        void onScrolled(int left, int top, int oldLeft, int oldTop);

        void onScrollStart();

        void onLoadMore();

        void onScrollEnd();
    }
}
