/*
 * Fetches the lexicon for a word, answering from the in-memory QueryCache when it can. Otherwise
 * it checks for a network, downloads the response and parses it. The background step returns an
 * empty string on success or an error code. On the UI thread, onPostExecute reports the error, or
 * caches a result that has cross senses before delivering it; results reach onPostExecute through
 * the resultSet field.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.utility.HttpUtility;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;

import valnevia.android.query.ApplicationContextProvider;
import valnevia.android.query.listener.QueryListener;
import valnevia.android.query.local.QueryCache;
import valnevia.android.query.parser.LexParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.ResultSet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Query Lexicon request async task
 */
public class QueryLexiconAsyncTask extends AsyncTask<String, Void, String> {
    private QueryListener queryLexiconListener;
    private QueryCache mQueryCache = null;
    private HttpUtility mHttpUtility;
    private ResultSet resultSet;
    private String query;

    public QueryLexiconAsyncTask(QueryListener queryLexiconListener){
        this.queryLexiconListener = queryLexiconListener;
        mQueryCache = QueryCache.getInstance();
        mHttpUtility = new HttpUtility();
    }

    @Override
    protected String doInBackground(String... params)
    {
        String requestURL = params[0];
        query = params[1];
        byte[] contentbytes;
        String errorMessage = "unknownerror";

        // A cache hit skips the network check, so cached words resolve even when offline.
        if (mQueryCache.isInCache(query)){
            resultSet = mQueryCache.getCacheValue(query);
            // The cached set also goes through onPostExecute's success path, where addWord runs
            // again if it has cross senses.
            return "";
        }

        //Checking network type, -1 means there are no networks
        if (NetworkUtility.getNetworkType(ApplicationContextProvider.getContext()) == NetworkUtil.NETWORK_NONE){
            return "notnetworks";
        }

        contentbytes = mHttpUtility.getContentByteArray(requestURL);

        if (contentbytes == null){
            return "serviceerror";
        }

        try {
            InputStream inputStream = new ByteArrayInputStream(contentbytes);
            //Parse Response to Object
            LEX lexicon = LexParser.getLex(inputStream);

            resultSet = new ResultSet();
            resultSet.setWord(query);
            // Set even when the parser returns null, unlike the full query task, which skips null
            // parts.
            resultSet.setLexicon(lexicon);

            errorMessage = "";
        } catch (Exception ex) {
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            queryLexiconListener.onQueryError(query, errorMessage);
        } else {
            /**
             * Save query resultSet into memory cache
             */
            if (resultSet.getLexicon() != null && resultSet.getLexicon().getCrossSenses().size() > 0){
                mQueryCache.addWord(resultSet);
            }
            queryLexiconListener.onQueryComplete(query, resultSet);
        }
    }

}
