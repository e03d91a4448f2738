/*
 * Shows a two-button AlertDialog and routes each button to the matching public callback field. The
 * fields are read when a button is pressed, not when the dialog is built, so a callback assigned
 * after showStartAlertDialog still runs.
 */
package evratix.android.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with two answer buttons: the first text is the left (negative) button and calls
 * onSecondClicked, the second text is the right (positive) button and calls onFirstClicked. A
 * callback left null just closes the dialog.
 */
public class AlertDialogUtility {

    public interface FirstClickedCallback {
        void FirstClicked();
    }

    public interface SecondClickedCallback {
        void SecondClicked();
    }

    public FirstClickedCallback onFirstClicked;
    public SecondClickedCallback onSecondClicked;

    /**
     * Must run on the main thread with a context that can host a window, such as an Activity, as
     * AlertDialog requires; a press on either button also closes the dialog, whether or not its
     * callback is set.
     */
    public void showStartAlertDialog(String message, String leftButton, String rightButton, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(leftButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSecondClicked != null) {
                            onSecondClicked.SecondClicked();
                        }
                    }
                })
                .setPositiveButton(rightButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onFirstClicked != null) {
                            onFirstClicked.FirstClicked();
                        }
                    }
                })
                .show();
    }
}
