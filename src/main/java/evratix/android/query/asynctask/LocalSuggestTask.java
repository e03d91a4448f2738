/*
 * Looks up suggestions for a typed word in the local dictionary database off the main thread and
 * reports them to a SuggestListCallback with the word attached. queryLocal chooses the sorted or
 * plain lookup from the smartSuggestion setting and keeps the pairs in a field. deliverResult then
 * sends either those pairs or an error code back with the same word.
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.query.callback.SuggestListCallback;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.schema.QueryResponse;

import java.util.ArrayList;

public class LocalSuggestTask extends AsyncTask<String, Void, String> {
    private SuggestListCallback callback;
    private DictionaryDatabase localDict = null;
    /**
     * count is passed to both lookups; pageSize only to the sorted one.
     */
    private int pageSize = 1000;
    private int count = 20;
    private ArrayList<Pair<String, String>> pairs = null;
    private String word;
    private QueryResponse schemaResult;
    public LocalSuggestTask(SuggestListCallback aCallback) {
        callback = aCallback;
        localDict = DictionaryDatabase.getInstance();
    }

    @Override
    protected String doInBackground(String... params) {
        return queryLocal(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String queryLocal(String... params) {
        word = params[0];
        String error = "";
        try {
            if (PersonalizationSettings.smartSuggestion) {
                pairs = localDict.getSortedSuggestions(word, pageSize, count);
            } else {
                pairs = localDict.getSuggestions(word, count);
            }
        } catch (Exception e) {
            error = "localdicterror";
        }
        return error;
    }

    protected void deliverResult(String error) {
        if (error.length() > 0) {
            callback.onError(word, error);
        } else {
            callback.onResult(word, pairs);
        }
    }
}
