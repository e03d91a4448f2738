/*
 * Runs a full online dictionary query on a background thread. After checking for a network, it
 * fetches the response once and feeds the same bytes to four separate parsers for sentences,
 * lexicon, suggestions and a translation target. Whichever results are non-null are collected in a
 * ResultSet. The background step returns an error code string that is empty on success. On the UI
 * thread, onPostExecute reports errors, or caches results that carry at least one cross sense and
 * then delivers them; the query word and result set pass between the two phases through fields.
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
import valnevia.android.query.parser.MTParser;
import valnevia.android.query.parser.SentParser;
import valnevia.android.query.parser.SuggParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.SUGG;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Query request async task
 */
public class QueryAsyncTask extends AsyncTask<String, Void, String> {
    private QueryListener queryListener;
    private QueryCache mQueryCache;
    private HttpUtility mHttpUtility;
    /**
     * Stays null when an error code is returned; onPostExecute reads it only on the success path.
     */
    private ResultSet resultSet;
    /**
     * Written at the start of doInBackground so that both callbacks, the error one included, can
     * report which query it was.
     */
    private String query;

    public QueryAsyncTask(QueryListener queryListener){
        this.queryListener = queryListener;
        mQueryCache = QueryCache.getInstance();
        mHttpUtility = new HttpUtility();
    }

    @Override
    protected String doInBackground(String... params)
    {
        String requestURL = params[0];
        // params[1] is required, so calling execute with only a URL throws
        // ArrayIndexOutOfBoundsException.
        query = params[1];

        //Checking network type, -1 means there are no networks
        if (NetworkUtility.getNetworkType(ApplicationContextProvider.getContext()) == NetworkUtil.NETWORK_NONE){
            return "notnetworks";
        }

        byte[] contentbytes = mHttpUtility.getContentByteArray(requestURL);

        String errorMessage = "unknownerror";
        if (contentbytes == null){
            return "serviceerror";
        }

        try {
            // Each parser gets its own stream over the same bytes because reading a stream
            // consumes it; a shared stream would leave later parsers at its end.
            InputStream inputStream = new ByteArrayInputStream(contentbytes);
            //Parse Response to Object
            ArrayList<SENT_P> senten = SentParser.getSentences(inputStream);

            InputStream inputStream2 = new ByteArrayInputStream(contentbytes);
            LEX lexicon = LexParser.getLex(inputStream2);

            InputStream inputStream4 = new ByteArrayInputStream(contentbytes);
            ArrayList<SUGG> sugges = SuggParser.getSugg(inputStream4);

            InputStream inputStream5 = new ByteArrayInputStream(contentbytes);
            String mTTarget = MTParser.getTarget(inputStream5);

            resultSet = new ResultSet();
            resultSet.setWord(query);

            // Null parts are not set, so the ResultSet keeps whatever it holds by default for
            // them.
            if (lexicon != null){
                resultSet.setLexicon(lexicon);
            }

            if (sugges != null){
                resultSet.setSuggestions(sugges);
            }

            if (senten != null){
                resultSet.setSentences(senten);
            }

            if (mTTarget != null){
                resultSet.setMTTarget(mTTarget);
            }

            errorMessage = "";
        } catch (Exception ex) {
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            queryListener.onQueryError(query, errorMessage);
        } else {
            /**
             * Save query resultSet into memory cache
             */
            if (resultSet.getLexicon() != null && resultSet.getLexicon().getCrossSenses().size() > 0){
                mQueryCache.addWord(resultSet);
            }
            queryListener.onQueryComplete(query, resultSet);
        }

    }

}
