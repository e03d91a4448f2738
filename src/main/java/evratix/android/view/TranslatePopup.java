/*
 * A full-width bar popup holding clear-all, hide-keyboard and translate buttons; taps are
 * forwarded to a PopupActionListener. The constructor reads the screen width and real height,
 * inflates the content, and sets up touch handling, so the popup neither takes focus nor closes
 * when touched outside. showAt places the bar at a height worked out from those measurements, the
 * caller's offsets and an optional navigation bar height. The context must be an Activity, since
 * initWindow and getRealScreenHeight cast it to one.
 */
package evratix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.ViewUtils;

import java.lang.reflect.Method;

import me.kareluo.ui.PopupView;

public class TranslatePopup extends PopupView {

    private Context context;

    private int screenWidth;
    private int realScreenHeight;
    /**
     * Distance up from the real bottom of the screen; setYOffset changes it for later showAt
     * calls.
     */
    private int yOffset;
    private int anchorOffset;
    private RelativeLayout contentView;
    private PopupActionListener actionListener;
    private boolean hasNavBar;

    public TranslatePopup(Context context, int yOffset, int anchorOffset, PopupActionListener listener) {
        super(context);

        this.context = context;
        this.yOffset = yOffset;
        this.anchorOffset = anchorOffset;
        actionListener = listener;
        contentView = (RelativeLayout) ViewUtils.inflateView(context, R.layout.view_popup_up_translate);

        initWindow();
        setContentView(contentView);
        // Not focusable, so the view underneath keeps focus and the soft keyboard.
        setFocusable(false);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consuming ACTION_OUTSIDE stops outside touches from dismissing the popup, even
                // though it is outside-touchable.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        checkNavigationBar();

        bindActions();
    }

    /**
     * Reads the screen size and sets the input modes of the popup
     */
    private void initWindow() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        realScreenHeight = getRealScreenHeight();
        screenWidth = outMetrics.widthPixels;

        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void bindActions() {
        TextView clearAllBtn = (TextView) (contentView.findViewById(R.id.tv_clear_all));
        ImageView hideKeyboardBtn = (ImageView) (contentView.findViewById(R.id.iv_hide_keyboard));
        TextView translateBtn = (TextView) (contentView.findViewById(R.id.tv_translate));

        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onClearAll();
            }
        });

        hideKeyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onHideKeyboard();
            }
        });

        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onTranslate();
            }
        });

    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void showAt(View v, boolean hasNavBar) {
        int height = DensityUtil.dpToPx(40, context);
        setHeight(height);
        setWidth(screenWidth);
        setAnimationStyle(R.style.popup_view_anim_style);
        // Gravity 0 measures from the top-left, so y is the bar's top edge. Example: real height
        // 1920, yOffset 800, anchorOffset 0, a 40dp bar at 120 pixels and no navigation bar gives
        // 1920-800+0-120-0 = 1000.
        showAtLocation(v, 0, 0, realScreenHeight - yOffset + anchorOffset - height - getNavBarHeight(hasNavBar));
    }

    private int getNavBarHeight(boolean hasNavBar) {
        if(hasNavBar) {
            // If the system has no such dimen, getIdentifier returns 0 and getDimensionPixelSize
            // then throws Resources.NotFoundException.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        else 
            return 0;
    }
    
    private boolean checkNavigationBar() {
        hasNavBar = false;
        Resources rs = context.getResources();
        // Starts from the system bool resource and falls back to false when it is missing.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // leaves the value taken from the resource.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // check the prop
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {

        }

        return hasNavBar;
    }
    
    private int getRealScreenHeight(){
        int realHeight = 0;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // getRealMetrics is called by reflection and fills dm with the full display size,
            // including system bars. If the call fails, the height stays 0.
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realHeight;
    }

    public interface PopupActionListener {
        void onClearAll();

        void onHideKeyboard();

        void onTranslate();
    }
}
