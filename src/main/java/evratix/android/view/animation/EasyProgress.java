/*
 * Draws a 270-degree arc in the largest square that fits the padded area and turns its start angle
 * on each draw. While visible, each drawing schedules the next one, so the view keeps itself
 * moving with no timer.
 */
package evratix.android.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: an arc that turns while the view is shown.
 */
public class EasyProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Start angle in degrees, from 0 to 350 in steps of 10.
     */
    private float angle = 0;

    public EasyProgress(Context context) {
        this(context, null);
    }

    public EasyProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#2B6CB0"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // A zero or negative inner size, such as before layout, draws nothing and schedules no
        // further frame.
        if (size <= 0) return;
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        // Centres the square and moves each side in by one stroke width, so the thick stroke stays
        // inside the view.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke;
        bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            angle = (angle + 10) % 360;
            // At 10 degrees every 30 ms, a full turn takes 36 frames, about a second. The loop
            // goes on only while visibility is VISIBLE.
            postInvalidateDelayed(30);
        }
    }
}
