/*
 * Runs quarter-turn 3D flips on a view that turn about the screen centre over 500 ms. Each public
 * method passes fixed start and end angles to runFlip: flipIn turns from 90 to 0 degrees, flipOut
 * from 0 to -90, and flipOutReverse from 0 to 90. flipBetween takes any two whole-degree angles.
 * runFlip builds the rotation, keeps its final frame, and reports the end to an optional callback.
 */
package evratix.android.widget;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import evratix.android.view.animation.Rotate3dAnimation;

public class FlipAnimationUtil {
    private final static int DURATION_MS = 500;
    private final static float DEFAULT_DEPTH = 0.0f;

    public interface AnimationEndCallback {
        public void onEnd();
    }

    public static void flipIn(View target, WindowManager wm) {
        flipIn(target, wm, null);
    }

    public static void flipIn(View target, WindowManager wm, FlipAnimationUtil.AnimationEndCallback callback) {
        runFlip(90.0f, 0.0f, false, target, wm, callback);
    }

    public static void flipOut(View target, WindowManager wm) {
        flipOut(target, wm, null);
    }

    public static void flipOut(View target, WindowManager wm, FlipAnimationUtil.AnimationEndCallback callback) {
        runFlip(0.0f, -90.0f, true, target, wm, callback);
    }

    public static void flipBetween(int from, int end, View target, WindowManager wm, FlipAnimationUtil.AnimationEndCallback callback) {
        runFlip(from, end, true, target, wm, callback);
    }

    public static void flipOutReverse(View target, WindowManager wm, FlipAnimationUtil.AnimationEndCallback callback) {
        runFlip(0.0f, 90.0f, true, target, wm, callback);
    }

    /**
     * The pivot comes from the default display size, not from the target's bounds; on a 1080 by
     * 1920 display it is (540, 960). The boolean is passed straight to Rotate3dAnimation, and only
     * flipIn passes false.
     */
    private static void runFlip(float in, float out, boolean rorateDown, View target, WindowManager wm, final FlipAnimationUtil.AnimationEndCallback callback) {

        final Display display = wm.getDefaultDisplay();

        // Find the center of the screen
        final float centerX = display.getWidth() / 2.0f;
        final float centerY = display.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener reports the end of the rotation to the callback
        final Rotate3dAnimation rotation = new Rotate3dAnimation(in, out, centerX, centerY, DEFAULT_DEPTH, rorateDown);
        // reset clears any earlier run state before the animation is configured and started.
        rotation.reset();
        rotation.setDuration(DURATION_MS);
        // Fill-after keeps the view at the end angle instead of snapping back to the start angle.
        rotation.setFillAfter(true);
        // Accelerate interpolation starts the turn slowly and speeds up toward the end angle.
        rotation.setInterpolator(new AccelerateInterpolator());
        // Without a callback no listener is attached, so nothing is told when the flip ends.
        if (callback != null) {
            rotation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    callback.onEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
        // Any running animation on the view is cleared first, so the new flip does not compete
        // with an earlier one.
        target.clearAnimation();
        target.startAnimation(rotation);
    }
}
