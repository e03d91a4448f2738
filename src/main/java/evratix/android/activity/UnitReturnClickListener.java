/*
 * Finishes the held unit list activity on click, the same action as the unit list's back listener.
 */
package evratix.android.activity;

import android.view.View;

/**
 * Return button of the flash-card unit list: closes the unit list and so returns to the screen
 * that opened it.
 */
class UnitReturnClickListener implements View.OnClickListener {
	private final FlashCardUnitActivity activity;

	UnitReturnClickListener(FlashCardUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
