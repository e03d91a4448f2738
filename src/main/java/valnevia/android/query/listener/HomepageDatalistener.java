/*
 * Callback for a homepage query that returns one HomepageData, or an error message.
 */
package valnevia.android.query.listener;

import valnevia.android.query.schema.HomepageData;

public interface HomepageDatalistener {
	public void onQueryError(String errorMessage);
	public void onQueryComplete(HomepageData homepagedata);
}
