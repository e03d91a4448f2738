/*
 * ScrollView that reports scrolling to a ScrollListener in two ways. Every scroll offset change is
 * forwarded as it happens. After a finger lifts, a polling Runnable samples the vertical offset
 * every 100 ms, reporting scrolling while the offset moves and stopped once two samples match. The
 * touch listener and the Runnable share lastScrollY, and they share the listener field with
 * onScrollChanged. Helpers also check top, bottom and child visibility.
 */
package evratix.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 监听滚动状态的 ScrollView 自定义子类。
 */
public class AddListenerScrollView extends ScrollView
{
    private Runnable scrollChecker; // 定义滚动检测的 Runnable
    private static final long scrollCheckDelay = 100;   // 检测滚动状态的频率（ms）
    private int lastScrollY;    // 记录上一次检测时的 Y 位置
    private ScrollListener scrollListener;  // 滚动监听器

    public AddListenerScrollView(Context context)
    {
        super(context);
        initListeners();
    }

    public AddListenerScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initListeners();
    }

    public AddListenerScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners()
    {
        scrollChecker = new Runnable()
        {
            @Override public void run()
            {
                int newPosition = getScrollY();
                // Two equal samples 100 ms apart mean the fling has ended, and the check then
                // stops rescheduling itself.
                if (lastScrollY == newPosition)
                {
                    if (scrollListener != null)
                    {
                        scrollListener.onScrollStopped();
                    }
                }
                else
                {
                    if (scrollListener != null)
                    {
                        scrollListener.onScrolling();
                    }
                    // Stores the new offset and schedules the next sample, so the check repeats
                    // until the offset stays put.
                    lastScrollY = getScrollY();
                    postDelayed(scrollChecker, scrollCheckDelay);
                }
            }
        };

        setOnTouchListener(new OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                // Polling starts only on finger release, because a fling keeps moving after the
                // touch ends. For example, if the finger lifts at Y 300 and the next sample is
                // still 300, stopped is reported at once.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    lastScrollY = getScrollY();
                    postDelayed(scrollChecker, scrollCheckDelay);
                }

                return false;   // 返回 false，不消费触摸事件。
            }
        });
    }

    public void setOnScrollListener(ScrollListener listener)
    {
        this.scrollListener = listener;
    }

    @Override protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        if (scrollListener != null)
        {
            scrollListener.onScrolled(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    /**
     * 判断视图是否可见
     *
     * @param view
     * @return
     */
    public boolean isViewVisible(View view)
    {
        if (view == null)
        {
            return false;
        }

        Rect scrollBounds = new Rect();
        this.getHitRect(scrollBounds);

        // The answer comes from getLocalVisibleRect, which is true when some part of the view is
        // on screen.
        return view.getLocalVisibleRect(scrollBounds);
    }

    public boolean isAtTop()
    {
        return getScrollY() <= 0;
    }

    public boolean isAtBottom()
    {
        // Needs at least one child; with none, getChildAt returns null and getBottom throws.
        int last_child_bottom = getChildAt(getChildCount() - 1).getBottom();
        int padding_bottom = getPaddingBottom();
        int scrollview_height = getHeight();
        int scrollY = getScrollY();

        // The test is exact equality. With a last child bottom of 1500, bottom padding 0 and
        // height 800, only scrollY 700 counts as the bottom.
        return ((last_child_bottom + padding_bottom) == (scrollview_height + scrollY));
    }


    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
        void onScrolling();
        void onScrollStopped();
    }
}
