/*
 * Fetches a multi-day homepage feed on a background thread, unescapes angle brackets, and parses
 * it into a list of HomepageData. For each day whose timeline file is missing, it downloads the
 * daily word image and the daily news image into the homepage folder. The background step returns
 * an error code string that is empty on success. onPostExecute then passes either that code or the
 * whole parsed list to the listener on the UI thread, and the list travels between the two phases
 * through a field.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.utility.HttpUtility;

import valnevia.android.query.listener.HomepageDataV2listener;
import valnevia.android.query.parser.HomepageDataParser;
import valnevia.android.query.schema.HomepageData;
import valnevia.android.query.utility.StorageUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HomepageDataV2AsyncTask extends AsyncTask<String, Void, String> {
    private HomepageDataV2listener homepageDataV2listener;
    private HttpUtility mHttpUtilty;
    /**
     * Holds every parsed day, including days whose image downloads were skipped.
     */
    private ArrayList<HomepageData> mHomepageDataArrayList;

    public HomepageDataV2AsyncTask (HomepageDataV2listener homepageDataV2listener){
        this.homepageDataV2listener = homepageDataV2listener;
        mHttpUtilty = new HttpUtility();
    }

    @Override
    protected String doInBackground(String... params) {
        String requestURL = params[0];

        byte[] contentbytes = mHttpUtilty.getContentByteArray(requestURL);
        // Returned unchanged if the parse and download block throws.
        String errorMessage = "unknownerror";

        if (contentbytes == null) {
            return "serviceerror";
        }

        String xmlContent = "";
        try {
            xmlContent = new String(contentbytes, "UTF-8");

            //Recover html/xml string
            xmlContent = xmlContent.replaceAll("\\&lt\\;", "<").replaceAll("\\&gt\\;", ">");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Re-encoding gives the parser a byte stream again after the text replacement.
            contentbytes = xmlContent.getBytes("UTF-8");
            InputStream inputStream = new ByteArrayInputStream(contentbytes);
            //Parse Response to Object
            mHomepageDataArrayList = HomepageDataParser.getHomepageDataV2(inputStream);

            String iamgeUrl, imageName;

            /**
             * Local files
             */
            for (HomepageData homepageData : mHomepageDataArrayList){
                // The skip test looks in the timeline folder while images are written to the
                // homepage folder; a day counts as present when a file named by its dayCount, such
                // as "42", exists there.
                if (!fileExisted(homepageData.dayCount)) {
                    iamgeUrl = homepageData.dailyWord.getWordImage1();
                    imageName = iamgeUrl.substring(iamgeUrl.lastIndexOf('/'));
                    mHttpUtilty.downloadFile(iamgeUrl, StorageUtility.getDictHomepageFolder() + imageName);

                    iamgeUrl = homepageData.dailyNews.ImageSourceUrl;
                    imageName = iamgeUrl.substring(iamgeUrl.lastIndexOf('/'));
                    mHttpUtilty.downloadFile(iamgeUrl, StorageUtility.getDictHomepageFolder() + imageName);
                }
            }

            errorMessage = "";
        } catch (Exception ex) {
        }
        return errorMessage;
    }

    /**
     * Checks whether the timeline folder already has a file for the given day.
     */
    public boolean fileExisted(long daynumber){
        // No extension is added, so day 7 matches only a file named exactly "7".
        File dayFile = new File(StorageUtility.getDictTimelineFolder(), String.valueOf(daynumber));
        return dayFile.exists();
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage.length()>0){
            homepageDataV2listener.onQueryError(errorMessage);
        } else {
            homepageDataV2listener.onQueryComplete(mHomepageDataArrayList);
        }
    }
}
