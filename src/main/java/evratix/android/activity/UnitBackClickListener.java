/*
 * Finishes the held unit list activity when its back view is clicked; it keeps no state of its
 * own.
 */
package evratix.android.activity;

import android.view.View;

/**
 * Back button of the flash-card unit list: closes the unit list.
 */
class UnitBackClickListener implements View.OnClickListener {
	private final FlashCardUnitActivity activity;

	UnitBackClickListener(FlashCardUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
