/*
 * Sends one string body as a UTF-8 POST with HttpURLConnection and returns false if any exception
 * is thrown along the way, true otherwise.
 */
package zendezo.android.instrumentation;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InstrumentationUtilities {
	public boolean BeginPost(String idArray, String url, String data){
		boolean SendOk = true;

		Log.e("_submit", data);
		//set up http request 
		try { 
			URL urlEntity = new URL(url); 
			HttpURLConnection httpConn = (HttpURLConnection) urlEntity.openConnection();
			httpConn.setDoOutput(true); 
			httpConn.setDoInput(true); 
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("User-agent", InstrumentationConstString.UserAgent); 
			httpConn.setRequestMethod("POST"); 
			byte[] databytes = data.getBytes("UTF-8");
			// The length is counted in UTF-8 bytes, not characters; a Chinese character takes 3
			// bytes.
			httpConn.setRequestProperty("Content-length", "" + databytes.length);

			httpConn.setRequestProperty("Connection","Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8"); 
			OutputStream outputStream = httpConn.getOutputStream(); 

			outputStream.write(databytes); 
			outputStream.flush(); 
			outputStream.close(); 

			// Reading the response code makes the request complete; any status, error codes
			// included, still counts as sent.
			httpConn.getResponseCode(); 

			httpConn.disconnect();
		} catch(Exception ex) { 
			ex.printStackTrace();
			if ( ex.getMessage() != null)
				Log.e("_submit", ex.getMessage());
			SendOk = false;
		}

		return SendOk;
	} 
}
