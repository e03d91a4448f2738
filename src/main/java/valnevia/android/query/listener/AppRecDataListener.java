/*
 * Callback for an app-recommendation query: either an error message or the list of items.
 */
package valnevia.android.query.listener;

import evratix.appRecommendation.AppItemEvent;

import java.util.ArrayList;

public interface AppRecDataListener
{

    public void onQueryError(String errorMessage);

    public void onQueryComplete(ArrayList<AppItemEvent> data);

}
