/*
 * Stand-in for Flipboard bottomsheet (com.flipboard.bottomsheet, not served by Maven Central): only
 * the members this app uses. The sheet is shown at the bottom over a dimmed screen, without the
 * drag animation.
 */
package com.flipboard.bottomsheet.commons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

/**
 * A fragment whose view is shown as the sheet of the activity's BottomSheetLayout; dismissing the
 * sheet removes the fragment.
 */
public class BottomSheetFragment extends Fragment {

    private static final String TAG = "bottom_sheet";

    private int bottomSheetLayoutId;
    private BottomSheetLayout bottomSheetLayout;
    private boolean dismissing;

    /** Adds the fragment and shows its view in the BottomSheetLayout with the given id. */
    public void show(FragmentManager manager, int bottomSheetLayoutId) {
        this.bottomSheetLayoutId = bottomSheetLayoutId;
        manager.beginTransaction().add(this, TAG).commit();
    }

    public void dismiss() {
        if (bottomSheetLayout != null && bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            removeSelf();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bottomSheetLayout == null && getActivity() != null && getView() != null) {
            // The layout is looked up in the activity only, while the library's fragment first
            // looks in its parent fragment's view when it is nested.
            bottomSheetLayout = getActivity().findViewById(bottomSheetLayoutId);
            if (bottomSheetLayout != null) {
                bottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout layout) {
                        layout.removeOnSheetDismissedListener(this);
                        removeSelf();
                    }
                });
                bottomSheetLayout.showWithSheetView(getView());
            }
        }
    }

    private void removeSelf() {
        if (dismissing || getFragmentManager() == null) {
            return;
        }
        dismissing = true;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
