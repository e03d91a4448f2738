/*
 * A ScrollView whose measured height is capped at 36% of the height ScreenMetrics.getPixelHeight()
 * reports, so short content wraps and taller content scrolls inside the cap.
 */
package evratix.android.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import evratix.android.utility.ScreenMetrics;

public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored and replaced by AT_MOST 36% of the screen height,
        // truncated to int; for example, 1280 gives 460 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (ScreenMetrics.getPixelHeight() * 0.36), MeasureSpec.AT_MOST));
    }
}
