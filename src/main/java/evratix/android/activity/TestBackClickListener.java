/*
 * Finishes the held flash-card test activity whenever the back view is clicked; it keeps no other
 * state.
 */
package evratix.android.activity;

import android.view.View;

/**
 * Back button of the flash-card test: closes the test.
 */
class TestBackClickListener implements View.OnClickListener {
	private final FlashCardTestActivity activity;

	TestBackClickListener(FlashCardTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
