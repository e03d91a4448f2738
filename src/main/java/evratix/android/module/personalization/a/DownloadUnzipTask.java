/*
 * Downloads a zip from the URL given as the first execute argument into the app directory, then
 * extracts its entries into the dictionary database file, all on a background thread. Progress
 * travels through one integer channel. Values from 0 to 100 are the download percent, and values
 * above 100 are the unzip percent plus 100. updateProgress splits these onto the bar's secondary
 * and primary progress. The background step returns an empty string on success or an ErrorStrings
 * message, and handleResult turns that into a listener call on the UI thread.
 */
package evratix.android.module.personalization.a;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.utility.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("NewApi")
public class DownloadUnzipTask extends AsyncTask<String, Integer, String> {

	private String url;
	private DownloadListener listener;
	private ProgressBar progressBar;
	private TextView statusText;
	
	/**
	 * The progress bar and status text are touched only from onProgressUpdate, which runs on the
	 * UI thread.
	 */
	public DownloadUnzipTask(DownloadListener listener, ProgressBar progressBar, TextView statusText)
	{
		this.listener = listener;
		this.progressBar = progressBar;
		this.statusText = statusText;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return downloadAndUnzip(params);
	} 
	
	@Override
	protected void onPostExecute(String result)
	{
		handleResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		updateProgress(progress);
	}

	
	/////////////////////////////////////////////////////////////////
	
	protected String downloadAndUnzip(String... params)
	{
		url = params[0];
		String storagePath = StoragePaths.getAppDirectory();
		int progress = 0;
		
		// An empty app directory path is treated as storage being unavailable, so nothing is
		// downloaded.
		if(storagePath.length() == 0)
		{
			return ErrorStrings.storageUnavailable;
		}
		try 
		{
			URL remoteUrl = new URL(url);
			HttpURLConnection ucon = (HttpURLConnection) remoteUrl.openConnection();
			InputStream in = ucon.getInputStream();
			int contentLength = ucon.getContentLength();
			
			File zipFile = new File(storagePath, StoragePaths.enhancedDictZipName);

			FileOutputStream fos = new FileOutputStream(zipFile);
			BufferedInputStream bis = new BufferedInputStream(in);
			
			byte [] buffer = new byte[1024];
			int length;
			
			while ((length = bis.read(buffer)) != -1) 
			{ 
				fos.write(buffer, 0, length);
				progress += length;
				// Multiplied as a long so large byte counts don't overflow before dividing; for
				// example, 512 of 2048 bytes publishes 25.
				publishProgress((int)((progress * 100L) / contentLength));
			}

			fos.close();
			bis.close();
			in.close();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			return ErrorStrings.serviceUnavailable;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();		
			return ErrorStrings.fileIoError;
		}
		
		// Begin unzip.
		
		try
		{
			// 105 crosses into the unzip range, so the primary bar shows 5% before extraction
			// starts.
			publishProgress(105);		
			FileInputStream fis = new FileInputStream(storagePath + '/' + StoragePaths.enhancedDictZipName);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null)
			{
				try
				{
					byte data[] = new byte[4096];

					File dstFile = new File(storagePath, StoragePaths.enhancedDictDbName);
					FileOutputStream fos = new FileOutputStream(dstFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);

					long totalLength = entry.getSize();									
					long unzipLength = 0;
					int length;

					while ((length = zis.read(data, 0, 4096)) != -1)
					{
						unzipLength += length;					

						// Offset by 100 so updateProgress can tell unzip from download; 1024 of
						// 4096 bytes publishes 125, shown as 25%.
						publishProgress((int)((unzipLength * 100) / totalLength) + 100);
						bos.write(data, 0, length);
					}

					bos.flush();
					bos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return ErrorStrings.unzipError;
				} 
			} 

			zis.close();						
		}
		catch (Exception e)
		{
			e.printStackTrace();		
			return ErrorStrings.unzipError;
		}
		
		// The empty string is the success signal that handleResult checks for.
		return "";
	}
	
	protected void updateProgress(Integer... params)
	{
		// Values above 100 belong to the unzip phase; 100 itself still counts as download.
		if (params[0] > 100)
		{
			progressBar.setProgress(params[0] - 100);
			statusText.setText("正在解压(" + (params[0] - 100) + "%)...");
		}
		else
		{
			progressBar.setSecondaryProgress(params[0]);
			statusText.setText("正在下载(" + params[0] + "%)...");
		}
	}
	
	protected void handleResult(String result)
	{
		if(result.length() > 0)
		{
			listener.onError(result);
		}
		else
		{
			listener.onSuccess();
		}
	}
}
