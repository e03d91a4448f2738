/*
 * Stand-in for TagCloudView (com.moxun.tagcloudlib, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: the tags sit on a turning sphere, nearer ones
 * larger and clearer.
 */
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Lays the adapter's tag views on a sphere that turns by itself and by dragging. */
public class TagCloudView extends ViewGroup {

    public static final int MODE_DISABLE = 0;
    public static final int MODE_DECELERATE = 1;
    public static final int MODE_UNIFORM = 2;

    private TagsAdapter adapter;
    private int autoScrollMode = MODE_DISABLE;
    private float[][] points = new float[0][];
    private float speedX = 0.6f;
    private float speedY = 0.6f;
    private float lastX;
    private float lastY;
    /**
     * Both tag colours are fixed here. In the library they come from the view's lightColor and
     * darkColor XML attributes.
     */
    private final int lightColor = Color.argb(0xff, 0xbb, 0xbb, 0xbb);
    private final int darkColor = Color.argb(0xff, 0x33, 0x33, 0x33);

    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (autoScrollMode == MODE_DISABLE || adapter == null) {
                return;
            }
            rotate(speedX, speedY);
            if (autoScrollMode == MODE_DECELERATE) {
                speedX *= 0.97f;
                speedY *= 0.97f;
            }
            requestLayout();
            postDelayed(this, 16);
        }
    };

    public TagCloudView(Context context) {
        super(context);
    }

    /**
     * XML attributes are never read here, so autoScrollMode, radiusPercent, scrollSpeed and the
     * colours set in a layout have no effect. The library reads them when the view is inflated.
     * Here the mode starts as MODE_DISABLE until setAutoScrollMode is called in code.
     */
    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagsAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        reload();
    }

    public void setAutoScrollMode(int mode) {
        autoScrollMode = mode;
        removeCallbacks(turner);
        if (mode != MODE_DISABLE) {
            post(turner);
        }
    }

    public int getAutoScrollMode() {
        return autoScrollMode;
    }

    void reload() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        points = new float[count][];
        for (int i = 0; i < count; i++) {
            // points spread evenly over the unit sphere
            double phi = Math.acos(-1.0 + (2.0 * i + 1.0) / count);
            double theta = Math.sqrt(count * Math.PI) * phi;
            points[i] = new float[]{(float) (Math.cos(theta) * Math.sin(phi)),
                    (float) (Math.sin(theta) * Math.sin(phi)), (float) Math.cos(phi)};
            addView(adapter.getView(getContext(), i, this));
        }
        requestLayout();
    }

    private void rotate(float degreesX, float degreesY) {
        double ax = Math.toRadians(degreesX);
        double ay = Math.toRadians(degreesY);
        float sinX = (float) Math.sin(ax), cosX = (float) Math.cos(ax);
        float sinY = (float) Math.sin(ay), cosY = (float) Math.cos(ay);
        for (float[] p : points) {
            float y = p[1] * cosX - p[2] * sinX;
            float z = p[1] * sinX + p[2] * cosX;
            float x = p[0] * cosY + z * sinY;
            z = -p[0] * sinY + z * cosY;
            p[0] = x;
            p[1] = y;
            p[2] = z;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        float radius = Math.min(width, height) / 2f * 0.8f;
        int maxPopularity = 1;
        for (int i = 0; i < getChildCount() && adapter != null; i++) {
            maxPopularity = Math.max(maxPopularity, adapter.getPopularity(i));
        }
        for (int i = 0; i < getChildCount() && i < points.length; i++) {
            View child = getChildAt(i);
            float[] p = points[i];
            float depth = (p[2] + 1) / 2f; // 0 far, 1 near
            float scale = 0.6f + 0.6f * depth;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(0.3f + 0.7f * depth);
            float cx = width / 2f + p[0] * radius;
            float cy = height / 2f + p[1] * radius;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
            if (adapter != null) {
                float weight = Math.min(1f, depth * 0.7f + 0.3f * adapter.getPopularity(i) / maxPopularity);
                adapter.onThemeColorChanged(child, blend(lightColor, darkColor, weight));
            }
        }
    }

    private static int blend(int from, int to, float f) {
        return Color.argb(255,
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                speedX = -dy / 4f;
                speedY = dx / 4f;
                rotate(speedX, speedY);
                requestLayout();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turner);
        super.onDetachedFromWindow();
    }
}
