/*
 * Passes every unit row tap, with its parent, view, position and row ID unchanged, to the unit
 * activity's openFlashCard, which does all the work.
 */
package evratix.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped unit row opens the flash-card test of that unit.
 */
class UnitItemClickListener implements AdapterView.OnItemClickListener {
	private final FlashCardUnitActivity activity;

	UnitItemClickListener(FlashCardUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
		activity.openFlashCard(parent, view, position, rowID);
	}
}
