/*
 * Fetches app recommendation data on a background thread and turns escaped angle brackets back
 * into markup before parsing it into a list of app items. It then downloads each item image that
 * is not already in the recommendation folder, stores the list, and stamps the download date in
 * PersonalData. The background step returns an error code string, where an empty string means
 * success. On the UI thread, onPostExecute uses that string to choose between the listener's error
 * and completion callbacks, and the parsed list reaches it through a field.
 */
package valnevia.android.query.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import evratix.android.personalization.PersonalData;
import evratix.appRecommendation.AppItemEvent;
import evratix.appRecommendation.AppRecDataStorage;

import valnevia.android.query.listener.AppRecDataListener;
import valnevia.android.query.parser.AppRecDataParser;
import evratix.android.utility.HttpUtility;
import valnevia.android.query.utility.StorageUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class AppRecDataAsyncTask extends AsyncTask<String, Void, String> {
    private AppRecDataListener mAppRecDataListener;
    private HttpUtility mHttpUtility;
    /**
     * Set only in doInBackground and read in onPostExecute, which passes it to onQueryComplete
     * only when the returned string is empty.
     */
    private ArrayList<AppItemEvent> mAppRectItems;

    public AppRecDataAsyncTask(AppRecDataListener _appRecDataListener) {
        mAppRecDataListener = _appRecDataListener;
        mHttpUtility = new HttpUtility();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] must be the request URL; any further params are ignored.
        String requestURL = params[0];

        byte[] contentbytes = mHttpUtility.getContentByteArray(requestURL);
        // Stays as the returned code if anything in the parse, download or save block throws,
        // because that catch leaves it untouched.
        String errorMessage = "unknownerror";

        if (contentbytes == null) {
            return "serviceerror";
        }

        String xmlContent = "";
        try {
            xmlContent = new String(contentbytes, "UTF-8");

            //Recover html/xml string
            xmlContent = xmlContent.replaceAll("\\&lt\\;", "<").replaceAll("\\&gt\\;", ">");

            Log.i("AppRecData", xmlContent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Re-encodes the unescaped text so the parser can read a stream; for example
            // "&lt;item&gt;" now arrives as "<item>".
            contentbytes = xmlContent.getBytes("UTF-8");
            InputStream inputStream = new ByteArrayInputStream(contentbytes);
            //Parse Response to Object
            mAppRectItems = AppRecDataParser.getAppRecData(inputStream);

            String iamgeUrl, imageName;

            /**
             * Local files
             */
            for (AppItemEvent appItemEvent : mAppRectItems) {
                iamgeUrl = appItemEvent.getImageUrl();
                imageName = iamgeUrl.substring(iamgeUrl.lastIndexOf('/'));
                // Images already on disk are skipped, so a repeated run downloads only images it
                // has not seen.
                if (!isFileExist(imageName)){
                    mHttpUtility.downloadFile(iamgeUrl, StorageUtility.getDictAppRecDataFolder() + imageName);
                }
            }

            /**
             * Saving to local file
             */
            AppRecDataStorage appRecDataStorage = new AppRecDataStorage();
            appRecDataStorage.saveData(mAppRectItems);

            /**
             * Record download date
             */
            PersonalData.appRec_downloadDate = new Date(System.currentTimeMillis());
            // Cleared only after parsing, downloading, saving and the date update have all
            // finished.
            errorMessage = "";
        } catch (Exception ex) {
        }
        return errorMessage;
    }

    /**
     * @param filename file name
     * @return boolean
     */
    public boolean isFileExist(String filename) {
        // Resolves the name inside the recommendation data folder, so the "/a.png" form produced
        // above is looked up as a child of that folder.
        File imageFile = new File(StorageUtility.getDictAppRecDataFolder(), filename);
        return imageFile.exists();
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        // Any non-empty code, such as "serviceerror" or "unknownerror", goes to onQueryError.
        if (errorMessage.length() > 0) {
            mAppRecDataListener.onQueryError(errorMessage);
        } else {
            mAppRecDataListener.onQueryComplete(mAppRectItems);
        }
    }
}
