/*
 * Fetches another page of example sentences for a word and appends it to the response held in the
 * QueryCache. The arguments are word, a new-search flag, offset and step. When the word is cached
 * with examples and no new search was asked for, new details are appended to that cached response,
 * otherwise a fresh response is started. On success deliverResult merges the response back into
 * the cache and then hands it to the callback.
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.query.AppContext;
import evratix.android.query.callback.WordResultCallback;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.database.QueryCache;
import evratix.android.query.dictionary.UrlFactory;
import evratix.android.query.parser.ResultParser2;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.query.schema.QueryResponse;
import evratix.android.utility.HttpDownloader;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.NetworkUtil;

import java.util.ArrayList;

public class MoreExamplesTask extends AsyncTask<String, Void, String> {
    private WordResultCallback callback;
    private QueryCache store;
    private DictionaryDatabase localDict;
    private HttpDownloader downloader;
    private QueryResponse cached;
    private String word;

    public MoreExamplesTask(WordResultCallback aCallback) {
        callback = aCallback;
        store = QueryCache.getInstance();
        localDict = DictionaryDatabase.getInstance();
        downloader = new HttpDownloader();
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchMore(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String fetchMore(String... params) {
        word = params[0];

        // Boolean.parseBoolean yields true only for "true" in any case; non-numeric offset or step
        // throws NumberFormatException before any request.
        boolean hasNewSearch = Boolean.parseBoolean(params[1]);
        int offset = Integer.parseInt(params[2]);
        int step = Integer.parseInt(params[3]);

        // A true hasNewSearch skips the cached examples so the fetched page starts a new list.
        if (store.isCached(word) && store.getCached(word).getDetails().size() > 0 && !hasNewSearch) {
            cached = store.getCached(word);
        }

        // A non-positive step returns success without a request, so the callback gets the cached
        // response, or null when nothing was cached.
        if (step <= 0) {
            return "";
        }

        String url = UrlFactory.buildSentenceUrl(word, offset, step);
        String error = "";
        if (NetworkUtil.getNetworkType(AppContext.getContext()) == NetworkUtil.NETWORK_NONE) {
            error = "notnetworks";
        } else {
            String answer = HttpUtil.fetchLexiconText(url);
            if (answer == null) {
                error = "serviceerror";
            } else {
                try {
                    QueryResponse result = ResultParser2.parseResult(answer, word);
                    if (result != null) {
                        // details may be null; a fresh response then holds null details.
                        ArrayList<ExampleDetail> details = result.getDetails();
                        if (cached == null) {
                            cached = new QueryResponse();
                            cached.setQueryText(word);
                            cached.setDetails(details);
                        } else {
                            // Index of the last cached example, compared below with the last newly
                            // fetched one.
                            int lastIndex = cached.getDetails().size() - 1;

                            if (details != null && details.size() >= 1) {
                                //when new sentences are the same as cached sentences
                                if (cached.getDetails().get(lastIndex).getAudioUrl().equalsIgnoreCase(details.get(details.size() - 1).getAudioUrl())) {
                                    // Equal audio URLs on the last example of both lists mark a
                                    // repeated page: success is returned without appending, so the
                                    // callback receives the cache unchanged.
                                    return "";
                                }
                                cached.addDetails(details);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception message, or the exception itself when it has none, becomes the error code passed to onError.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }

            }
        }
        return error;
    }

    protected void deliverResult(String error) {
        if (error.length() > 0) {
            callback.onError(word, error);
        } else {
            //merge with cached result
            store.mergeDetail(cached);
            // Runs after store.mergeDetail has been given the same response object.
            callback.onResult(word, cached);
        }
    }
}
