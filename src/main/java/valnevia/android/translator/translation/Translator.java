/*
 * Sends one text at a time to the Microsoft Translator TranslateArray endpoint and reports through
 * an IRequestCallback. doTranslate records the locale names and codes in a fresh TranslateItem and
 * starts an AsyncTask. In the background, a bearer token is fetched or requested into the shared
 * token field, and a request goes to the HTTP thread pool together with a result holder carrying
 * that item. The result pulls the translated text out of the reply with a regex, stores it in the
 * item and calls onRequestEnd or onRequestFail.
 */
package valnevia.android.translator.translation;

import android.os.AsyncTask;
import android.text.TextUtils;

import valnevia.android.translator.Authorization.AdmAccessToken;
import valnevia.android.translator.Authorization.AdmAuthorization;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpDefaultResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpRequest;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseBase;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool;
import com.microsoft.mobileexperiences.bing.httpthreadpool.IHttpResult;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Translator {

	private static String TranslateUrlPort = "https://api.microsofttranslator.com/v2/Http.svc/TranslateArray";

	private IRequestCallback mRequestCallback;
	private TranslatorRequest mRequest;
	private TranslatorResult mResult;
	private TranslateAsyncTask translate;

	private TranslateItem mTranslateItem;
	private AdmAccessToken token;

	private static Pattern translateedPattern = Pattern
			.compile("<TranslatedText>(.*)</TranslatedText>");

	public Translator(IRequestCallback r) {
		this.mRequestCallback = r;
		mRequest = new TranslatorRequest();
		mResult = new TranslatorResult();
	}

	public void doTranslate(String query, String sourceLocale,
			String targetLocale) {
		mTranslateItem = new TranslateItem();
		mTranslateItem.source = query;
		// Each locale string must hold a name and a code split by a semicolon, e.g. "English;en"
		// gives name English and code en; without a semicolon the [1] index throws.
		mTranslateItem.sourceCodeName = sourceLocale.split(";")[0];
		mTranslateItem.sourceCode = sourceLocale.split(";")[1];
		mTranslateItem.targetCodeName = targetLocale.split(";")[0];
		mTranslateItem.targetCode = targetLocale.split(";")[1];

		// A new task per call; its item field captures the current mTranslateItem at construction,
		// so a later call does not redirect it.
		translate = new TranslateAsyncTask();
		translate.execute(new String[] { query, mTranslateItem.sourceCode,
				mTranslateItem.targetCode });
	}

	public class TranslateAsyncTask extends AsyncTask<String, String, Object> {

		private final TranslateItem mItem = mTranslateItem;

		@Override
		protected Object doInBackground(String... params) {

			// Fewer than three parameters means nothing is sent and no callback fires.
			if (params.length >= 3) {
				// Stored in the outer field because setHttpHeaders reads the bearer value from
				// there.
				token = AdmAuthorization.getInstance().getAccessToken();
				if (token == null) {
					token = AdmAuthorization.getInstance().requestToken();
				}

				// Set Parameters.
				TranslatorRequest request = new TranslatorRequest();
				request.setQuery(params[0]);
				request.setSourceLocale(params[1]);
				request.setTargetLocale(params[2]);
				TranslatorResult result = new TranslatorResult();
				// Overrides the result's own initializer, which reads mTranslateItem at this
				// moment and could see an item from a newer doTranslate call.
				result.mItem = mItem;

				HttpThreadPool.instance().sendRequest(request, result);

			}
			// The outcome reaches the caller through the result callbacks, not through the task's
			// return value.
			return null;
		}
	}

	public class TranslatorRequest extends HttpRequest {

		private String query;

		private String sourceLocale;

		private String targetLocale;

		public TranslatorRequest() {
			super(TranslateUrlPort, HttpMethod.HTTP_METHOD_POST, Priority.HIGH);
		}

		/** set parameters * */
		public void setQuery(String query) {
			this.query = query;
		}

		public void setSourceLocale(String sourceLocale) {
			this.sourceLocale = sourceLocale;
		}

		public void setTargetLocale(String targetLocale) {
			this.targetLocale = targetLocale;
		}

		/* (non-Javadoc)
		 * Set header declare of translate.
		 */
		@Override
		public void setHttpHeaders() {
			addHttpHeader("Content-type", "text/xml");
			addHttpHeader("Host", "api.microsofttranslator.com");
			addHttpHeader("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			// Read from the shared token field when this method runs, so it must already be set.
			addHttpHeader("Authorization",
					"Bearer " + token.accessToken);
		}

		/* (non-Javadoc)
		 * Set body declare of translate.
		 */
		@Override
		public void streamContentOut(OutputStream outputStream) {
			StringBuilder postBody = new StringBuilder();
			postBody.append("<TranslateArrayRequest>"
					+ "<AppId/>"
					+ "<From>%1$s</From>"
					+ "<Options/>"
					+ "<Texts>"
					+ "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%2$s</string>"
					+ "</Texts>" + "<To>%3$s</To>"
					+ "</TranslateArrayRequest>");
			// The query is user text, so it is escaped before going into the XML body.
			String escapedQuery = this.query == null ? null : TextUtils
					.htmlEncode(this.query);
			// Positional specifiers fill From, the single text and To; the arguments go in as
			// plain text, so a % inside them is not treated as a format code.
			postBody = new StringBuilder(String.format(postBody.toString(),
					this.sourceLocale, escapedQuery, this.targetLocale));

			DataOutputStream output = new DataOutputStream(outputStream);
			try {
				output.write((postBody.toString()).getBytes());
				output.flush();
				// Closing the data stream also closes the stream it wraps.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			if (mRequestCallback != null) {
				// Fires before the base run sends the request.
				mRequestCallback.onRequestStart();
			}
			super.run();
		}

	}

	public class TranslatorResult implements IHttpResult {

		private TranslateItem mItem = mTranslateItem;

		@Override
		public void onResult(HttpResponseBase response) {
			if (response.getStatusCode() != HttpResponseBase.SUCCESS) {
				// Any non-success status reports the generic ERROR code, not the HTTP status.
				mRequestCallback.onRequestFail(HttpResponseBase.ERROR);
			} else {
				HttpDefaultResponse resp = (HttpDefaultResponse) response;
				String strResponse = HttpResponseBase
						.getResponseString(resp.getResponseStream());

				// TODO 现在的分析方式基于成功和失败返回格式是一致的，如果有问题需要修改。
				Matcher matcher = null;
				matcher = translateedPattern.matcher(strResponse);
				// find takes the first match within one line, since . does not cross line breaks,
				// and the greedy group runs to the last closing tag on that line; e.g.
				// <TranslatedText>Hola</TranslatedText> yields Hola.
				if (matcher.find()) {
					// The text is taken from the XML as-is, so entities such as &amp; stay
					// encoded.
					mItem.target = matcher.group(1);
					mRequestCallback.onRequestEnd(mItem);
				} else {
					mRequestCallback.onRequestFail(HttpResponseBase.ERROR);
				}
			}
		}

	}

}
