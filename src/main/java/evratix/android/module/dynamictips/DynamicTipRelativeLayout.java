/*
 * Adds DynamicTipView tips to this layout, each bound to an anchor view. The anchor can be passed
 * in directly, looked up by id in the activity window's decor view, or found among the system
 * action bar's parts. Those are the home button id, the action_bar_title id resolved by name from
 * system resources, or the overflow button. The overflow button is located by walking the action
 * bar's children and matching on class simple names. Every lookup that finds nothing returns null
 * and adds no tip.
 */
package evratix.android.module.dynamictips;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class DynamicTipRelativeLayout extends RelativeLayout {

    public static final String ID_TYPE = "id";
    public static final String ANDROID_PACKAGE = "android";
    public static final String ACTION_BAR_TITLE = "action_bar_title";
    public static final String ACTION_BAR = "action_bar";
    public static final String ACTION_MENU_VIEW = "ActionMenuView";
    public static final String OVERFLOW_MENU_BUTTON = "OverflowMenuButton";

    public DynamicTipRelativeLayout(Context context) {
        super(context);
    }

    public DynamicTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 显示小贴士
     *
     * @param config
     * @param anchor 指向 View
     */
    public DynamicTipView showTip(ToolTipConfig config, View anchor) {
        DynamicTipView view = new DynamicTipView(getContext());
        view.setToolTip(config, anchor);
        addView(view);
        return view;
    }

    /**
     * 显示小贴士于某个 View 中
     *
     * @param activity
     * @param config
     * @param anchor 指向 View 的资源 ID
     */
    public DynamicTipView showTipOnView(Activity activity, ToolTipConfig config, int anchor) {
        // The tip is built before the lookup, so if the anchor is missing it is simply discarded.
        DynamicTipView view = new DynamicTipView(getContext());
        View anchorView = activity.getWindow().getDecorView().findViewById(anchor);
        if (anchorView == null) return null;
        view.setToolTip(config, anchorView);
        addView(view);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DynamicTipView showTipOnHome(Activity activity, ToolTipConfig config) {
        return showTipOnView(activity,config,android.R.id.home);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DynamicTipView showTipOnTitle(Activity activity, ToolTipConfig config) {
        // The title has no public id constant, so its id is resolved at runtime from the system
        // resources by name.
        return showTipOnView(activity,config,Resources.getSystem().getIdentifier(ACTION_BAR_TITLE, ID_TYPE, ANDROID_PACKAGE));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DynamicTipView showTipOnOverflow(Activity activity, ToolTipConfig config){
        View overflow = findOverflowButton(activity);
        if (overflow == null) return null;
        return showTip(config,overflow);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static View findOverflowButton(Activity act) {

        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        // The action bar view is likewise resolved by name and cast to ViewGroup, so the search
        // only works where that id exists.
        int id = Resources.getSystem().getIdentifier(ACTION_BAR, ID_TYPE, ANDROID_PACKAGE);
        ViewGroup actionBarView = (ViewGroup) decorView.findViewById(id);
        if (actionBarView == null) return null;
        final int childCount=actionBarView.getChildCount();

        ViewGroup actionMenuView=null;
        // Matching is on the exact simple class name, and if several children match, the last one
        // wins.
        for(int i=0;i<childCount;i++){
            View v=actionBarView.getChildAt(i);
            if(v.getClass().getSimpleName().equals(ACTION_MENU_VIEW)) actionMenuView=(ViewGroup) actionBarView.getChildAt(i);
        }
        if (actionMenuView == null) return null;
        final int count = actionMenuView.getChildCount();
        View v = null;
        // Same search one level deeper: the overflow button is looked for inside the action menu
        // view, again keeping the last match.
        for (int i = 0; i < count; i++) {
            final View child = actionMenuView.getChildAt(i);
            if (child.getClass().getSimpleName().equals(OVERFLOW_MENU_BUTTON)) {
                v = actionMenuView.getChildAt(i);
            }
        }
        return v;
    }
}
