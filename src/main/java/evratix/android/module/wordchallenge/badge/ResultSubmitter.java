/*
 * Sends one POST over HTTPS and wraps the outcome in a SubmitResult instead of throwing. The body
 * is written as UTF-8 bytes with a matching Content-length, and the signature goes in an Auth
 * header. A 200 reply has its whole body read back as text; any other status or any exception
 * yields success false with a null body.
 */
package evratix.android.module.wordchallenge.badge;

import android.util.Log;

import evratix.android.utility.SslSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ResultSubmitter {
	public class SubmitResult {
		public String body = "";
		public boolean success = true;
		String message = "";
	};
	
	public SubmitResult submit (String endpoint, String postData, String signature) {
		HttpsURLConnection httpUrl = null;
		
		try {
			URL url = new URL(endpoint);
			// Because of the cast, an endpoint that is not HTTPS throws here and ends in the catch
			// block as a failure.
			httpUrl = (HttpsURLConnection) url.openConnection();
			httpUrl.setSSLSocketFactory(SslSettings.getSslSocketFactory());
			httpUrl.setRequestMethod("POST");
			
			byte[] xmlData = postData.getBytes("UTF-8");
			
			httpUrl.setRequestProperty("Content-length", String.valueOf(xmlData.length));
			httpUrl.setRequestProperty("Connection", "Keep-Alive");
			httpUrl.setRequestProperty("Accept", "text/xml");
			httpUrl.setRequestProperty("User-Agent", "android wc component v1.0");
			httpUrl.setRequestProperty("Accept-Encoding", "utf-8");
			httpUrl.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			httpUrl.setRequestProperty("Accept-Charset", "UTF-8");
			httpUrl.setRequestProperty("Auth", signature);
			httpUrl.setDoOutput(true);
			httpUrl.setDoInput(true);
			httpUrl.setUseCaches(false);

			BufferedOutputStream writer = new BufferedOutputStream(httpUrl.getOutputStream());
			writer.write(xmlData);
			writer.flush();
			writer.close();//记得关闭

			int responseCode = httpUrl.getResponseCode();
			httpUrl.getResponseMessage();
			
			SubmitResult result = new SubmitResult();
			
			// Only exactly 200 counts as success; for example a 204 or a 500 goes to the else
			// branch.
			if (HttpURLConnection.HTTP_OK == responseCode)
			{
				InputStream respose = httpUrl.getInputStream();
				
				result.success = true;
				result.message = "";
				
				StringWriter strWriter = new StringWriter();
				char[] buffer = new char[1024];
				Reader reader = new BufferedReader(new InputStreamReader(respose, "UTF-8"));
				int n;
				// Copies the reply in chunks of up to 1024 chars until the stream ends, so bodies
				// of any length are read whole.
				while ((n = reader.read(buffer)) != -1) {
				    strWriter.write(buffer, 0, n);
				}
				String receivedData =  strWriter.toString();
				result.body = receivedData;
				return result;
			}
			else
			{
		        result.success = false;
		        result.body = null;
				// The message holds the status code as text, so 503 becomes "503".
				result.message = String.valueOf(responseCode);
				return result;
			}
		}
		catch (Exception e) {
			e.printStackTrace(); 
			if (e.getMessage() != null) {
				Log.e("_submit", e.getMessage()); // post exception...
			}
			SubmitResult result = new SubmitResult();
			result.success = false;
	        result.body = null;
			// This may be null when the exception carries no message.
			result.message = e.getMessage();
			return result;
		}
		finally{
			if (httpUrl != null) {
				httpUrl.disconnect(); //最后手动关闭连接
			}
		}
	}
}
