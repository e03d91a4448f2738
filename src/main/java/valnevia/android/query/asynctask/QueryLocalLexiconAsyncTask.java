/*
 * Looks a word up offline, trying the enhanced local database first and falling back to the basic
 * database. The stored markup is parsed into a lexicon, and for queries containing Chinese
 * characters the related words are added. The background step returns "" on success or
 * "localdicterror". onPostExecute passes either the result set or that code to the listener on the
 * UI thread.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;

import valnevia.android.query.listener.QueryLocalLexiconListener;
import valnevia.android.query.local.LocalDictionaryProxy;
import valnevia.android.query.parser.LexParser;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.ResultSet;
import valnevia.android.query.utility.TextUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class QueryLocalLexiconAsyncTask extends AsyncTask<String, Void, String> {
    private QueryLocalLexiconListener queryLocalLexiconListener;
    private LocalDictionaryProxy mLocalProxy = null;
    private ResultSet resultSet;
    private String query;

    public QueryLocalLexiconAsyncTask(QueryLocalLexiconListener queryLocalLexiconListener){
        this.queryLocalLexiconListener = queryLocalLexiconListener;
        mLocalProxy = LocalDictionaryProxy.getInstance();
    }

    @Override
    protected String doInBackground(String... params)
    {
        query = params[0];
        String errorMessage = "localdicterror";

        String contentString;
        InputStream inputStream;
        LEX lexicon;

        try {

            /**
             * Query in enhanced database
             */
            contentString = mLocalProxy.selectWordFromEnhancedDB(query);

            // An empty string means the enhanced database has no entry, so control drops to the
            // basic database.
            if (contentString.length() > 0) {
                try {

                    inputStream = new ByteArrayInputStream(contentString.getBytes("UTF-8"));
                    //Parse Response to Object
                    lexicon = LexParser.getLex(inputStream);

                    resultSet = new ResultSet();
                    resultSet.setWord(query);
                    resultSet.setLexicon(lexicon);

                    if (TextUtility.containsChinese(query)){
                        resultSet.setRelatedWords(mLocalProxy.selectRelativeWords(query));
                    }

                    // Returning here skips the fallback; if parsing or the related-word lookup
                    // throws, the inner catch swallows it and the basic database is tried instead.
                    return "";
                } catch (Exception ex) {

                }
            }

            /**
             * Fall back to the basic database
             */
            contentString = mLocalProxy.selectWord(query);
            // From here on, any exception before the inner try reaches the outer catch and returns
            // "localdicterror".
            inputStream = new ByteArrayInputStream(contentString.getBytes("UTF-8"));
            lexicon = LexParser.getLex(inputStream);

            resultSet = new ResultSet();
            resultSet.setWord(query);
            resultSet.setLexicon(lexicon);

            // Related words are optional on this path: a failure here leaves the lexicon result in
            // place and the task still succeeds.
            try {
                if (TextUtility.containsChinese(query)){
                    resultSet.setRelatedWords(mLocalProxy.selectRelativeWords(query));
                }
            } catch (Exception ex) {

            }

            errorMessage = "";
        } catch (Exception ex) {

        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            queryLocalLexiconListener.onQueryError(query, errorMessage);
        } else {
            queryLocalLexiconListener.onQueryComplete(query, resultSet);
        }
    }

}
