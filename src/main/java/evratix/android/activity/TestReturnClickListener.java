/*
 * Finishes the held flash-card test activity on click. This is the same action as the back
 * listener, so the previous screen comes back.
 */
package evratix.android.activity;

import android.view.View;

/**
 * Return button of the flash-card test: closes the test and so returns to the unit list.
 */
class TestReturnClickListener implements View.OnClickListener {
	private final FlashCardTestActivity activity;

	TestReturnClickListener(FlashCardTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
