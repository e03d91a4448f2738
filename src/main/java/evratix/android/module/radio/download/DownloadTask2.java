/*
 * Downloads one HTTPS file into a local file, starting from a given byte offset, and reports the
 * result to a Handler. run calls download, which asks getFileSize for the full length, requests
 * the rest with a Range header and writes each chunk at the matching offset while advancing
 * position. run then compares position with totalSize and sends one Message carrying a
 * DownloadItem through sendResult. The cancel flag is volatile, so a cancel set on another thread
 * is seen before the file is opened and before each read.
 */
package evratix.android.module.radio.download;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import evratix.android.module.radio.datamodel.DownloadItem;

public class DownloadTask2 implements Runnable {
	private String url; // 文件URL
	private String filePath;// 路径
	private long totalSize = 0; // 文件总大小
	/**
	 * Byte offset where writing resumes; download advances it by each chunk written, and it is the
	 * length reported in the result.
	 */
	private long position; // 文件位置指针
	private DownloadItem item;
	private Handler handler;
	private Message message;
	private volatile boolean cancelled;

	public DownloadTask2(Handler handler, String url, String filePath,
			long position) {
		super();
		this.handler = handler;
		this.url = url;
		this.filePath = filePath;
		this.position = position;
		item = new DownloadItem();
		message = new Message();
	}

	/**
	 * Sends what=1 only when every byte arrived: resuming at 500 of 1000 and writing until
	 * position is 1000 succeeds. A missing Content-Length gives totalSize -1, so the result is
	 * what=2.
	 */
	public void run() {
		try {
			download();
			if (position == totalSize&&totalSize>0) 
				sendResult(1, true);
			else 
				sendResult(2, false);
			
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(2, false);
		}
	}

	public void download() throws Exception {
		HttpsURLConnection conn = null;
		InputStream bis = null;
		RandomAccessFile raf = null;
		try {
			totalSize = getFileSize(url);
			URL u;
			u = new URL(encodeUrl(url, false));
			conn = (HttpsURLConnection) u.openConnection();
			conn.setRequestProperty("User-Agent", "Internet Explorer");
			conn.setRequestProperty("Charset", "UTF-8");
			// Asks for the bytes from the current offset to the end, such as bytes=500- when
			// resuming at 500.
			conn.setRequestProperty("RANGE", "bytes=" + position + "-");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.connect();
			if (conn.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			// A full body (200) instead of a partial one means the range was ignored: restart at 0.
			if (position > 0 && conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				position = 0;
			}
			bis = conn.getInputStream();
			// A cancelled task opens no file, so the one its delete removed is not made again.
			if (cancelled)
				return;
			raf = new RandomAccessFile(filePath, "rw");
			raf.seek(position);

			byte[] b = new byte[1024];
			int count;
			// Stops at end of stream, once position reaches totalSize, or on cancel.
			while (!cancelled && (count = bis.read(b)) != -1 && position < totalSize) {
				raf.write(b, 0, count);
				position += count;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("数据传输失败，请检查您的网络状况，然后重试一下!");
		} finally {
			if (conn != null)
				conn.disconnect();
			if (bis != null)
				bis.close();
			if (raf != null)
				raf.close();
		}
	}

	/**
	 * With isEncoder true, "a b/c" becomes a+b%2Fc from URLEncoder and then a%20b/c; with false
	 * the string only goes through the same replacements.
	 */
	public static String encodeUrl(String url, boolean isEncoder) {
		if (url == null)
			return null;
		try {
			url = isEncoder ? URLEncoder.encode(url.toString(), "utf-8") : url
					.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		url = url.replace("%2F", "/");// %2F是斜杠的转码字符，斜杠不用转
		url = url.replace("%3A", ":");// ：也不用转
		url = url.replace("+", "%20");// 由空格转来的+改为%20
		return url;
	}

	public static long getFileSize(String sURL) throws Exception {
		long lSize = -1;
		URL url;
		System.out.println("getFileSize sURL: " + encodeUrl(sURL, false));
		url = new URL(encodeUrl(sURL, false));
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setRequestProperty("User-Agent", "Internet Explorer");
		conn.setRequestProperty("Charset", "UTF-8");
		if (conn.getResponseCode() >= 400) {
			throw new Exception("conection net 404！");
		} else {
			// Header names are case-insensitive, so the lookup goes through getHeaderField.
			String contentLength = conn.getHeaderField("Content-Length");
			if (contentLength != null)
				lSize = Integer.parseInt(contentLength);
		}
		return lSize;

	}

	/**
	 * Fills the shared item and message with the final offset, the success flag and the URL, then
	 * sends them; what is 1 on success and 2 otherwise.
	 */
	private void sendResult(int action, boolean isSuccess) {
		message.what = action;
		item.setDownloadLen(position);
		item.setDownloadSuccess(isSuccess);
		item.setOriginalUrl(url);
		message.obj = item;
		handler.sendMessage(message);
	}

	/**
	 * Stops the transfer before its next write; run then reports what=2, unless every byte had
	 * already arrived.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Returns the bytes written so far, not a percentage, or 0 while the total size is unknown or
	 * zero.
	 */
	public int getProgress() {
		if (totalSize > 0)
			return (int) position;
		else
			return 0;
	}
}
