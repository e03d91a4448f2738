/*
 * Fetches a fixed manifest XML URL in the background, decodes it as UTF-8 and parses it into a
 * ResourceInfo. The background step returns an empty string on success or an ErrorStrings message.
 * On success it stores the parsed info in a field, which handleResult later passes to the listener
 * on the UI thread.
 */
package evratix.android.module.personalization.a;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import evratix.android.utility.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class ManifestFetchTask extends AsyncTask<String, Void, String> {

	private String manifestUrl;
	private ManifestListener listener;
	private ResourceInfo info;
	private HttpDownloader downloader;
	
	public ManifestFetchTask(ManifestListener listener)
	{
		this.manifestUrl = "https://downloads.vendor.example/app/downloadable/downloadable_v36.xml";
		this.listener = listener;
		this.downloader = new HttpDownloader();
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		return fetchManifest(params);
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		handleResult(result);	
	}

	/////////////////////////////////////////////////////////////////
	
	protected String fetchManifest(String... params)
	{
		// Download the manifest file from server.
		byte[] xmlBinary;
		// A null result is reported as the service being unavailable.
		xmlBinary = downloader.downloadBytes(manifestUrl);
		if(xmlBinary == null)
		{
			return ErrorStrings.serviceUnavailable;
		}

		String xmlText = "";

		try 
		{
			xmlText = new String(xmlBinary, "UTF-8");
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}

		try 
		{
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlText.getBytes("UTF-8"));
			ResourceInfo info = new ResourceInfo();
			if(info.parse(xmlStream) == false)
			{	
				return ErrorStrings.parseError;
			}
			
			// Assigned only after a successful parse, and onSuccess runs only on an empty result,
			// so it never receives a half-filled object.
			this.info = info;
		} 
		catch (Exception e) 
		{
			return ErrorStrings.unknownError;
		}
		
		return "";
	}
	
	protected void handleResult(String result)
	{
		if(result.length() > 0)
		{
			listener.onError(result);
		}
		else
		{
			listener.onSuccess(info);
		}
	}
}
