/*
 * Downloads daily content, parses it into a QueryResult and saves the two images it references
 * into the homepage directory before exposing the result. Any failure in parsing or in either
 * image step gives "serviceerror". result is assigned only after both downloadToFile calls return,
 * and deliverResult then passes it or the error code to the callback.
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.query.callback.SchemaCallback;
import evratix.android.query.dictionary.AppDirs;
import evratix.android.query.parser.DailyContentParser;
import evratix.android.query.schema.QueryResult;
import evratix.android.utility.HttpDownloader;

import java.io.ByteArrayInputStream;

public class SchemaLoadTask extends AsyncTask<String, Void, String> {
    private SchemaCallback callback;
    private HttpDownloader downloader;
    private QueryResult result;

    public SchemaLoadTask(SchemaCallback aCallback) {
        callback = aCallback;
        downloader = new HttpDownloader();
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadSchema(params);
    }

    @Override
    protected void onPostExecute(String résult) {
        deliverResult(résult);
    }

    protected String downloadSchema(String... params) {
        String url = params[0];
        byte[] data = downloader.downloadBytes(url);
        String error = "";
        if (data == null) {
            return "serviceerror";
        }
        try {
            ByteArrayInputStream buf = new ByteArrayInputStream(data);
            QueryResult parsed = DailyContentParser.parseDailyWord(buf);
            String wordFile = parsed.wordDetails.getImageUrl();
            int lastSlash = wordFile.lastIndexOf('/');
            String fileName = wordFile.substring(lastSlash);
            downloader.downloadToFile(wordFile, AppDirs.getHomepageDir() + fileName);
            String transFile = parsed.translation.imageUrl;
            lastSlash = transFile.lastIndexOf('/');
            fileName = transFile.substring(lastSlash);
            downloader.downloadToFile(transFile, AppDirs.getHomepageDir() + fileName);
            result = parsed;
        } catch (Exception e) {
            // on failure the result stays unset
            error = "serviceerror";
        }
        return error;
    }

    protected void deliverResult(String result) {
        if (result.length() > 0) {
            callback.onError(result);
        } else {
            // this.result is the parsed field, distinct from the error-string parameter of the
            // same name.
            callback.onResult(this.result);
        }
    }
}
