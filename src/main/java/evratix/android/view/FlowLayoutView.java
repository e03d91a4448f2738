/*
 * Arranges children from left to right and wraps to a new row when the next child, margins
 * included, would pass the width, with lineSpacing between rows. onMeasure and onLayout walk the
 * children with the same wrapping rule. onLayout also stores the usable width in contentWidth and
 * the number of children placed in each row in lineCounts. The post methods rebuild the child list
 * on a later turn of the message queue: optimalLayout reorders children so rows are packed as
 * fully as possible, justifyRows pads full rows with Spacer views, and showFirstLines keeps only
 * the children of the first rows. These methods rely on measured widths and fields from an earlier
 * layout pass.
 */
package evratix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import evratix.android.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutView extends ViewGroup {

  private int lineSpacing = 0;
  private int contentWidth;
  /**
   * Holds views in the row order chosen by distributeViews; optimalLayout re-adds them and then
   * empties the list.
   */
  List<View> pendingViews = new ArrayList();
  /**
   * Counts the children laid out in each row by the last onLayout, Spacers included;
   * showFirstLines reads it.
   */
  List<Integer> lineCounts = new ArrayList();

  public boolean isSingleLine() {
    return singleLine;
  }

  public void setSingleLine(boolean singleLine) {
    this.singleLine = singleLine;
  }

  /**
   * When set, measuring and layout stop at the first child that would wrap.
   */
  private boolean singleLine = false;

  public FlowLayoutView(Context context) {
    this(context, null);
  }

  public FlowLayoutView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayoutView, defStyleAttr, 0);
    // Attribute 0 of FlowLayoutView, in pixels, defaulting to no spacing.
    lineSpacing = a.getDimensionPixelSize(0, 0);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int paddingLeft = getPaddingLeft();
    final int paddingRight = getPaddingRight();
    final int paddingTop = getPaddingTop();
    final int paddingBottom = getPaddingBottom();

    // Width is always the spec size; the height mode only decides whether the computed height is
    // used.
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    final int mode = MeasureSpec.getMode(heightMeasureSpec);
    final int height = MeasureSpec.getSize(heightMeasureSpec);

    int currentHeight = paddingTop;
    int currentLineHeight = 0;
    // A row starts at both paddings. With width 300, 10px padding on each side and children 100
    // wide, two children fill 220 and the third would make 320, so it starts a new row.
    int currentWidth = paddingLeft + paddingRight;

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;

      LayoutParams p = child.getLayoutParams();
      int childWidth = 0;
      int childHeight = 0;
      if (p instanceof MarginLayoutParams) {
        // currentHeight is passed as the height already used, so children in lower rows are
        // offered less height.
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, currentHeight);
        childWidth = child.getMeasuredWidth() + ((MarginLayoutParams) p).leftMargin + ((MarginLayoutParams) p).rightMargin;
        childHeight = child.getMeasuredHeight() + ((MarginLayoutParams) p).topMargin + ((MarginLayoutParams) p).bottomMargin;
      } else {
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        childWidth = child.getMeasuredWidth();
        childHeight = child.getMeasuredHeight();
      }

      // next row
      if (currentWidth + childWidth > width) {
        if (singleLine) {
          // With singleLine the loop ends at the first wrap, so only the first row counts toward
          // the height.
          setMeasuredDimension(width, mode == MeasureSpec.EXACTLY ? height : currentHeight + currentLineHeight + paddingBottom);
          return;
        }

        // Moves down by the tallest child of the finished row plus lineSpacing.
        currentHeight += currentLineHeight + lineSpacing;
        currentWidth = paddingLeft + paddingRight;
        currentLineHeight = 0;
      }

      if (childHeight > currentLineHeight) {
        currentLineHeight = childHeight;
      }

      currentWidth += childWidth;
    }

    // Unless the height is EXACTLY, the result is every row plus the top and bottom padding.
    setMeasuredDimension(width, mode == MeasureSpec.EXACTLY ? height : currentHeight + currentLineHeight + paddingBottom);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int paddingLeft = getPaddingLeft();
    final int paddingRight = getPaddingRight();
    final int paddingTop = getPaddingTop();

    final int width = r - l;

    // used for spacers to determine how much to pad
    contentWidth = width - paddingLeft - paddingRight;

    int currentLeft = paddingLeft;
    int currentTop = paddingTop;
    int currentLineHeight = 0;
    int currentWidth = paddingLeft + paddingRight;

    int currentLineCount = 0;
    lineCounts.clear();

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;

      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // childLeft and childTop become the margin-adjusted corner, while childRawWidth and
      // childRawHeight include margins and drive both row advance and row height.
      int childLeft = currentLeft;
      int childTop = currentTop;
      int childRight = 0;
      int childBottom = 0;
      int childRawWidth = 0;
      int childRawHeight = 0;

      if (child.getLayoutParams() instanceof MarginLayoutParams) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        childRawWidth = childWidth + params.leftMargin + params.rightMargin;
        childRawHeight = childHeight + params.topMargin + params.bottomMargin;
        childRight = currentLeft + params.leftMargin + childWidth;
        childBottom = currentTop + params.topMargin + childHeight;
        childTop += params.topMargin;
        childLeft += params.leftMargin;
      } else {
        childRawWidth = childWidth;
        childRawHeight = childHeight;
        childRight = currentLeft + childWidth;
        childBottom = currentTop + childHeight;
      }

      // next row
      if (currentWidth + childRawWidth > width) {
        if (singleLine) {
          // With singleLine, children after the first row are not repositioned in this pass.
          lineCounts.add(currentLineCount);
          return;
        }

        // Closes the row with its count, then recomputes this child's rectangle from the new row's
        // origin.
        lineCounts.add(currentLineCount);

        currentTop += currentLineHeight + lineSpacing;
        currentLeft = paddingLeft;
        currentWidth = paddingLeft + paddingRight;
        childLeft = currentLeft;
        childTop = currentTop;
        currentLineCount = 0;
        currentLineHeight = 0;

        childRight = currentLeft + childWidth;
        childBottom = currentTop + childHeight;

        if (child.getLayoutParams() instanceof MarginLayoutParams) {
          MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
          childRight = currentLeft + params.leftMargin + childWidth;
          childBottom = currentTop + params.topMargin + childHeight;
          childTop += params.topMargin;
          childLeft += params.leftMargin;
        }
      }

      child.layout(childLeft, childTop, childRight, childBottom);
      ++currentLineCount;

      if (childRawHeight > currentLineHeight) {
        currentLineHeight = childRawHeight;
      }

      currentWidth += childRawWidth;
      currentLeft += childRawWidth;
    }
    // Records the last row, so lineCounts holds one entry per row, which is 0 when no child is
    // visible.
    lineCounts.add(currentLineCount);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With no children, the layout takes every touch itself.
    if (getChildCount() == 0) {
      return true;
    }

    return super.onInterceptTouchEvent(ev);
  }

  /**
   * Post a runnable on the message queue which reorders the child views so
   * that each row is filled as fully as possible.
   */
  public void postOptimalLayout() {
    post(new Runnable() {
      @Override
      public void run() {
        optimalLayout();
      }
    });
  }

  private void optimalLayout() {
    // Spacers are left out here and never re-added below, so reordering also drops any
    // justification padding.
    int numChildren = getChildCount();
    if (numChildren == 0) return;
    int numRealChildren = 0;
    for (int i = 0; i < numChildren; i++) {
      if (!(getChildAt(i) instanceof Spacer)) numRealChildren++;
    }
    View[] children = new View[numRealChildren];
    int[] sizes = new int[numRealChildren];
    // Find all of the child views and their actual widths
    int realIndex = 0;
    for (int i = 0; i < numChildren; i++) {
      View child = getChildAt(i);
      if (child instanceof Spacer) continue;

      children[realIndex] = child;

      LayoutParams params = child.getLayoutParams();
      // Uses widths from the last measure pass; the children are not remeasured here.
      int width = child.getMeasuredWidth();
      if (params instanceof MarginLayoutParams)
        sizes[realIndex] = width + ((MarginLayoutParams) params).leftMargin + ((MarginLayoutParams) params).rightMargin;
      else
        sizes[realIndex] = width;
      realIndex++;
    }

    // limit individual element sizes to the container width
    int[] limitSizes = new int[numRealChildren];
    // Clamping keeps every size inside the packing table's columns, so an oversized view can fill
    // a row by itself.
    for (int i = 0; i < numRealChildren; i++)
      limitSizes[i] = sizes[i] > contentWidth ? contentWidth : sizes[i];

    // run recursive row packing algorithm
    distributeViews(children, limitSizes);

    // re-add all the remaining views to our container
    removeAllViews();
    // pendingViews holds every real child in row order, so re-adding them in that order lets
    // onLayout's wrapping rebuild those rows.
    for (View view : pendingViews)
      addView(view);

    pendingViews.clear();
  }

  private void distributeViews(View[] children, int[] sizes) {
    int numChildren = children.length;

    // fit[i][j] is the largest total width that a subset of the first i views can reach within j
    // pixels, a 0/1 knapsack in which each view's weight and value are both its width.
    int[][] fit = new int[numChildren + 1][contentWidth + 1];
    // fill fit inner lists with zero
    for (int i = 0; i < numChildren + 1; i++)
      for (int j = 0; j < contentWidth; j++)
        fit[i][j] = 0;

    boolean[] s = new boolean[numChildren];
    // fill s with false
    for (int i = 0; i < numChildren; i++)
      s[i] = false;

    for (int i = 1; i <= numChildren; i++)
    // count upwards by 1
    {
      // Below the view's own width it cannot be added, so the best value stays the one without it.
      for (int j = 0; j < sizes[i - 1]; j++)
        fit[i][j] = fit[i - 1][j];
      for (int j = sizes[i - 1]; j <= contentWidth; j++)
      // count from "left" of array to "right"
      {
        // Keeps the better choice: leave the view out, or add its width to the best fit of the
        // remaining j minus its size.
        if (fit[i - 1][j] > (fit[i - 1][j - sizes[i - 1]] + sizes[i - 1]))
          fit[i][j] = fit[i - 1][j];
        else
          fit[i][j] = fit[i - 1][j - sizes[i - 1]] + sizes[i - 1];
      }
    }
    // Walks back from the full width and takes a view when its table entry equals the entry
    // without it plus its width. With contentWidth 10 and sizes 6, 5, 4, fit[3][10] is 10 and
    // matches fit[2][6]+4, fit[2][6] is 6 and does not match fit[1][1]+5, and fit[1][6] matches,
    // so 6 and 4 form the row.
    int nSpace = contentWidth;
    int nChildView = numChildren;
    while (nChildView > 0) {
      if (nSpace < sizes[nChildView - 1]) { --nChildView; continue; }
      if (fit[nChildView][nSpace] == fit[nChildView - 1][nSpace - sizes[nChildView - 1]] + sizes[nChildView - 1]) {
        s[nChildView - 1] = true;
        nSpace = nSpace - sizes[nChildView - 1];
      }
      --nChildView;
    }
    // s now marks the views that fill one row
    // move the marked views to pendingViews and pack the rest recursively
    for (int i = 0; i < s.length; i++)
      if (s[i]) {
        // Chosen views keep their original relative order within the row.
        pendingViews.add(children[i]);
        --numChildren;
      }
    if (numChildren == 0) return;
    View[] newChildren = new View[numChildren];
    int[] newSizes = new int[numChildren];
    int j = 0;
    for (int i = 0; i < s.length; i++)
      if (s[i] == false) {
        newChildren[j] = children[i];
        newSizes[j] = sizes[i];
        ++j;
      }
    // Each recursive call packs one more row from the views not chosen yet.
    distributeViews(newChildren, newSizes);
  }

  public void postJustifyLayout() {
    post(new Runnable() {
      @Override
      public void run() {
        justifyRows();
      }
    });
  }

  private void justifyRows() {
    int numChildren = getChildCount();
    if (numChildren == 0) return;
    int numRealChildren = 0;
    for (int i = 0; i < numChildren; i++) {
      if (!(getChildAt(i) instanceof Spacer)) numRealChildren++;
    }
    View[] children = new View[numRealChildren];
    int[] sizes = new int[numRealChildren];
    // Find all of the child views and their actual widths
    int realIndex = 0;
    for (int i = 0; i < numChildren; i++) {
      View child = getChildAt(i);
      if (child instanceof Spacer) continue;
      children[realIndex] = child;
      LayoutParams params = child.getLayoutParams();
      int width = child.getMeasuredWidth();
      if (params instanceof MarginLayoutParams)
        sizes[realIndex] = width + ((MarginLayoutParams) params).leftMargin + ((MarginLayoutParams) params).rightMargin;
      else sizes[realIndex] = width;
      realIndex++;
    }

    // remove all views -- we'll re-add them soon
    removeAllViews();
    // Rows are filled greedily against contentWidth, which already excludes padding, so
    // currentWidth starts at 0.
    int currentWidth = 0;
    // index of the first view of the current line
    int lastViewIndex = 0;
    for (int i = 0; i < numRealChildren; i++) {
      // if this view no longer fits on the current line
      if (currentWidth + sizes[i] > contentWidth) {
        // The row spans lastViewIndex to i-1, and lineViews counts its gaps, one fewer than its
        // views.
        int spaceRemaining = contentWidth - currentWidth;
        int lineViews = i - 1 - lastViewIndex;
        // Negative only when view i opens its row and is wider than contentWidth; it is added
        // alone and the next row starts after it.
        if (lineViews < 0) {
          addView(children[i]);
          ++lastViewIndex;
          currentWidth = 0;
          continue;
        }
        if (lineViews > 0) {
          // Splits the spare space equally across the gaps and drops the remainder. With
          // contentWidth 300 and widths 100 and 80 before a 150, 120 remain with one gap, so a
          // 120px Spacer goes between them. All Spacers of the row share one params object.
          int padSize = spaceRemaining / lineViews;
          MarginLayoutParams lp = new MarginLayoutParams(padSize, 0);
          for (int j = lastViewIndex; j < i - 1; j++) {
            addView(children[j]);
            addView(new Spacer(context), lp);
          }
        }
        // The row's last view gets no Spacer after it, so the row ends short of contentWidth only
        // by the remainder of the division.
        addView(children[i - 1]);
        lastViewIndex = i;
        i -= 1;    // move counter back so we don't skip last view
        currentWidth = 0;
      } else currentWidth += sizes[i];
    }
    // add remaining views
    for (int i = lastViewIndex; i < numRealChildren; i++)
      addView(children[i]);
  }

  public void postFullLayout() {
    post(new Runnable() {
      @Override
      public void run() {
        // Both steps run in one message, so justifyRows reuses the measured widths and
        // contentWidth from the layout that came before optimalLayout.
        optimalLayout();
        justifyRows();
      }
    });
  }

  public void showFirstLines(final int count) {
    post(new Runnable() {
      @Override
      public void run() {
        // Clamped to the number of rows recorded by the last onLayout.
        int lines = count;
        if (lines > lineCounts.size())
          lines = lineCounts.size();

        int showCount = 0;
        for (int i = 0; i < lines; ++i)
          showCount += lineCounts.get(i);

        List<View> testViews = new ArrayList();
        // Keeps the first showCount children by index; every later child is removed and not
        // re-added.
        for (int i = 0; i < showCount; ++i) {
          View v = getChildAt(i);
          testViews.add(v);
        }

        removeAllViews();

        for (View v : testViews) {
          FlowLayoutView.this.addView(v);
        }
      }
    });
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    // Gives every child MarginLayoutParams, so the margin branches apply to inflated children and
    // to children added without params.
    return new MarginLayoutParams(p);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(super.generateDefaultLayoutParams());
  }


  private Context context;

  /**
   * A ghost view, used to pad rows so views justify to the width of the container.
   */
  class Spacer extends View {
    public Spacer(Context context) {
      super(context);
    }
  }

}
