/*
 * Flips the unit list adapter's showExplanations flag. It stores the new value as the string
 * "true" or "false", then tells the adapter to redraw so the rows follow it.
 */
package evratix.android.activity;

import android.view.View;

import evratix.android.util.AppSettings;

/**
 * Shows or hides the explanations of the unit list and keeps the choice under
 * "<notebook GUID>-showExp", the key that FlashCardUnitActivity.onResume reads back.
 */
class ToggleExpClickListener implements View.OnClickListener {
	private final FlashCardUnitActivity activity;

	ToggleExpClickListener(FlashCardUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.adapter.showExplanations = !activity.adapter.showExplanations;
		// The key holds the notebook GUID, so each notebook keeps its own choice.
		new AppSettings(activity).put(activity.wordListManager.currentNotebook.getGUID() + "-showExp",
				String.valueOf(activity.adapter.showExplanations));
		activity.adapter.notifyDataSetChanged();
	}
}
