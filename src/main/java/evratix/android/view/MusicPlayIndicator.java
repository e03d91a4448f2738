/*
 * Animates three bars by stepping through a fixed table of heights on the view's message queue.
 * Visibility and the stop flag together decide whether one ticker stays queued. Each change first
 * removes the ticker, then posts it again only when the view is visible and not stopped.
 */
package evratix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars that rise and fall while it is shown, telling that the radio plays. setStop(true)
 * ends the animation for good (the screen is closing).
 */
public class MusicPlayIndicator extends View {

    private static final long FRAME_DELAY = 120;
    /**
     * Each row is one frame and each entry is one bar: the fraction of the inner height that bar
     * fills.
     */
    private static final float[][] HEIGHTS = {
            {0.3f, 0.7f, 0.5f}, {0.6f, 0.4f, 0.9f}, {0.9f, 0.2f, 0.6f}, {0.5f, 0.8f, 0.3f}
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;
    private boolean stopped;

    /**
     * Moves one frame ahead and redraws. It posts itself again only while visible, so a hidden
     * view stops ticking until setVisibility or setStop posts it again.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // Frame 3 wraps back to 0 across the four rows.
            frame = (frame + 1) % HEIGHTS.length;
            invalidate();
            if (getVisibility() == VISIBLE) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public MusicPlayIndicator(Context context) {
        this(context, null);
    }

    public MusicPlayIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFF1E88A8);
    }

    public void setStop(boolean stop) {
        stopped = stop;
        // Removing first keeps at most one ticker queued, so repeated calls do not speed up the
        // animation.
        removeCallbacks(ticker);
        if (!stop && getVisibility() == VISIBLE) {
            postDelayed(ticker, FRAME_DELAY);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        removeCallbacks(ticker);
        if (visibility == VISIBLE && !stopped) {
            postDelayed(ticker, FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued tick so no frame runs after the view leaves its window.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width splits into five equal slots, bar, gap, bar, gap, bar, with the bars in slots
        // 0, 2 and 4.
        float barWidth = width / 5f;
        for (int i = 0; i < 3; i++) {
            float left = getPaddingLeft() + barWidth * (2 * i);
            // With height 100 and entry 0.3, the top sits 70 below the top padding, giving a bar
            // 30 tall that ends at the bottom padding.
            float top = getPaddingTop() + height * (1 - HEIGHTS[frame][i]);
            canvas.drawRect(left, top, left + barWidth, getPaddingTop() + height, paint);
        }
    }
}
