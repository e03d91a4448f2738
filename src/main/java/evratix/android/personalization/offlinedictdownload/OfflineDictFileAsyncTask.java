/*
 * Downloads a zip from the URL passed as the first argument into the external dictionary
 * directory, then unzips it into a single dictionary file in that directory, showing progress on a
 * ProgressBar and TextView. Published progress values 0 to 100 are download percentages, and
 * values above 100 are the unzip percentage plus 100, which onProgressUpdate splits apart. The
 * unzip phase reopens the saved zip by path, so it relies on the download having finished and
 * closed the file. The background step returns an error message or an empty string, and
 * onPostExecute passes it to the listener's onError or onComplete.
 */
package evratix.android.personalization.offlinedictdownload;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.utility.ExternalStorageUtility;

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
public class OfflineDictFileAsyncTask extends AsyncTask<String, Integer, String> {
	
	private ProgressBar mProgressbar;
	private TextView tv_indictor;
	private OfflineDictFileListener offlineDictFileListener;

	private String Url;
	public OfflineDictFileAsyncTask(OfflineDictFileListener offlineDictFileListener,ProgressBar progressBar,TextView tv_indictor)
	{
		this.offlineDictFileListener=offlineDictFileListener;		
		this.mProgressbar=progressBar;
		this.tv_indictor=tv_indictor;
	}
	
	@Override
	protected String doInBackground(String... strings) {
		// Only the first argument is read, and calling execute with no argument throws here.
		Url = strings[0];
		String savedPath = ExternalStorageUtility
				.getExternalLocalDictionaryStorageDirectory();
		// An empty path means storage is unavailable, so the task returns before any network work.
		if(savedPath.length()==0)
		{
			return ErrorCode.ExternalStorageNotAvailable;
		}
		
		try {
			URL url = new URL(Url);			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();		
			InputStream is = conn.getInputStream();
			int contentLength = conn.getContentLength();
			
			final File mDownloadedFile = new File(savedPath,ExternalStorageUtility.defaultDownloadedDictionaryZipName);
			FileOutputStream fos = new FileOutputStream(mDownloadedFile);				
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total=0;
			while ((len = bis.read(buffer)) != -1)
			{	fos.write(buffer, 0, len);
				total+=len;
				// Multiplying by 100L makes the product a long, so large totals don't overflow int
				// before the division; for example, 2048 of 4096 bytes gives 50.
				long progress=total*100L/contentLength;
				publishProgress((int)progress);				
			}	
			  	  
			fos.close();
			bis.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return ErrorCode.ServiceError;
		} catch (IOException e) {
			e.printStackTrace();
			return ErrorCode.FileIOError;
		}
			try { 
				final int BUFFER = 4096;							
			
				// values above 100 mark the unzip phase
				publishProgress(105);
				FileInputStream fis = new FileInputStream(savedPath+"/"+ExternalStorageUtility.defaultDownloadedDictionaryZipName);
			        ZipInputStream zis = new ZipInputStream(
			                          new BufferedInputStream(fis));
			        ZipEntry entry;			       
			        while ((entry = zis.getNextEntry()) != null) {			            	
			            	try {			            		 
	                          int count;
	                          byte data[] = new byte[BUFFER];
	                          // write the files to the disk
	                          File mJsonFile = new File(savedPath,ExternalStorageUtility.defaultDownloadedDictionaryName);
	                          FileOutputStream fos;
	                          fos = new FileOutputStream(mJsonFile);
	                          BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
	                          long total = entry.getSize();
	                          long unziptotal=0;
	                          while ((count = zis.read(data, 0, BUFFER)) != -1) {
	                             unziptotal+=count;
	                             //percentage
	                             int per=(int) (unziptotal*100/total);
	                             publishProgress(per+100);
	                             dest.write(data, 0, count);
	                          }
	                          dest.flush();
	                          dest.close();
			            	} catch (Exception ex) {
			                        ex.printStackTrace();			        
			                        return ErrorCode.FileUnzipError;
			                	}
					        
			        }
			        zis.close();            
				} catch (Exception e) {     
					e.printStackTrace();      
					return ErrorCode.FileUnzipError;
				} 			
			// An empty string tells onPostExecute that both phases succeeded.
			return "";
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) { 		
		// Unzip progress goes to the primary bar and download progress to the secondary bar, so
		// both can be visible at once.
		if(progress[0]>100)
		{
			this.mProgressbar.setProgress(progress[0]-100);
			this.tv_indictor.setText("正在解压("+(progress[0]-100)+"%)...");
		}
		else
		{
			this.mProgressbar.setSecondaryProgress(progress[0]);
			this.tv_indictor.setText("正在下载("+progress[0]+"%)...");
		}
	}
	
	@Override
	protected void onPostExecute(String errorMsg)
	{
		if(errorMsg.length()>0)
		{
			offlineDictFileListener.onError(errorMsg);
		}
		else
		{
			offlineDictFileListener.onComplete();
		}
	}

}
