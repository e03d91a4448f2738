/*
 * Runs a feed request off the UI thread. execute takes five strings, requestFeeds formats them
 * into the JSON request body for FeedAdapter.fetchFeeds, and onPostExecute hands the resulting
 * FeedCollection to the callback on the main thread.
 */
package evratix.android.feeds;

import android.content.Context;
import android.os.AsyncTask;

import evratix.android.utility.ResultCallback;

public class FeedFetchTask extends AsyncTask<String, Void, Object> {
    private ResultCallback callback;
    private FeedAdapter loader;
    @Override
    protected Object doInBackground(String... params) {
        return this.requestFeeds(params);
    }

    public FeedFetchTask(ResultCallback callback,Context ctx){
        this.callback = callback;
        loader = new FeedAdapter(ctx,null);
    }

    protected Object requestFeeds(String... params) {
        String userID = params[0];
        String vids = params[1];
        String lastupdate = params[2];
        String pullDirection = params[3];
        String fetchSize = params[4];
        // loadchannel is "false" when pullDirection contains "up" and "true" otherwise; for
        // example, "up" gives false and "down" gives true.
        String reqBody = String.format(FeedUrls.FEED_REQUEST_TEMPLATE, userID, vids, lastupdate, pullDirection, fetchSize,pullDirection.contains("up")?"false":"true");
        return loader.fetchFeeds(reqBody);
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onResult(result);
    }
}
