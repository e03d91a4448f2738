/*
 * ViewPager whose height follows one chosen content view. After setMeasuredView, each measure pass
 * measures that view with unbounded height, then forces the pager to exactly that natural height
 * at the given width. Without a content view it measures as a normal ViewPager.
 */
package evratix.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的高宽优化
 * 由于ViewPager在Scrollow中，不能使用match_parent。现在将匹配父类转换为包裹内容，需要重写onMeasure方法自动修复大小的一致性。
 * 通过 setMeasuredView 告诉当前的View待处理的View。
 */

public class AutoHeightViewPager extends ViewPager
{

    private View contentView;


    public AutoHeightViewPager(Context context)
    {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (contentView == null)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // UNSPECIFIED lets the view report its full content height rather than a height
            // bounded by the pager's parent.
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = contentView.getMeasuredHeight();
            if (height <= 0) height = 0;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setMeasuredView(View contentView)
    {
        this.contentView = contentView;
        // Triggers a new layout so the next onMeasure uses the newly chosen view's height.
        requestLayout();
    }

    public int measureViewHeight(View view)
    {
        if (view == null) return 0;
        // A spec of 0 is UNSPECIFIED with size 0 in both dimensions, so the result is the view's
        // unconstrained natural height.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

}
