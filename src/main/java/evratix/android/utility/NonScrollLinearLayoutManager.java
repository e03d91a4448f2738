/*
 * Sizes the RecyclerView to its first item: when the adapter has items, the width is the size in
 * the width spec and the height is item 0's measured height under the same specs.
 */
package evratix.android.utility;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 按第一个子项的高度测量RecyclerView
 */
public class NonScrollLinearLayoutManager extends LinearLayoutManager {


    public NonScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {


        if (state.getItemCount() > 0){
            // Item 0 is fetched from the recycler and measured here only to size the list; it is
            // not laid out by this method.
            View view = recycler.getViewForPosition(0);
            if (view != null){
                measureChild(view, widthSpec, heightSpec);
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);

                int measureHeight = view.getMeasuredHeight() ;

                setMeasuredDimension(measuredWidth, measureHeight);

            }
    }
    }
}
