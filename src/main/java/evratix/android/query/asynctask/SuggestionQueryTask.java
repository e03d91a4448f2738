/*
 * Downloads a list of daily items, turns HTML-escaped angle brackets and quotes back into
 * characters and parses the text into QueryResult objects for a SentenceListCallback. A null
 * download gives "serviceerror", a parser failure gives "unknownerror", and the empty string means
 * results is ready for onResult.
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.query.callback.SentenceListCallback;
import evratix.android.query.parser.DailyContentParser;
import evratix.android.query.schema.QueryResult;
import evratix.android.utility.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SuggestionQueryTask extends AsyncTask<String, Void, String> {
    private SentenceListCallback callback;
    private HttpDownloader downloader;
    private ArrayList<QueryResult> results;

    @Override
    protected String doInBackground(String... params) {
        return parseSuggestions(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    public SuggestionQueryTask(SentenceListCallback aCallback) {
        callback = aCallback;
        downloader = new HttpDownloader();
    }

    protected String parseSuggestions(String... params) {
        String url = params[0];
        byte[] data = downloader.downloadBytes(url);
        if (data == null) {
            return "serviceerror";
        }
        String json = "";
        try {
            json = new String(data, "UTF-8");
            // unescape HTML entities before parsing
            json = json.replaceAll("\\&lt\\;", "<");
            // replaceAll takes a regex, so '&' and ';' are escaped to match literally: "&lt;b&gt;"
            // becomes "<b>".
            json = json.replaceAll("\\&gt\\;", ">");
            json = json.replaceAll("\\&quot\\;", "\"");
        } catch (UnsupportedEncodingException e1) {
            // If decoding fails, json stays empty and the parser is given an empty stream.
            e1.printStackTrace();
        }
        try {
            // The text is encoded back to bytes because parseDailyItems reads an input stream.
            data = json.getBytes("UTF-8");
            ByteArrayInputStream buf = new ByteArrayInputStream(data);
            results = DailyContentParser.parseDailyItems(buf);
        } catch (Exception ex) {
            return "unknownerror";
        }
        return "";
    }

    protected void deliverResult(String error) {
        if (error.length() > 0) {
            callback.onError(error);
        } else {
            callback.onResult(results);
        }
    }
}
