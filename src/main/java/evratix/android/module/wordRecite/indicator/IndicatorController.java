/*
 * Wraps an indicator strip inside a given LinearLayout and ties its second and third indicators to
 * indices 0 and 1. The constructor looks up those two indicators' text, image and container views
 * and routes clicks on each container to the public listener. select(id) repaints the pair: the
 * chosen indicator gets the highlight text color and a visible image, and the other gets the
 * disabled color and a hidden image. A click does not repaint anything by itself; the listener or
 * another caller has to call select to change the look.
 */
package evratix.android.module.wordRecite.indicator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

/**
 * 控制两个指示器的选中状态
 */
public class IndicatorController {
    private Context context;
    private LinearLayout root;
    private TextView tvIndicator1, tvIndicator2, tvIndicator3;
    private ImageView ivIndicator1, ivIndicator2, ivIndicator3;
    private LinearLayout indicator1Layout, indicator2Layout, indicator3Layout;
    /**
     * Public and may stay null; a click that arrives while no listener is set is dropped.
     */
    public IndicatorListener listener;

    /**
     * indicator_layout must contain the views with ids tv_indicator2/3, iv_indicator2/3 and
     * indicator2/3, because the casts and setOnClickListener calls below assume they were found.
     */
    public IndicatorController(LinearLayout indicator_layout, final Context context) {
        this.context = null;
        tvIndicator1 = null;
        tvIndicator2 = null;
        tvIndicator3 = null;
        ivIndicator1 = null;
        ivIndicator2 = null;
        ivIndicator3 = null;
        indicator1Layout = null;
        indicator2Layout = null;
        indicator3Layout = null;

        root = indicator_layout;
        this.context = context;

        tvIndicator2 = (TextView) root.findViewById(R.id.tv_indicator2);
        tvIndicator3 = (TextView) root.findViewById(R.id.tv_indicator3);
        ivIndicator2 = (ImageView) root.findViewById(R.id.iv_indicator2);
        ivIndicator3 = (ImageView) root.findViewById(R.id.iv_indicator3);
        indicator2Layout = (LinearLayout) root.findViewById(R.id.indicator2);
        indicator3Layout = (LinearLayout) root.findViewById(R.id.indicator3);

        // The second container reports index 0 and the third reports 1, so listener indices are
        // zero-based over the two wired indicators and match the cases in select.
        indicator2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndicatorSelected(0);
                }

            }
        });

        indicator3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndicatorSelected(1);
                }

            }
        });
    }

    /**
     * 根据id选择下标
     */
    public void select(int id) {
        // Any id other than 0 or 1 leaves both indicators as they were.
        switch (id) {
            case 0:
                tvIndicator2.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.word_result_reminder));
                ivIndicator2.setVisibility(View.VISIBLE);
                tvIndicator3.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.txt_disabled));
                ivIndicator3.setVisibility(View.GONE);
                break;
            case 1:
                tvIndicator2.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.txt_disabled));
                ivIndicator2.setVisibility(View.GONE);
                tvIndicator3.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.word_result_reminder));
                ivIndicator3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 指示器选择监听
     */
    public static interface IndicatorListener {
        public void onIndicatorSelected(int nIndex);
    }

}
