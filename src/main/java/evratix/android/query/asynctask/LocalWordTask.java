/*
 * Looks up a word in the local dictionary database in the background, preferring a merged
 * QueryResponse and otherwise parsing the raw XML definition into a WebResult wrapped in a new
 * response. word and result are set in the background step and read on the main thread by
 * deliverResult. That method reports either an error or the response to the listener, and unless
 * an error code was set it also records the word with its auto-suggest key in the query history.
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import evratix.android.query.callback.WordResultListener;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.parser.DictionaryXmlParser;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.WebResult;

import java.io.ByteArrayInputStream;

public class LocalWordTask extends AsyncTask<String, Void, String> {
    private WordResultListener callback;
    private DictionaryDatabase localDict = null;
    private QueryResponse result;
    private String word;
    public LocalWordTask(WordResultListener aCallback) {
        callback = aCallback;
        localDict = DictionaryDatabase.getInstance();
    }

    @Override
    protected String doInBackground(String... params) {
        return queryLocalWord(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String queryLocalWord(String... params) {
        word = params[0];
        String error = "";
        try {
            QueryResponse qr = localDict.lookupMerged(word);
            if (qr != null) {
                result = qr;
            } else {
                // Fallback when no merged entry exists; the definition is UTF-8 encoded because
                // the XML parser reads a byte stream, and a null definition throws here and
                // becomes "localdicterror".
                String query = localDict.getDefinition(word);
                WebResult webResult = DictionaryXmlParser.parseDictionary(new ByteArrayInputStream(query.getBytes("UTF-8")));
                if (webResult != null && webResult.getExplanations() != null) {
                    // the explanations are shown as the examples
                    webResult.setExamples(webResult.getExplanations());
                }

                // A response is built even when webResult is null; deliverResult then calls
                // onError with an empty code.
                result = new QueryResponse();
                result.setQueryText(word);
                result.setWebResult(webResult);
            }
        } catch (Exception e) {
            error = "localdicterror";
        }
        return error;
    }

    protected void deliverResult(String error) {
        if (error.length() > 0) {
            callback.onError(word, error);
            return;
        } else if (result == null || result.getWebResult() == null) {
            callback.onError(word, error);
        } else {
            callback.onResult(word, result);
        }

        // record the lookup in the query history
        String key = localDict.getAutoSugg(word);
        // The history entry is added only for a non-empty key, and only after the listener has
        // been called.
        if (key != null && !key.isEmpty()) {
            QueryHistory.getInstance().add(new Pair<String, String>(word, key));
        }
    }
}
