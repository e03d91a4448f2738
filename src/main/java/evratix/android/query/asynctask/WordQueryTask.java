/*
 * Queries a word online: fetches the dictionary answer and a web-search answer for the word,
 * parses the first and attaches annotations parsed from the second, then reports to a
 * WordResultCallback. The arguments are URL, word and category. On the main thread a successful
 * result with content is stored in the QueryCache under its category. Unless an error code was
 * set, updateHistory then records the word in translation history for "mt" or query history for
 * "all".
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import evratix.android.query.AppContext;
import evratix.android.query.callback.WordResultCallback;
import evratix.android.query.database.QueryCache;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.database.TranslateHistory;
import evratix.android.query.parser.JsonSearchParser;
import evratix.android.query.parser.ResultParser2;
import evratix.android.query.dictionary.UrlFactory;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.utility.HttpDownloader;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.NetworkUtil;

import java.util.ArrayList;

public class WordQueryTask extends AsyncTask<String, Void, String> {
    private WordResultCallback callback;
    /**
     * QueryCache singleton that receives results judged to have content.
     */
    private QueryCache history;
    private HttpDownloader downloader;
    private QueryResponse result;
    private String word;
    private String category;

    public WordQueryTask(WordResultCallback aCallback) {
        callback = aCallback;
        history = QueryCache.getInstance();
        downloader = new HttpDownloader();
    }

    @Override
    protected String doInBackground(String... params) {
        return queryWord(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String queryWord(String... params) {
        String url = params[0];
        word = params[1];
        category = params[2];
        String error = "";
        // When offline, no request is sent.
        if (NetworkUtil.getNetworkType(AppContext.getContext()) == NetworkUtil.NETWORK_NONE) {
            error = "notnetworks";
        } else {
            String answer = HttpUtil.fetchLexiconText(url);
            // Both requests run one after the other before the first answer is checked.
            String webResult = HttpUtil.fetchLexiconText(UrlFactory.buildWebSearchUrl(word));
            if (answer == null) {
                error = "serviceerror";
            } else {
                try {
                    result = ResultParser2.parseResult(answer, word);
                    if (result != null) {
                        result.setAnnotations(JsonSearchParser.parseSearchResults(webResult));
                    }
                } catch (Exception e) {
                    // Any parse failure becomes "unknownerror"; result may already be assigned if
                    // only the annotation parsing threw.
                    error = "unknownerror";
                }
            }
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
            // A result counts as having content if it has at least one explanation, a header or an
            // explanation object.
            boolean hasResult = result.getWebResult().getExplanations().size() > 0
                                || result.getHeader() != null
                                || result.getExplanation() != null;
            if (hasResult) {
                history.putResult(result, category);
            }
        }
        // Also reached when result was null and onError got an empty code; the word is then
        // recorded with an empty description.
        updateHistory();
    }

    // Records the query in the history list matching its category
    private void updateHistory() {
        // A null category throws NullPointerException in this switch; categories other than "mt"
        // and "all" record nothing.
        switch (category) {
            case "mt": {
                String trans = "";
                if (result != null && result.getHeader() != null) {
                    // For "mt" the header text is stored as the translation, empty when there is
                    // no header.
                    trans = result.getHeader().getText();
                }
                TranslateHistory.load().add(new Pair<String, String>(word, trans));
            }
            break;
            case "all": {
                String desc = "";
                if (result != null && result.getWebResult() != null) {
                    ArrayList<SenseGroup> examples = result.getWebResult().getExamples();
                    if (examples != null && examples.size() > 0) {
                        ArrayList<Sense> senses = examples.get(0).getSenses();
                        if (senses != null && senses.size() > 0) {
                            for (Sense sense : senses) {
                                // Senses of the first example group are joined with "; ": senses
                                // "run" and "jog" give "run; jog; ".
                                desc += sense.getDisplayText() + "; ";
                            }
                        }
                    }
                }
                QueryHistory.getInstance().add(new Pair<String, String>(word, desc));
            }
            break;
            default:
                break;
        }
    }
}
