/*
 * Downloads two files from a base URL into the tips directory, then unpacks the second one, a zip
 * archive, beside them. All of this runs in doInBackground on a worker thread. The steps run in
 * order and stop at the first failure, which returns an ErrorStrings message; an empty string
 * means every step finished. onPostExecute hands that string to onError or onSuccess on the UI
 * thread. Progress runs 0–100 for each download in turn, is 105 when extraction begins, and is 100
 * plus the current entry's percent while extracting.
 */
package evratix.android.module.dynamictips;

import android.os.AsyncTask;

import evratix.android.module.personalization.a.ErrorStrings;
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

public class TipsDownloadTask extends AsyncTask<String, Integer, String>
{
	private TipsDownloadCallback mCallback;
	/**
	 * Set from the first execute argument. File names are appended with no separator inserted, so
	 * any '/' must already end it.
	 */
	private String mBaseUrl;

	/*
	 * 1. Call publishProgress() to update progress 
	 * 2. onProgressUpdate() is invoked on UI thread 
	 * 3. Return a string as an error, or return an empty string on success 
	 * 4. onPostExecute() is invoked on UI thread
	 */
	public TipsDownloadTask(TipsDownloadCallback callback) {
		mCallback = callback;
	}

	@Override
	protected String doInBackground(String... baseUrl) {
		// Only the first argument is read, so execute needs at least one string.
		mBaseUrl = baseUrl[0];
		String tipsDirPath = StoragePaths.getTipsDirectory();
		 
		// An empty path is the storage-unavailable signal, and returning here skips all network
		// access.
		if (tipsDirPath.length() == 0) {// Can't access Storage
			return ErrorStrings.storageUnavailable;
		}	

		// Download Config File
		try {
			URL url = new URL(mBaseUrl + StoragePaths.tipsConfigName);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream inputStream = urlConnection.getInputStream();
			int fileSize = urlConnection.getContentLength();

			File outputFile = new File(tipsDirPath, StoragePaths.tipsConfigName);
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			BufferedInputStream inputStreamBufferred = new BufferedInputStream(inputStream);
			byte data[] = new byte[1024];
			int total = 0; int count;
			while ((count = inputStreamBufferred.read(data)) != -1) {
				outputStream.write(data, 0, count);
				total += count;
				// The 100L literal makes the product a long, so large byte counts don't overflow
				// int before dividing; 512 of 2048 bytes publishes 25.
				publishProgress((int)(total * 100L / fileSize));
			}
			outputStream.close();
			inputStreamBufferred.close();
			inputStream.close();
		} catch (MalformedURLException e) {
			// This catch must come before the IOException one, since MalformedURLException extends
			// it; a bad URL maps to serviceUnavailable and other I/O errors to fileIoError.
			e.printStackTrace();
			return ErrorStrings.serviceUnavailable;
		} catch (IOException e) {
			e.printStackTrace();
			return ErrorStrings.fileIoError;
		}

		// Download Tips Zip File
		try {
			// Reached only if the first download succeeded; progress restarts from 0 for this
			// file.
			URL url = new URL(mBaseUrl + StoragePaths.tipsImageZipName);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream inputStream = urlConnection.getInputStream();
			int fileSize = urlConnection.getContentLength();

			File outputFile = new File(tipsDirPath, StoragePaths.tipsImageZipName);
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			BufferedInputStream inputStreamBufferred = new BufferedInputStream(inputStream);
			byte data[] = new byte[1024];
			int total = 0; int count;
			while ((count = inputStreamBufferred.read(data)) != -1) {
				outputStream.write(data, 0, count);
				total += count;
				publishProgress((int)(total * 100L / fileSize));
			}
			outputStream.close();
			inputStreamBufferred.close();
			inputStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return ErrorStrings.serviceUnavailable;
		} catch (IOException e) {
			e.printStackTrace();
			return ErrorStrings.fileIoError;
		}

		try {
			// Un-Zip
			publishProgress(Integer.valueOf(105));
			FileInputStream fileInputStream = new FileInputStream(tipsDirPath + "/" + StoragePaths.tipsImageZipName);
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
			ZipEntry zipEntry;

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				try {
					byte[] buffer = new byte[4096];
					File un_zip_file = new File(tipsDirPath,zipEntry.getName());
					// Reject entries that would be written outside the tips directory
					String tipsDirCanonical = new File(tipsDirPath).getCanonicalPath() + File.separator;
					// The trailing separator stops a sibling path such as /a/tipsOld/f from
					// matching a tips directory /a/tips. An entry name like ../x resolves outside
					// the directory and aborts the whole extraction.
					if (!un_zip_file.getCanonicalPath().startsWith(tipsDirCanonical)) {
						return ErrorStrings.unzipError;
					}
					if (zipEntry.isDirectory()) {
						un_zip_file.mkdirs();
						continue;
					}
					// Parent folders are created here too, since a file entry may come before its
					// directory entry or without one.
					un_zip_file.getParentFile().mkdirs();
					FileOutputStream fileOutputStream = new FileOutputStream(un_zip_file);
					BufferedOutputStream Buff_fileOutputStream = new BufferedOutputStream(fileOutputStream, 4096);

					long lengthTotal = zipEntry.getSize();
					long lengthHasRead = 0;

					int bufferLength;
					// ZipInputStream.read returns -1 at the end of the current entry rather than
					// the archive, so this loop copies just one entry.
					while ((bufferLength = zipInputStream.read(buffer, 0, 4096)) != -1) {
						// Progress is offset by 100 and restarts for each entry, measured against
						// the entry's recorded size: 1024 of 4096 bytes publishes 125.
						lengthHasRead += bufferLength;
						// publish process
						publishProgress((int)(lengthHasRead*100/lengthTotal) + 100);

						Buff_fileOutputStream.write(buffer, 0, bufferLength);
					}
					Buff_fileOutputStream.flush();
					Buff_fileOutputStream.close();
				} 
				catch (Exception e) 
				{	
					e.printStackTrace();
					// A failure in any entry aborts extraction, and entries already written stay
					// on disk.
					return ErrorStrings.unzipError;
				}
			}
			zipInputStream.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return ErrorStrings.unzipError;
		}

		return "";
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		int progressInt = progress[0];
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		// A non-empty string is an error message.
		if (errorMessage.length() > 0) {
			mCallback.onError(errorMessage);
		} else {
			mCallback.onSuccess();
		}
	}

}
