/*
 * Ends the flash-card test from its finishing dialog: a button click first dismisses the dialog,
 * then finishes the held test activity.
 */
package evratix.android.activity;

import android.content.DialogInterface;

/**
 * Button of the dialog that ends a flash-card test: closes the dialog and the test.
 */
class FinishDialogListener implements DialogInterface.OnClickListener {
	private final FlashCardTestActivity activity;

	FinishDialogListener(FlashCardTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
