/*
 * Detects when the soft keyboard is shown, hidden or resized, and tells the registered listeners.
 * On each global layout pass it compares the root view's height with the visible window frame. The
 * constructor registers the instance on the view's tree observer, so tracking starts as soon as
 * the object is built. keyboardShown decides which event a pass can fire, and setKeyboardShown can
 * override it. The height stored by the notify methods is the baseline for spotting later size
 * changes.
 */
package evratix.android.utility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import evratix.android.activity.BingDictionaryApplication;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private boolean keyboardShown;
    private int keyboardHeight;
    /**
     * A root height below this value is reported to listeners as isLand true.
     */
    private int landscapeHeightThreshold;
    /**
     * Bottom of the visible frame at the last shown or changed event. A different bottom fires a
     * change event even when the height barely moves.
     */
    private int lastVisibleBottom;
    private final List<OnSoftKeyboardListener> listeners = new LinkedList<>();

    public KeyboardVisibilityListener(View rootView, int thresholdPixel) {
        this(rootView, false, thresholdPixel);
    }

    public KeyboardVisibilityListener(View rootView, boolean keyboardShown, int thresholdPixel) {
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;
        this.landscapeHeightThreshold = thresholdPixel;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // Example: root height 1920 with a visible frame from 72 to 1100 gives 1920 - 1028 = 892.
        // This local hides the field, which keeps the last notified height.
        int keyboardHeight = screenHeight - (r.bottom - r.top);
        int dpThreshold = DensityUtil.dpToPx(150, BingDictionaryApplication.getContext());

        // Only transitions fire events. A shown event needs the state to be hidden and the height
        // to exceed 150 dp converted to pixels.
        if (!keyboardShown && keyboardHeight > dpThreshold) {
            keyboardShown = true;
            lastVisibleBottom = r.bottom;
            notifyKeyboardShown(screenHeight < landscapeHeightThreshold, keyboardHeight, r.top);
        } else if (keyboardShown && keyboardHeight < 270) {
            //force 270 as the hide threshold
            keyboardShown = false;
            notifyKeyboardHidden();
        } else if (keyboardShown && (Math.abs(this.keyboardHeight - keyboardHeight) > 40 ||
                r.bottom != lastVisibleBottom)) {
            lastVisibleBottom = r.bottom;
            notifyKeyboardHeightChanged(screenHeight < landscapeHeightThreshold, keyboardHeight, r.top);
        }
    }

    public void setKeyboardShown(boolean isKeyboardShown){
        this.keyboardShown = isKeyboardShown;
    }

    public boolean isKeyboardShown(){
        return this.keyboardShown;
    }
    public int getKeyboardHeight(){
        return keyboardHeight;
    }

    public void addListener(OnSoftKeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSoftKeyboardListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListeners() {
        return listeners.size() > 0;
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The height is stored before listeners run, so the next layout pass compares against it.
     * Listeners must not add or remove listeners inside these callbacks while the list is being
     * iterated.
     */
    private void notifyKeyboardShown(boolean isLand, int keyboardHeight, int visibleTop) {
        this.keyboardHeight = keyboardHeight;
        for (OnSoftKeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardShown(keyboardHeight, visibleTop, isLand);
        }
    }

    /**
     * Hiding does not reset keyboardHeight, so getKeyboardHeight still returns the last shown
     * height.
     */
    private void notifyKeyboardHidden() {

        for (OnSoftKeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardHeightChanged(boolean isLand, int keyboardHeight, int visibleTop) {
        this.keyboardHeight = keyboardHeight;
        for (OnSoftKeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardChanged(keyboardHeight, visibleTop, isLand);
        }
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardShown(int keyboardHeight, int visibleTop, boolean isLand);

        void onKeyboardHidden();

        void onKeyboardChanged(int keyboardHeight, int visibleTop, boolean isLand);
    }
}
