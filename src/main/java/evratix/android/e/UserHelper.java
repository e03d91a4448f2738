/*
 * Adds nothing to OneDriveHelper: its only constructor passes the activity straight to the parent,
 * so all behaviour is the parent's.
 */
package evratix.android.e;

import evratix.android.activity.BaseActivity;
import evratix.android.widget.OneDriveHelper;

/**
 * The settings screen's name for the Live account helper of its activity: widget.OneDriveHelper,
 * which signs the user in and out and reaches the user's OneDrive files.
 */
public class UserHelper extends OneDriveHelper {
    public UserHelper(BaseActivity activity) {
        super(activity);
    }
}
