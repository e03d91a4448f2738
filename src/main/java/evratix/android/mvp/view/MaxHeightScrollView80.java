/*
 * A ScrollView whose measured height is capped at 15% of the height ScreenMetrics.getPixelHeight()
 * reports, so short content wraps and anything taller scrolls inside that cap.
 */
package evratix.android.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import evratix.android.utility.ScreenMetrics;

public class MaxHeightScrollView80 extends ScrollView {
    public MaxHeightScrollView80(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView80(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView80(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST 15% of the screen height, truncated to
        // int; for example, 1920 gives 288 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (ScreenMetrics.getPixelHeight() * 0.15), MeasureSpec.AT_MOST));
    }
}
