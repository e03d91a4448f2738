/*
 * Sets the status bar's colour, its see-through mode and its icon shade for an activity's window.
 * Colour and translucency need API 21 and icon shade API 23; below those the calls do nothing. On
 * MIUI the icon shade is also set through MIUI's own window flag by reflection, and
 * addStatusBarMarginTopTransparent pairs a clear bar with a top margin so a view is not covered.
 */
package evratix.android.utility;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/** Colour and icon style of the status bar, for screens drawn under a translucent status bar. */
public class StatusBarUtil {

    /** Dark (true) or light (false) status bar icons, API 23 and later. */
    public static void setStatusBarStyle(Window window, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // The flags are read first and only one bit is changed, so the other system UI flags
        // already on the decor view are kept.
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            // LIGHT_STATUS_BAR asks for dark icons over a light bar, so true sets it and false
            // clears it.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Dark or light status bar icons; on MIUI through its window flag, elsewhere as
     * setStatusBarStyle.
     */
    public static void setMiuiStatusBarDarkMode(Window window, boolean darkIcons) {
        if (MiuiUtils.isMiui()) {
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags(value, mask) changes only the bits in the mask: passing the flag
                // as value turns dark icons on, passing 0 turns them off.
                setExtraFlags.invoke(window, darkIcons ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
                // not the MIUI window: the standard flag below applies
            }
        }
        // Runs on every device, MIUI included, so the standard flag always matches the MIUI one.
        setStatusBarStyle(window, darkIcons);
    }

    /** The status bar in the colour, with the alpha (0 opaque to 255 clear) taken off it. */
    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the window draws system bar backgrounds and is
        // not translucent, hence both flag changes come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The bar is always opaque; alpha only darkens the colour, see mixAlpha.
        window.setStatusBarColor(mixAlpha(color, alpha));
    }

    /** Lets the content reach under the status bar, which gets black at the given alpha. */
    public static void setTranslucentStatusBarWithAlpha(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lays the content out under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha 0 gives a clear bar and 255 gives solid black.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * Lets the content reach under a clear status bar and moves the view down by the status bar's
     * height, so it is not covered.
     */
    public static void addStatusBarMarginTopTransparent(Activity activity, View view) {
        setTranslucentStatusBarWithAlpha(activity, 0);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The top margin is replaced, not added to; views whose params are not margin params, or
        // that have no params yet, are left where they are.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = getStatusBarHeight(activity);
            // setLayoutParams is needed for the changed margin to cause a new layout.
            view.setLayoutParams(params);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // status_bar_height is a platform dimension; the method answers 0 when the device does not
        // define it.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int mixAlpha(int color, int alpha) {
        // Scales each channel towards black by 1 - alpha/255 and rounds: colour (200, 100, 50)
        // with alpha 51 gives a factor of 0.8 and (160, 80, 40). Alpha 0 leaves the colour
        // unchanged and 255 gives black; the colour's own alpha is dropped.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, red, green, blue);
    }
}
