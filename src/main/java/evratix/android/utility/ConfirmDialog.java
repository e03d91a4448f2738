/*
 * Shows a two-button alert dialog and forwards each button click to the matching public callback
 * field, if one is set.
 */
package evratix.android.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog {
    public interface PositiveCallback { public void onCallback(); }
    public interface NegativeCallback { public void onCallback(); }

    /**
     * Either callback may stay null; the button then only closes the dialog, because AlertDialog
     * buttons dismiss it after their listener runs.
     */
    public PositiveCallback positiveCallback = null;
    public NegativeCallback negativeCallback = null;

    /**
     * A new dialog is built on every call, and the context must be one that can host a dialog,
     * such as an Activity.
     */
    public void show(String title, String posButton, String negButton, Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_gray);
        builder.setTitle(title);

        // The listener reads the callback field when the button is clicked, so a callback assigned
        // after show() still runs.
        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(positiveCallback != null) {
                    positiveCallback.onCallback();
                }
            }
        });

        builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(negativeCallback != null) {
                    negativeCallback.onCallback();
                }
            }
        });
        builder.create().show();
    }
}
