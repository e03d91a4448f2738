/*
 * Callback for a homepage query that returns a list of HomepageData entries, or an error message.
 */
package valnevia.android.query.listener;

import valnevia.android.query.schema.HomepageData;

import java.util.ArrayList;

public interface HomepageDataV2listener
{

    public void onQueryError(String errorMessage);

    public void onQueryComplete(ArrayList<HomepageData> data);

}
