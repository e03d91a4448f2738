/*
 * Sends one UTF-8 text body as an HTTP POST and turns the outcome into a PostResult instead of
 * throwing. Post writes the whole body, reads the status, and only on 200 reads the reply into a
 * string. Any other status, or any exception, gives IsSuccess false with a null ResponseString.
 * The connection is always disconnected in the finally block.
 */
package valnevia.android.wordchallenge.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtility {
	
	/**
	 * Post overwrites all three fields on every path. ErrorMsg holds either the HTTP status as
	 * text or the exception message, which may itself be null.
	 */
	public class PostResult {
		public String ResponseString="";
		public boolean IsSuccess = true;
		String ErrorMsg="";
	}
	
	
	
	public PostResult Post(String Url, String Data, String Signature)
	{
		PostResult result;
		HttpURLConnection httpConn=null;
		try{
			// Create Connection
			URL urlEntity = new URL(Url);
			httpConn = (HttpURLConnection) urlEntity.openConnection();
			
			httpConn.setRequestMethod("POST");
			
			// Set head
			byte[] databytes = Data.getBytes("UTF-8");
			// The length comes from the encoded bytes rather than the character count, so
			// multi-byte characters are counted correctly.
			httpConn.setRequestProperty("Content-length", String.valueOf(databytes.length));
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Accept", "text/xml");
			httpConn.setRequestProperty("Host", "quiz-api.example" );
			httpConn.setRequestProperty("User-Agent", "android wc component v1.0");
			httpConn.setRequestProperty("Accept-Encoding", "utf-8");
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			httpConn.setRequestProperty("Accept-Charset", "UTF-8");
			// PostManager passes an HMAC from SecurityHelper here, computed for the endpoint's
			// method name.
			httpConn.setRequestProperty("Auth", Signature);
			
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			
			// Make sure POST won't use cache 
			httpConn.setUseCaches(false);
		
			// The body must be written and the stream closed before getResponseCode, which sends
			// the request and waits for the reply.
			BufferedOutputStream outputStream =new BufferedOutputStream(httpConn.getOutputStream());
			outputStream.write(databytes);
			outputStream.flush();
			outputStream.close();
			
			int responseCode = httpConn.getResponseCode();
			httpConn.getResponseMessage();
			result = new PostResult();
			
			// Only exactly 200 counts as success; any other status, including other 2xx codes, is
			// reported as a failure.
			if( HttpURLConnection.HTTP_OK == responseCode)
			{
				InputStream inputStream = httpConn.getInputStream();
				result.IsSuccess = true;
				result.ErrorMsg = "";
				
				Writer writer = new StringWriter();
				
				char[] buffer = new char[1024];
				Reader reader = new BufferedReader(
						new InputStreamReader(inputStream,"UTF-8"));
				int n;
				// Reads in 1024-char chunks until end of stream, so a reply of any length is
				// collected whole.
				while( (n=reader.read(buffer)) != -1)
					writer.write(buffer, 0, n);
				// Response in String
				result.ResponseString = writer.toString();
			}
			else
			{
				result.IsSuccess=false;
				result.ResponseString = null;
				result.ErrorMsg = String.valueOf(responseCode);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// result may not have been assigned before the exception, so a fresh one is built
			// here.
			result = new PostResult();
			if( ex.getMessage()!=null)
				Log.e("_submit", ex.getMessage());
			result.IsSuccess = false;
			result.ResponseString = null;
			result.ErrorMsg = ex.getMessage();
		}
		finally
		{
			if( httpConn != null )
				httpConn.disconnect();
		}
		
		return result;
	}
}
