/*
 * Draws a divider between RecyclerView items in either orientation, using the theme's list divider
 * unless setDivider replaces it. getItemOffsets reserves the divider's intrinsic height below each
 * item (or its width to the right), and onDraw paints the divider into that gap. Vertical dividers
 * are inset 16dp from both sides; horizontal ones span the parent's full padded height.
 */
package evratix.android.adapter.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import evratix.android.utility.DensityUtil;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration{

    public static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;
    private Context context;
    private Drawable m_divider;
    private  int m_orientation;
    private final int dividerInset;

    public DividerItemDecoration2(Context context,int orientation){
        this.context=context;
        final TypedArray typedArray = context.obtainStyledAttributes(DIVIDER_ATTRS);
        // Taken from the theme's android:listDivider attribute; the TypedArray is recycled
        // straight after.
        m_divider = typedArray.getDrawable(0);
        typedArray.recycle();
        // Converted to pixels once at construction, e.g. 48 px at a density of 3.
        dividerInset = DensityUtil.dpToPx(16, this.context);
        setOrientation(orientation);
    }

    public void setDivider(Drawable drawable){
        m_divider = drawable;
    }
    public void setOrientation(int orientation){
        // Only the two LinearLayoutManager constants are accepted; any other value throws before
        // the field changes.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        m_orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent,RecyclerView.State state){
        if (m_orientation == HORIZONTAL) {
            drawHorizontal(c, parent, state);
        } else {
            drawVertical(c, parent,state);
        }
    }

    public void drawVertical(Canvas c,RecyclerView parent,RecyclerView.State state){
        final int left ,right;

        left  = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Starts just below the child's bottom margin, where getItemOffsets left space. Every
            // child, the last included, gets a divider.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + m_divider.getIntrinsicHeight();
            // Runs between the parent's padding, shortened by the 16dp inset at both ends.
            m_divider.setBounds(left + dividerInset, top, right - dividerInset, bottom);
            m_divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c,RecyclerView parent,RecyclerView.State state) {
        final int top, bottom;

        top = parent.getPaddingTop();
        bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Starts past the child's right margin and spans the parent's height inside its
            // padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + m_divider.getIntrinsicWidth();
            m_divider.setBounds(left, top, right, bottom);
            m_divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state){
        // Both this method and onDraw read the current drawable, so a divider set later changes
        // the offsets on the next layout pass.
        if (m_orientation == HORIZONTAL) {
            outRect.set(0, 0, m_divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, m_divider.getIntrinsicHeight());
        }
    }


}
