/*
 * Runs an HTTP GET for the URL passed as the first parameter on a background thread and parses the
 * response body with SentTransParser. Failures come back as one of three sentinel strings: a
 * non-200 status gives "server", an IOException gives "online", and an XmlPullParserException
 * gives "parser". On the UI thread, onPostExecute shows a toast for each sentinel. Any other
 * result, including null, goes to initView, which styles and enables or disables the copy and
 * unfold buttons, and is then set as the TextView text. A parsed result that happens to equal a
 * sentinel string is shown as that error.
 */
package valnevia.android.query.asynctask;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import valnevia.android.query.R;
import valnevia.android.query.parser.SentTransParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

public class SentenceTranslationAsyncTask extends AsyncTask<String, Void, String> {
	private final TextView mResult;
	private final Context mContext;
	private final Button mUnfold;
	private final Button mCopy;
	/**
	 * Sentinel values that doInBackground returns in place of a translation; onPostExecute
	 * compares against them to pick an error toast.
	 */
	private final String ERROR_SERVER = "server";
	private final String ERROR_ONLINE = "online";
	private final String ERROR_PARSER = "parser";

	public SentenceTranslationAsyncTask(TextView text, Button copy, Button unfold, Context context) {
		mResult = text;
		mContext = context;
		mCopy = copy;
		mUnfold = unfold;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HttpResponse response = httpClient.execute(httpGet);
			// Only status 200 reads the body; any other status skips parsing and reports a server
			// error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				// The parser's return value is passed through unchanged, so a null here reaches
				// onPostExecute and disables the buttons in initView.
				return SentTransParser.getResult(in, mContext);
			} else {
				return ERROR_SERVER;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_ONLINE;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Reached only after an XmlPullParserException, because every other path returns inside
		// the try or the IOException handler.
		return ERROR_PARSER;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Calling equals on the constant keeps a null result out of all three branches, so null
		// falls through to initView.
		if (ERROR_SERVER.equals(result)) {
			showToast("服务器错误,请稍后再试");
		} else if (ERROR_ONLINE.equals(result)) {
			showToast("网络错误,请检查您的网络");
		} else if (ERROR_PARSER.equals(result)) {
			showToast("解析数据错误,请您再试一次");
		} else {
			initView(result);
			mResult.setText(result);
		}		
	}
	
	/**
	 * A non-null result gets the gray icons, darker text and enabled buttons; a null result gets
	 * the disabled icons, lighter text, disabled buttons and a busy-or-unrecognised toast.
	 */
	private void initView(String result) {
		if (result != null) {
			mCopy.setTextColor(Color.rgb(101, 101, 101));
			mUnfold.setTextColor(Color.rgb(101, 101, 101));
			mUnfold.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unfold_gray,
					0, 0, 0);
			mCopy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.copy_gray, 0, 0,
					0);
			mCopy.setEnabled(true);
			mUnfold.setEnabled(true);
		} else {
			mCopy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.copy_disable,
					0, 0, 0);
			mUnfold.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unfold_disable,
					0, 0, 0);
			mCopy.setTextColor(Color.rgb(170, 170, 170));
			mUnfold.setTextColor(Color.rgb(170, 170, 170));
			mCopy.setEnabled(false);
			mUnfold.setEnabled(false);
			showToast("服务器繁忙或您输入的内容无法识别");
		}
	}
	
	private void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}

}
