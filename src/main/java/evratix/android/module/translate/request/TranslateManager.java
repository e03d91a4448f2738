/*
 * Sends texts for translation over HTTP and hands the parsed results to a TranslateCallback.
 * translate joins the texts, TranslateTask splits them again, fills the shared
 * TranslateArrayRequest and passes it with the ResponseHandler to the HTTP thread pool. The
 * request builds its XML body in prepare, writes it in writeBody and fires onStart when it runs.
 * The handler parses the reply, records history and attaches dictionary entries. Both the request
 * object and the texts and recordHistory fields belong to the instance, so a reply is matched
 * against whatever the latest translate call set.
 */
package evratix.android.module.translate.request;

import android.os.AsyncTask;
import android.util.Pair;

import evratix.android.module.translate.parser.TranslateArrayParser;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.database.TranslateHistory;
import evratix.android.query.parser.DictionaryXmlParser;
import evratix.android.query.schema.WebResult;
import evratix.android.utility.TextUtil;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpRequest;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseListener;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpStreamResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpThreadPool;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TranslateManager {
	private static String serviceUrl = "https://api.example/Translate/Array";

	private TranslateCallback callback;
	private TranslateArrayRequest request;
	private ResponseHandler responseListener;
	
	private boolean recordHistory;
	/**
	 * ResponseHandler pairs result i with texts.get(i) for history and dictionary lookups.
	 */
	public List<String> texts;
	private TranslateTask task;
	
	public TranslateManager(TranslateCallback mTranslateCallback) {
		callback = mTranslateCallback;
		request = new TranslateArrayRequest();
		responseListener = new ResponseHandler();
	}

	public void translate(List<String> texts, String from, String to, boolean recordHistory) {
		// Null or empty input returns at once, and no callback is fired.
		if (texts == null || texts.size() == 0) return;
		this.recordHistory = recordHistory;
		this.texts = texts;
		task = new TranslateTask();
		// several texts are joined with "###" and split again in the task
		String source = "";
		// One text is sent unchanged; ["a","b"] becomes "a###b###", which the task splits back
		// into ["a","b"].
		if (texts.size() == 1)
			source = texts.get(0);
		else {
			for (String text : texts)
				source += text + "###";
		}
		task.execute(source, from, to);
	}

	public void translate(String text, String from, String to, boolean recordHistory) {
		if (text == null || text.isEmpty()) return;
		this.recordHistory = recordHistory;
		// This records the text with an empty translation before sending; the handler records a
		// second pair that holds the translated text.
		if (recordHistory)
			TranslateHistory.load().add(new Pair<String, String>(text, ""));
		ArrayList<String> al = new ArrayList<String>();
		al.add(text);
		translate(al, from, to, recordHistory);
	}

	public class TranslateTask extends AsyncTask<String, String, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return sendRequest(params);
		}

		/**
		 * It always returns null; results arrive through responseListener, not through the task's
		 * result.
		 */
		protected Object sendRequest(String... params) {
			if (params.length < 3)
				return null;
			// The one request object is reused, so its fields are overwritten before each execute.
			request.setTexts(params[0].split("###"));
			request.setFrom(params[1]);
			request.setTo(params[2]);
			HttpThreadPool.getInstance().execute(request, responseListener);
			return null;
		}
	}

	public class TranslateArrayRequest extends HttpRequest {

		private String[] texts;
		private String from;
		private String to;
		private String body;

		public TranslateArrayRequest() {
			super(serviceUrl, HttpRequest.HttpMethod.HTTP_METHOD_POST, HttpRequest.Priority.HIGH);
		}

		public void setTexts(String[] texts) {
			this.texts = texts;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public void setTo(String to) {
			this.to = to;
		}

		@Override
		public void prepare() {
			// prepare runs before writeBody, which sends the body built here.
			addHeader("Content-type", "text/xml");
			addHeader("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			body = "";
			String textsBody = "";
			// Each text is wrapped in its own string element inside Texts.
			if (texts != null) {
				for (String text : texts)
					textsBody += String
							.format("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">%1$s</string>",
									TextUtil.stripSpecialChars(text));
			}
			// "unk" means the source language is detected by the service
			if (from.equalsIgnoreCase("unk")) {
				// The From element is left out so the request carries only the texts and the
				// target.
				body = String
						.format("<TranslateArrayRequest><AppId/><Options/><Texts>%1$s</Texts><To>%2$s</To></TranslateArrayRequest>",
								textsBody, to);
			} else {
				body = String
						.format("<TranslateArrayRequest><AppId/><From>%1$s</From><Options/><Texts>%2$s</Texts><To>%3$s</To></TranslateArrayRequest>",
								from, textsBody, to);
			}
			// The length uses the same default-charset getBytes as writeBody, so the header
			// matches the bytes sent.
			addHeader("Content-length", String.valueOf(body.getBytes().length));
		}

		@Override
		public void writeBody(OutputStream outputStream) {
			DataOutputStream dos = new DataOutputStream(outputStream);
			try {
				dos.write(body.getBytes());
				dos.flush();
				// Closing the DataOutputStream also closes the stream it wraps; write errors are
				// only printed and never reach the callback.
				dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// onStart is called when the pool runs the request, before super.run performs the HTTP
			// call.
			if (callback != null)
				callback.onStart();
			super.run();
		}

	}

	public class ResponseHandler implements HttpResponseListener {

		@Override
		public void onResponse(HttpResponse response) {
			// Any non-success status is reported as STATUS_FAILED with the response message.
			if (response.getStatus() != HttpResponse.STATUS_SUCCESS) {
				callback.onError(HttpResponse.STATUS_FAILED, response.getMessage());
				return;
			}

			List<TranslateResult> request = null;
			try {
				// A successful response is expected to be an HttpStreamResponse; the cast throws
				// otherwise, and the catch below handles it.
				request = TranslateArrayParser.parseTranslateArray(((HttpStreamResponse) response).getStream());
				
				if (request != null) {
					for (int i=0; i<request.size(); i++) {
						
						// Results beyond the number of sent texts get no history entry.
						if(i<texts.size() && recordHistory) {
							TranslateHistory.load().add(new Pair<String, String>(texts.get(i),request.get(i).translatedText));
						}
						// dictionary entries are added only for English or Chinese targets
						if (texts.size() > i && 
								(TranslateManager.this.request.to.equalsIgnoreCase("en") ||
								TranslateManager.this.request.to.contains("zh-"))) {
							// Any exception in this lookup ends the loop, yet the list parsed so
							// far is still passed to onResult.
							String definition = DictionaryDatabase.getInstance().getDefinition(texts.get(i));
							InputStream input = new ByteArrayInputStream(definition.getBytes("UTF-8"));
							WebResult result = DictionaryXmlParser.parseDictionary(input);
							if (result != null && result.getExplanations() != null)
								request.get(i).setEntries(result.getExplanations());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null list, whether from parsing or from an exception before parsing returned, is
			// reported as an error.
			if (request != null)
				callback.onResult(request);
			else
				callback.onError(HttpResponse.STATUS_FAILED, response.getMessage());
		}

	}
}
