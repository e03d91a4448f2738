/*
 * Fetches one page of example sentences for a word under a given prefix and passes the parsed
 * response to a WordResultCallback. The arguments are word, prefix, a flag, offset and page size.
 * Offline and missing-answer cases return their error codes at once. The response goes to the
 * callback without being merged into the QueryCache.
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

public class PagedExamplesTask extends AsyncTask<String, Void, String> {
    private WordResultCallback callback;
    private QueryCache store;
    private DictionaryDatabase localDict;
    private HttpDownloader downloader;
    private QueryResponse cached;
    private String word;

    public PagedExamplesTask(WordResultCallback aCallback) {
        callback = aCallback;
        store = QueryCache.getInstance();
        localDict = DictionaryDatabase.getInstance();
        downloader = new HttpDownloader();
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchPage(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String fetchPage(String... params) {
        word = params[0];

        Boolean.parseBoolean(params[2]);
        // Offset and page size come from the fourth and fifth arguments; non-numeric text throws
        // NumberFormatException.
        int offset = Integer.parseInt(params[3]);
        int pageSize = Integer.parseInt(params[4]);

        // A non-positive page size returns success without a request, so onResult receives cached,
        // which is null on a fresh task.
        if (pageSize <= 0) {
            return "";
        }

        // The prefix is the second execute argument.
        String url = UrlFactory.buildPrefixedSentenceUrl(word, params[1]/*prefix*/, offset, pageSize);
        String error = "";
        if (NetworkUtil.getNetworkType(AppContext.getContext()) == NetworkUtil.NETWORK_NONE) {
            error = "notnetworks";
            return error;
        }
        String answer = HttpUtil.fetchLexiconText(url);
        if (answer == null) {
            error = "serviceerror";
            return error;
        }
        try {
            QueryResponse result = ResultParser2.parseResult(answer, word);
            if (result != null) {
                ArrayList<ExampleDetail> details = result.getDetails();
                // On a fresh task cached is null, so the parsed details start a new response for
                // the word.
                if (cached == null) {
                    cached = new QueryResponse();
                    cached.setQueryText(word);
                    cached.setDetails(details);
                } else {
                    int lastIndex = cached.getDetails().size() - 1;

                    if (details != null && details.size() >= 1) {
                        //when new sentences are the same as cached sentences
                        if (cached.getDetails().get(lastIndex).getAudioUrl().equalsIgnoreCase(details.get(details.size() - 1).getAudioUrl())) {
                            return "";
                        }
                        cached.addDetails(details);
                    }
                }
            }
        } catch (Exception e) {
            // The exception message, or the exception text when there is none, becomes the error
            // code.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return error;
    }

    protected void deliverResult(String error) {
        if (error.length() > 0) {
            callback.onError(word, error);
        } else {
            // When the parser returned null, cached is still null here and onResult receives null.
            callback.onResult(word, cached);
        }
    }
}
