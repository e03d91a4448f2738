/*
 * Stand-in for BubbleLayout (com.daasuu, not served by Maven Central): only the members this app
 * uses, with the library's behaviour.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame drawn as a rounded speech bubble with an arrow on one side. The arrow's place along that
 * side is setArrowPosition (pixels from the left or top edge); the children are padded inside the
 * bubble.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowWidth;
    private float arrowHeight;
    private float arrowPosition;
    private float cornersRadius;
    private int bubbleColor = Color.WHITE;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute set goes only to FrameLayout, so sizes and colour always start from the
        // fixed values below; the library's BubbleLayout reads its arrow, corner, colour and
        // stroke attributes from XML.
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * density;
        arrowHeight = 8 * density;
        arrowPosition = 12 * density;
        cornersRadius = 4 * density;
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        updatePadding();
    }

    public BubbleLayout setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        updatePadding();
        invalidate();
        return this;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public BubbleLayout setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
        return this;
    }

    public BubbleLayout setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
        return this;
    }

    public BubbleLayout setCornersRadius(float radius) {
        cornersRadius = radius;
        invalidate();
        return this;
    }

    private void updatePadding() {
        int arrow = (int) arrowHeight;
        int left = 0, top = 0, right = 0, bottom = 0;
        switch (arrowDirection) {
            case LEFT: left = arrow; break;
            case RIGHT: right = arrow; break;
            case TOP: top = arrow; break;
            case BOTTOM: bottom = arrow; break;
        }
        // Any padding set before, in XML or in code, is replaced here by the arrow padding alone.
        // The library adds the arrow size to the padding the view already has.
        setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        RectF body = new RectF(
                arrowDirection == ArrowDirection.LEFT ? arrowHeight : 0,
                arrowDirection == ArrowDirection.TOP ? arrowHeight : 0,
                arrowDirection == ArrowDirection.RIGHT ? w - arrowHeight : w,
                arrowDirection == ArrowDirection.BOTTOM ? h - arrowHeight : h);
        path.reset();
        path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
        float half = arrowWidth / 2;
        switch (arrowDirection) {
            case TOP:
                path.moveTo(arrowPosition, body.top);
                path.lineTo(arrowPosition + half, 0);
                path.lineTo(arrowPosition + arrowWidth, body.top);
                break;
            case BOTTOM:
                path.moveTo(arrowPosition, body.bottom);
                path.lineTo(arrowPosition + half, h);
                path.lineTo(arrowPosition + arrowWidth, body.bottom);
                break;
            case LEFT:
                path.moveTo(body.left, arrowPosition);
                path.lineTo(0, arrowPosition + half);
                path.lineTo(body.left, arrowPosition + arrowWidth);
                break;
            case RIGHT:
                path.moveTo(body.right, arrowPosition);
                path.lineTo(w, arrowPosition + half);
                path.lineTo(body.right, arrowPosition + arrowWidth);
                break;
        }
        path.close();
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
