/*
 * Draws a drawable divider between RecyclerView items and reserves matching space for it through
 * item offsets. The constructors set the drawable and an optional side padding, and the
 * orientation starts as vertical. onDraw calls drawVertical or drawHorizontal. Each clips to the
 * parent's padding when clipToPadding is on and places the divider on the bottom (or right) edge
 * of every visible child's decorated bounds, shifted by the child's translation. getItemOffsets
 * adds the divider's intrinsic height (or width) after each item except the last, so the drawn
 * divider fills that reserved gap.
 */
package evratix.android.mvp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Both draw passes and getItemOffsets read this drawable's intrinsic size, so the drawn
     * divider matches the reserved space only while one drawable serves both.
     */
    private Drawable mDivider;
    /**
     * One scratch rect is reused for every child, so no object is allocated during drawing; its
     * contents are valid only within one loop pass.
     */
    private final Rect mBounds = new Rect();
    private int mOrientation;
    /**
     * Pixels cut from both the left and right ends of vertical dividers; it stays 0 when no
     * padding resource is given, and drawHorizontal ignores it.
     */
    private int mPaddingSide;

    /**
     * Use this constructor if using a completely custom drawable.
     */
    public DividerItemDecoration(Context context, Drawable drawable) {

        mDivider = drawable;
        setOrientation(VERTICAL);
    }

    public DividerItemDecoration(Context context, int drawable) {

        // -1 as the padding argument means no side padding.
        this(context, drawable, -1, false);
    }

    public DividerItemDecoration(Context context, int drawable, boolean notTagLastItem) {

        this(context, drawable, -1, notTagLastItem);
    }

    public DividerItemDecoration(Context context, int drawable, @DimenRes int paddingdrawable) {

        this(context, drawable, paddingdrawable, false);
    }

    /**
     * Loads the divider drawable and, unless paddingdrawable is -1, a side padding dimension.
     */
    public DividerItemDecoration(Context context, int drawableId, @DimenRes int paddingdrawable, boolean notTagLastItem) {

        // Resources.getDrawable(int) resolves the drawable without a theme.
        mDivider = context.getResources().getDrawable(drawableId);
        setOrientation(VERTICAL);
        // -1 is the sentinel for no padding; any other value is read as a dimension resource in
        // pixels, for example 16dp at density 2 gives 32.
        if (paddingdrawable != -1) {
            mPaddingSide = context.getResources().getDimensionPixelOffset(paddingdrawable);
        }
    }

    public void setOrientation(int orientation) {

        // Only 0 or 1 is accepted, so mOrientation always holds one of the two constants.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setDrawable(@NonNull Drawable drawable) {

        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Without a layout manager no children are laid out, so nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {

        // The save/restore pair keeps the clipRect below from affecting drawing that happens after
        // this decoration.
        canvas.save();
        final int left;
        final int right;
        //noinspection AndroidLintNewApi, NewApi
        if (parent.getClipToPadding()) {
            // When clipping to padding, dividers span only the content area, and the clip stops
            // them from drawing over the padding.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        // For example, with width 1080, no padding and mPaddingSide 32, the divider runs from x=32
        // to x=1048.
        final int newleft = left + mPaddingSide;
        final int newright = right - mPaddingSide;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // This needs an adapter; the child at the last adapter position gets no divider.
            if (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY makes the divider move with its item during animations.
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            // The divider fills the last intrinsic-height pixels of the decorated bounds, which is
            // the gap getItemOffsets reserves; for example, bottom 300 and height 2 give 298 to
            // 300.
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(newleft, top, newright, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {

        canvas.save();
        final int top;
        final int bottom;
        //noinspection AndroidLintNewApi, NewApi
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // This loop has no last-item check, so every visible child, including the last, gets a
            // divider here.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
            // The divider fills the rightmost intrinsic-width pixels, mirroring the vertical case.
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The item at the state's last position gets no offset, because outRect is returned
        // unchanged.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            return;
        }
        if (mOrientation == VERTICAL) {
            // For example, a drawable 2px tall adds 2px of space below each item.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

}
