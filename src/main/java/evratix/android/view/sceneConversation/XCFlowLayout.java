/*
 * Places children in rows. onMeasure and onLayout make the same walk over the visible children,
 * adding each child's width with margins to the current row and starting a new row when that would
 * pass the right edge. A row is as tall as its tallest child. Every child must carry
 * MarginLayoutParams, and setChildView fills the layout with framed labels.
 */
package evratix.android.view.sceneConversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its children out left to right and starts a new row when the next one does not fit. The
 * scene conversation fills it with one framed label per key word of the expected answer.
 */
public class XCFlowLayout extends ViewGroup {

    public XCFlowLayout(Context context) {
        this(context, null);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the children with one label per word, in order.
     */
    public void setChildView(List<String> words, Context context) {
        // Old labels are dropped, so a second call replaces them rather than adding to them; an
        // empty list leaves no children.
        removeAllViews();
        // Base unit of 6 dp: padding is 12 across and 6 up and down, the corner radius is 18, and
        // each margin is 6.
        int pad = dp(context, 6);
        for (String word : words) {
            TextView label = new TextView(context);
            // The word is trimmed so stray spaces do not widen its frame.
            label.setText(word.trim());
            label.setTextColor(Color.parseColor("#2B6CB0"));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(pad * 3);
            frame.setStroke(dp(context, 1), Color.parseColor("#2B6CB0"));
            label.setBackgroundDrawable(frame);
            // Margin params are required because onMeasure and onLayout cast every child's params
            // to MarginLayoutParams.
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(pad, pad, pad, pad);
            addView(label, params);
        }
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels for this screen and truncates, so 1 dp at density 2.75 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child lands in one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
        // The row width starts with both paddings, so the wrap test compares against the full
        // measured width.
        int lineWidth = getPaddingLeft() + getPaddingRight();
        int lineHeight = 0;
        int height = getPaddingTop() + getPaddingBottom();
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            int h = child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            // A new row starts only when the current row already holds something, so a child wider
            // than the limit gets a row of its own. For example, with limit 300, a row at 250 and
            // a child of 80, 330 > 300 starts a new row.
            if (lineWidth + w > maxWidth && lineHeight > 0) {
                height += lineHeight;
                widest = Math.max(widest, lineWidth);
                lineWidth = getPaddingLeft() + getPaddingRight();
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Adds the last row, which the loop leaves open.
        height += lineHeight;
        widest = Math.max(widest, lineWidth);
        // EXACTLY keeps the given width; otherwise the width is the widest row, capped by the
        // limit.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : Math.min(widest, maxWidth),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            int h = child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            // This is the same test as in onMeasure, and the two must stay in step, or the rows
            // placed will differ from the rows measured.
            if (left + w > right && lineHeight > 0) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            child.layout(left + p.leftMargin, top + p.topMargin,
                    left + p.leftMargin + child.getMeasuredWidth(), top + p.topMargin + child.getMeasuredHeight());
            left += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * Default params are margin params with zero margins, so views added without params still pass
     * the cast.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Any other params fail this check, so ViewGroup turns them into margin params through
     * generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
