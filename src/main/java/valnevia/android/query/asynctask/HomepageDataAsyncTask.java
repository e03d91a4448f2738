/*
 * Downloads homepage data on a background thread and parses it into one HomepageData. It saves the
 * daily word's first image and the daily news image into the homepage folder before handing the
 * data to the listener on the UI thread. The background step returns "serviceerror" for a failed
 * fetch or for any exception in parsing or downloading, and an empty string otherwise.
 * onPostExecute uses that string to pick the callback.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.utility.HttpUtility;

import valnevia.android.query.listener.HomepageDatalistener;
import valnevia.android.query.parser.HomepageDataParser;
import valnevia.android.query.schema.HomepageData;
import valnevia.android.query.utility.StorageUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class HomepageDataAsyncTask extends AsyncTask<String, Void, String> {
    private HomepageDatalistener homepageDatalistener;
    private HttpUtility mHttpUtility;
    /**
     * Assigned only after both image downloads return without throwing, so it stays null whenever
     * an error code is returned.
     */
    private HomepageData mHomepageData;

    public HomepageDataAsyncTask (HomepageDatalistener homepageDatalistener){
        this.homepageDatalistener = homepageDatalistener;
        mHttpUtility = new HttpUtility();
    }

    @Override
    protected String doInBackground(String... params) {
        String requestURL = params[0];

        byte[] contentbytes = mHttpUtility.getContentByteArray(requestURL);
        String errorMessage;

        // A null body means the HTTP fetch failed.
        if (contentbytes == null) {
            return "serviceerror";
        }

        try {
            InputStream inputStream = new ByteArrayInputStream(contentbytes);
            //Parse Response to Object
            HomepageData homepageData = HomepageDataParser.getHomepageData(inputStream);

            /**
             * Local files
             */
            String iamgeUrl;
            String imageName;
            iamgeUrl = homepageData.dailyWord.getWordImage1();
            // Keeps the leading slash, so ".../w/sun.jpg" yields "/sun.jpg" and the folder path
            // and name join without an added separator.
            imageName = iamgeUrl.substring(iamgeUrl.lastIndexOf('/'));
            // Requested every run with no existence check, unlike the recommendation and V2 tasks.
            mHttpUtility.downloadFile(iamgeUrl, StorageUtility.getDictHomepageFolder() + imageName);

            iamgeUrl = homepageData.dailyNews.ImageSourceUrl;
            imageName = iamgeUrl.substring(iamgeUrl.lastIndexOf('/'));
            mHttpUtility.downloadFile(iamgeUrl, StorageUtility.getDictHomepageFolder() + imageName);

            // Published to the field only at the end, so onPostExecute never sees a half-processed
            // result.
            mHomepageData = homepageData;
        } catch (Exception ex) {
            return "serviceerror";
        }
        // Reached only when parsing and both downloads succeeded.
        errorMessage = "";
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            homepageDatalistener.onQueryError(errorMessage);
        } else {
            homepageDatalistener.onQueryComplete(mHomepageData);
        }
    }
}
