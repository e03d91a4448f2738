/*
 * Looks up auto-suggestions for a typed prefix in the local dictionary on a background thread. It
 * passes the word/definition pairs, or "localdicterror" if the lookup throws, to the listener on
 * the UI thread. The PersonalData smart suggestion flag picks between a reordering lookup and a
 * plain one.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import evratix.android.personalization.PersonalData;

import valnevia.android.query.listener.QueryAutosuggListener;
import valnevia.android.query.local.LocalDictionaryProxy;
import valnevia.android.query.schema.ResultSet;

import java.util.ArrayList;

/**
 * Query Auto Suggestion async task
 */
public class QueryAutoSuggestionAsyncTask extends AsyncTask<String, Void, String> {
    private QueryAutosuggListener queryAutosuggListener;
    private LocalDictionaryProxy mLocalProxy = null;
    private ResultSet resultSet;
    private String query;
    /**
     * Passed only to the smart lookup, alongside yieldNum.
     */
    private int reorderNum = 1000;
    /**
     * Result limit passed to both lookups.
     */
    private int yieldNum = 20;
    private ArrayList<Pair<String, String>> wordDefiPairArrayList = null;

    public QueryAutoSuggestionAsyncTask(QueryAutosuggListener queryAutosuggListener){
        this.queryAutosuggListener = queryAutosuggListener;
        mLocalProxy = LocalDictionaryProxy.getInstance();
    }

    @Override
    protected String doInBackground(String... params)
    {
        query = params[0];
        String errorMessage = "localdicterror";

        try {
            if (PersonalData.smartSuggestion){
                wordDefiPairArrayList = mLocalProxy.getAutoSugArrayList(query, reorderNum,yieldNum);
            } else {
                wordDefiPairArrayList = mLocalProxy.getAutoSugArrayList(query, yieldNum);
            }
            // Reached only if the lookup did not throw; whatever list the proxy returned is
            // delivered as a success.
            errorMessage = "";
        } catch (Exception ex) {
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            queryAutosuggListener.onQueryError(query, errorMessage);
        } else {
            queryAutosuggListener.onQueryComplete(query, wordDefiPairArrayList);
        }
    }

}
