/*
 * Runs an HTTP GET on a background thread for the first argument passed to execute, then hands the
 * response text to the callback on the UI thread.
 */
package evratix.android.module.lookup;

import android.os.AsyncTask;

import java.util.Arrays;

import evratix.android.utility.HttpDownloader;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.ResultCallback;

public class LookupTask extends AsyncTask {
    private ResultCallback listener;
    private HttpDownloader helper;
    public static String lastResult="";

    @Override
    protected String doInBackground(Object[] param) {
        // Copies the untyped argument array into a String[]; a non-String argument throws
        // ArrayStoreException.
        return lookup(Arrays.copyOf(param, param.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String)result);
    }

    public LookupTask( ResultCallback callback) {
        listener=callback;
        helper=new HttpDownloader();
    }

    protected String lookup(String... urls) {
        // Only the first URL is fetched, so an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        return HttpUtil.fetchGetText(urls[0], null, null);
    }

    protected void deliverResult(String result) {
        listener.onResult(result);
    }
}
