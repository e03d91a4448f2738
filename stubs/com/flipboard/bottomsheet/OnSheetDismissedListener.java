/*
 * Stand-in for Flipboard bottomsheet (com.flipboard.bottomsheet, not served by Maven Central): only
 * the members this app uses. The sheet is shown at the bottom over a dimmed screen, without the
 * drag animation.
 */
package com.flipboard.bottomsheet;

/** Told when the shown sheet is dismissed. */
public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
