/*
 * Fetches a fixed XML listing in the background, parses it into one OfflineDictItem, and hands
 * that item or an error message to the listener on the UI thread. The arguments given to execute
 * are ignored because the address comes from the url field.
 */
package evratix.android.personalization.offlinedictdownload;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import evratix.android.utility.HttpUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class OfflineDictListAsyncTask extends  AsyncTask<String, Void, String>{
	
	private OfflineDictListListener offlineDictListListener;
	private OfflineDictItem item;
	private HttpUtility mHttpUtilty;
	private String url="http://dictdata.example/dictdownload/downloadable_v36.xml";
	
	public OfflineDictListAsyncTask(OfflineDictListListener offlineDictListListener)
	{
		this.offlineDictListListener=offlineDictListListener;
		mHttpUtilty=new HttpUtility();
	}
	
	@Override
	protected String doInBackground(String... params) {						
			// A null result means the fetch failed and is reported as a service error.
			byte[] content = mHttpUtilty.getContentByteArray(url);
			if(content==null)
			{
				return ErrorCode.ServiceError;
			}
			String contentString="";
			try {
				contentString = new String(content,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// The content is decoded and re-encoded as UTF-8, so the parser receives bytes in
				// the encoding that parseData declares.
				content = contentString.getBytes("UTF-8");
				InputStream sourceStream = new ByteArrayInputStream(content);
				OfflineDictItem item = new OfflineDictItem();
				boolean isParsed = item.parseData(sourceStream);
				if(!isParsed)
				{
					return ErrorCode.ParseError;
				}
				// The item is stored only on success, and onPostExecute reads it when the message
				// is empty.
				this.item=item;
				return "";
			}
			catch (Exception e) {
				return ErrorCode.UnknownError;
			}					
	}
		
	@Override
	protected void onPostExecute(String errorMsg)
	{
		if(errorMsg.length()>0)
		{
			offlineDictListListener.onError(errorMsg);
		}
		else
		{
			offlineDictListListener.onComplete(this.item);
		}
	}
}
