/*
 * ScrollView that shows a floating shortcut button once scrolled down and scrolls back to the top
 * when it is tapped. setScrollListener registers the button and a listener and must be called
 * before any scrolling, since onScrollChanged uses floatButton without a null check. Each scroll
 * change updates the button's visibility and notifies the listener.
 */
package evratix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import evratix.android.activity.R;

public class WordResultScrollView extends ScrollView implements View.OnClickListener{

    private ScrollListener scrollListener;
    private ImageView floatButton;

    public WordResultScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ImageView floatButton, ScrollListener scrollListener) {
        this.floatButton = floatButton;
        floatButton.setOnClickListener(this);
        this.scrollListener = scrollListener;
    }
    @Override
    protected void onScrollChanged( int l, int t, int oldl, int oldt ) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The button shows once the vertical scroll reaches 500 pixels and is removed from layout
        // above that.
        if(t >= 500){
            floatButton.setVisibility(VISIBLE);
        }else {
            floatButton.setVisibility(GONE);
        }

        if (scrollListener != null)
        scrollListener.onScrolled();
    }

    @Override
    public void onClick(View v) {
        // Only a view with this id scrolls back to the top, so the registered button must carry
        // it.
        if (v.getId() == R.id.iv_float_shortcut)
            smoothScrollTo(0, 0);
    }

    public interface ScrollListener {
        void onScrolled();
    }
}
