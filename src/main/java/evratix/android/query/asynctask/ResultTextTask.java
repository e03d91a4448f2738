/*
 * Downloads XML from a URL, pulls out its text with TextXmlParser and shows it in a TextView, with
 * a fixed toast message for each kind of failure. fetchAndParse returns either the parsed text or
 * one of three key strings. showResult compares the result with those keys to pick a toast, and
 * otherwise puts the text on screen.
 */
package evratix.android.query.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.query.parser.TextXmlParser;
import evratix.android.utility.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class ResultTextTask extends AsyncTask<String, Void, String> {
    private final TextView textView;
    private final Context context;
    private final Button lookupButton;
    private final Button clearButton;
    /**
     * Sentinel results of the background step: "server" for a null stream, "online" for an
     * IOException and "parser" for an XML error; parsed text equal to one of them would be shown
     * as that error toast.
     */
    private final String serverKey = "server";
    private final String onlineKey = "online";
    private final String parserKey = "parser";

    public ResultTextTask(TextView textView, Button lookupButton, Button clearButton,
                          Context context) {
        this.textView = textView;
        this.context = context;
        this.lookupButton = lookupButton;
        this.clearButton = clearButton;

    }

    @Override
    protected String doInBackground(String... params) {
        return fetchAndParse(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String fetchAndParse(String... params) {
        InputStream inStream;
        String url = params[0];
        String queryText = null;
        try {
            inStream = HttpUtil.openGetStream(url, null, null);
            if (inStream == null) {
                return serverKey;
            }
            // The context is passed to the parser along with the stream.
            queryText = TextXmlParser.parseTextTag(inStream, context);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return parserKey;
        } catch (IOException e) {
            e.printStackTrace();
            return onlineKey;
        }
        // The parser's result may be null; showResult handles that case separately.
        return queryText;
    }

    protected void showResult(String queryText) {
        super.onPostExecute(queryText);
        // Calling equals on the key tolerates a null queryText, which falls through to the last
        // branch.
        if (serverKey.equals(queryText)) {
            showToast("\u670d\u52a1\u5668\u9519\u8bef,\u8bf7\u7a0d\u540e\u518d\u8bd5");
        } else if (onlineKey.equals(queryText)) {
            showToast("\u7f51\u7edc\u9519\u8bef,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
        } else if (parserKey.equals(queryText)) {
            showToast("\u89e3\u6790\u6570\u636e\u9519\u8bef,\u8bf7\u60a8\u518d\u8bd5\u4e00\u6b21");
        } else {
            // A null result shows a toast and then clears the view, because TextView.setText(null)
            // displays empty text.
            showNullError(queryText);
            textView.setText(queryText);
        }
    }

    private void showNullError(String queryText) {
        if (queryText == null) {
            showToast("\u670d\u52a1\u5668\u7e41\u5fd9\u6216\u60a8\u8f93\u5165\u7684\u5185\u5bb9\u65e0\u6cd5\u8bc6\u522b");
        }
    }

    /**
     * Short toast shown through the task's context; showResult calls it on the main thread.
     */
    private void showToast(String showValue) {
        Toast.makeText(context, showValue, Toast.LENGTH_SHORT).show();
    }

}
