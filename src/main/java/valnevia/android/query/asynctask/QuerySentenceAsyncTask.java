/*
 * Fetches example sentences for a word, trying the in-memory QueryCache first, then the enhanced
 * local database, then the online service after a network check. params carry the URL, the word, a
 * flag to bypass the cache, and an offset. Only offset 0 consults the local database. The
 * background step returns "" or an error code. On success, onPostExecute updates the cache entry
 * with the sentences and then notifies the listener on the UI thread.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.utility.HttpUtility;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;

import valnevia.android.query.ApplicationContextProvider;
import valnevia.android.query.listener.QueryListener;
import valnevia.android.query.local.LocalDictionaryProxy;
import valnevia.android.query.local.QueryCache;
import valnevia.android.query.parser.SentParser;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.schema.SENT_P;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class QuerySentenceAsyncTask extends AsyncTask<String, Void, String> {
    private QueryListener querySentenceListener;
    private QueryCache mQueryCache;
    private HttpUtility mHttpUtility;
    private ResultSet resultSet;
    private String query;
    private LocalDictionaryProxy mLocalProxy;


    public QuerySentenceAsyncTask(QueryListener querySentenenListener){
        this.querySentenceListener = querySentenenListener;
        mQueryCache = QueryCache.getInstance();
        mLocalProxy = LocalDictionaryProxy.getInstance();
        mHttpUtility = new HttpUtility();
    }


    @Override
    protected String doInBackground(String... params)
    {
        String requestURL = params[0];
        query = params[1];
        // Any text other than "true" (ignoring case) parses to false, so the cache is used by
        // default.
        boolean ignoreCache = Boolean.parseBoolean(params[2]);
        // Throws NumberFormatException on non-numeric text; only 0 enables the local-database
        // step, so a request with offset 10 goes straight to the network.
        int offsite = Integer.parseInt(params[3]);

        /**
         * Check if the word sentences are in the cache.
         */
        if (mQueryCache.isInCache(query) && mQueryCache.getCacheValue(query).getSentences().size() > 0 && !ignoreCache){
            resultSet = mQueryCache.getCacheValue(query);
            return "";
        }

        String errorMessage = "unknownerror";

        /**
         * Query the word sentences in local database
         */
        if (offsite == 0){

            String contentString = mLocalProxy.selectWordFromEnhancedDB(query);

            if (contentString.length() > 0) {
                try {

                    InputStream inputStream = new ByteArrayInputStream(contentString.getBytes("UTF-8"));

                    //Parse Response to Object
                    ArrayList<SENT_P> senten = SentParser.getSentences(inputStream);

                    // An enhanced entry without sentences is not an answer, so control continues
                    // to the network step.
                    if (senten.size() > 0){
                        resultSet = new ResultSet();
                        resultSet.setWord(query);
                        resultSet.setSentences(senten);
                        return "";
                    }

                } catch (Exception ex) {
                    // A parse failure on the local entry ends the task with "unknownerror" instead
                    // of trying the network.
                    return errorMessage;
                }
            }
        }

        //Checking network type, -1 means there are no networks
        if (NetworkUtility.getNetworkType(ApplicationContextProvider.getContext()) == NetworkUtil.NETWORK_NONE){
            return "notnetworks";
        }


        /**
         * Query the word sentences in Bing Dict service
         */
        byte[] contentbytes = mHttpUtility.getContentByteArray(requestURL);

        if (contentbytes == null){
            return "serviceerror";
        }

        try {

            InputStream inputStream = new ByteArrayInputStream(contentbytes);

            //Parse Response to Object
            ArrayList<SENT_P> senten = SentParser.getSentences(inputStream);

            resultSet = new ResultSet();
            resultSet.setWord(query);
            resultSet.setSentences(senten);

            errorMessage = "";
        } catch (Exception ex) {
            // Uses the exception's message as the error code when there is one, so the listener
            // may receive free text rather than a fixed code.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : errorMessage;
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            querySentenceListener.onQueryError(query, errorMessage);
        } else {
            // Also runs for results taken from the cache, writing the same set back.
            mQueryCache.updateWord(resultSet);
            querySentenceListener.onQueryComplete(query, resultSet);
        }
    }

}
