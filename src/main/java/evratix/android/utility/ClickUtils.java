/*
 * Keeps one static timestamp shared by every caller, so a click anywhere counts against the last
 * click anywhere.
 */
package evratix.android.utility;

/** Tells a second click that follows the last one too soon (within 500 ms). */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /** True when this click comes less than 500 ms after the last one; records this click. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        // Recorded even for fast clicks: with clicks 300 ms apart, every click after the first is
        // fast, since each one restarts the 500 ms window.
        lastClickTime = now;
        return fast;
    }
}
