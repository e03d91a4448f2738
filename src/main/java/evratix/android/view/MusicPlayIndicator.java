package evratix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of the radio screens: a few bars that bounce while the radio plays and
 * stand still once setStop(true) is called.
 */
public class MusicPlayIndicator extends View {
    private static final int BARS = 3;
    private static final long FRAME_MILLIS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean stopped = false;
    private int frame = 0;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            frame++;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public MusicPlayIndicator(Context context) {
        this(context, null);
    }

    public MusicPlayIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    /** Stops the bars (true) or sets them moving again (false). */
    public void setStop(boolean stop) {
        stopped = stop;
        removeCallbacks(animator);
        if (!stop) {
            post(animator);
        }
        invalidate();
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!stopped) {
            post(animator);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float barWidth = width / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Each bar's height cycles through four steps, shifted per bar; stopped bars stay at half.
            float level = stopped ? 0.5f : 0.25f + 0.25f * ((frame + i) % 4);
            float left = getPaddingLeft() + i * 2 * barWidth;
            float top = getPaddingTop() + height * (1 - level);
            canvas.drawRect(left, top, left + barWidth, getPaddingTop() + height, paint);
        }
    }
}
