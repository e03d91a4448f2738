/*
 * Stand-in for Flipboard bottomsheet (com.flipboard.bottomsheet, not served by Maven Central): only
 * the members this app uses. The sheet is shown at the bottom over a dimmed screen, without the
 * drag animation.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose first child is the screen content; showWithSheetView lays a sheet view over its
 * lower part, with the rest dimmed. A tap on the dimmed part dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    private View dimView;
    private View sheetView;
    private boolean peekOnDismiss;
    private final List<OnSheetDismissedListener> dismissListeners = new ArrayList<>();

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether a dismissed expanded sheet goes back to its peek height first (kept, not animated). */
    public void setPeekOnDismiss(boolean peekOnDismiss) {
        this.peekOnDismiss = peekOnDismiss;
    }

    public boolean getPeekOnDismiss() {
        return peekOnDismiss;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public View getSheetView() {
        return sheetView;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissListeners.remove(listener);
    }

    public void showWithSheetView(View sheet) {
        // A sheet already shown is removed here without calling the dismiss listeners. The library
        // instead dismisses it the usual way, listeners included, and shows the new sheet once
        // that is done.
        if (sheetView != null) {
            removeSheet();
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sheet.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        ViewGroup.LayoutParams given = sheet.getLayoutParams();
        int height = given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(sheet, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        sheetView = sheet;
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        // The views go at once and the listeners are called right away, while the library calls
        // them only when its slide-down animation ends.
        removeSheet();
        for (OnSheetDismissedListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismissed(this);
        }
    }

    private void removeSheet() {
        removeView(dimView);
        removeView(sheetView);
        dimView = null;
        sheetView = null;
    }
}
