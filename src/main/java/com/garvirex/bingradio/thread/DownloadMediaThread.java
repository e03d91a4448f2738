/*
 * Downloads a media file to savePath, resuming from byte downloadPo, and reports the outcome to a
 * Handler. run calls downloadFile, which first asks the server for the total size through
 * getFileSize. It then requests the rest with a Range header and writes it into the file from the
 * resume position. Both requests pass the address through getURL. When the written position
 * reaches a positive total size the Handler gets DOWNLOAD_SUCCESS, otherwise DOWNLOAD_FALL, each
 * with an ArticleLocal holding the bytes written, the flag and the address.
 */
package com.garvirex.bingradio.thread;

import android.os.Handler;
import android.os.Message;

import com.garvirex.bingradio.domain.ArticleLocal;
import com.garvirex.bingradio.tools.HttpUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * 功能：异步从服务器断点下载媒体文件
 */
public class DownloadMediaThread implements Runnable {

	private long totalSize = 0;// 用户下载文件的总大小

	private long downloadPo;// 断点下载的文件开始指针
	private String url, savePath;

	private ArticleLocal al;
	private Handler mHandler;
	private Message msg;

	public DownloadMediaThread(Handler handler, String url, String savePath,
			long downloadPo) {
		this.mHandler = handler;
		this.url = url;
		this.savePath = savePath;
		this.downloadPo = downloadPo;
		al = new ArticleLocal();
		msg = new Message();
	}

	@Override
	public void run() {
		try {
			downloadFile();
			// Success needs the full length on disk: e.g. total 5000, resuming at 2000, 3000 bytes
			// received gives 5000 and a success; a size of -1 or 0 always fails.
			if (downloadPo == totalSize && totalSize > 0) {
				sendMsgToService(HttpUtil.DOWNLOAD_SUCCESS, true);
			} else {
				sendMsgToService(HttpUtil.DOWNLOAD_FALL, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			sendMsgToService(HttpUtil.DOWNLOAD_FALL, false);
		}
	}

	public void downloadFile() throws Exception {
		RandomAccessFile oSavedFile = null;
		HttpURLConnection httpConnection = null;
		InputStream is = null;

		try {
			totalSize = getFileSize(url);// 得到下载文件的总大小
			URL downloadUrl = new URL(getURL(url));
			httpConnection = (HttpURLConnection) downloadUrl.openConnection();
			httpConnection
					.setRequestProperty("User-Agent", "Internet Explorer");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("RANGE", "bytes=" + downloadPo
					+ "-");// 断点下载

			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);

			httpConnection.connect();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			// A server that ignores Range answers with the full body instead of 206, so writing
			// restarts at byte 0 and overwrites the file from its start.
			if (downloadPo > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadPo = 0;
			}
			is = httpConnection.getInputStream();

			oSavedFile = new RandomAccessFile(savePath, "rw");
			oSavedFile.seek(downloadPo);
			byte[] b = new byte[1024];
			int nRead;
			// Stops at end of stream or once the total size is reached; with an unknown size of -1
			// the condition fails at once and nothing is written.
			while ((nRead = is.read(b)) != -1 && downloadPo < totalSize) {
				oSavedFile.write(b, 0, nRead);
				downloadPo += nRead;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("数据传输失败，请检查您的网络状况，然后重试一下!");
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (oSavedFile != null) {
				oSavedFile.close();
			}
		}
	}

	public static String getURL(String s) {
		String srouce = null;
		try {
			// URLEncoder turns spaces into '+' and a literal '+' into %2B; the chain below
			// rewrites '+' to %20 before turning %2B back into '+', so both survive, e.g. 'a b+c'
			// becomes 'a%20b+c'.
			srouce = URLEncoder.encode(s.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The reserved characters, which separate an address's parts (path, query, fragment,
		// user, host), get back their own form; spaces and other characters stay encoded.
		srouce = srouce.replace("%2F", "/").replace("%3A", ":")
				.replace("+", "%20")
				.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%23", "#")
				.replace("%40", "@").replace("%3B", ";").replace("%2C", ",").replace("%2B", "+")
				.replace("%24", "$").replace("%21", "!").replace("%27", "'").replace("%28", "(")
				.replace("%29", ")").replace("%5B", "[").replace("%5D", "]");
		return srouce;
	}

	public static long getFileSize(String sURL) throws Exception {

		System.out.println("getFileSize sURL: " + getURL(sURL));
		int nFileLength = -1;
		URL url = new URL(getURL(sURL));
		HttpURLConnection httpConnection = (HttpURLConnection) url
				.openConnection();
		httpConnection
				.setRequestProperty("User-Agent", "Internet Explorer");
		httpConnection.setRequestProperty("Charset", "UTF-8");
		if (httpConnection.getResponseCode() >= 400) {
			throw new Exception("conection net 404！");
		}
		// Header index 0 is the status line, so the scan starts at 1; it ends at the first null
		// key, leaving -1 when no Content-Length header exists.
		for (int i = 1;; i++) {
			String sHeader = httpConnection.getHeaderFieldKey(i);
			if (sHeader != null) {
				if (sHeader.equals("Content-Length")) {
					nFileLength = Integer.parseInt(httpConnection
							.getHeaderField(sHeader));
					break;
				}
			} else
				break;
		}
		return nFileLength;
	}

	private void sendMsgToService(int what, boolean isDownloaded) {
		msg.what = what;
		al.setDownload_len(downloadPo);
		al.setDownload_success(isDownloaded);
		al.setOriginalurl(url);
		msg.obj = al;
		mHandler.sendMessage(msg);
	}

	/**
	 * 得到当前的下载进度
	 */
	public int getDownloadProgress() {
		// Returns the bytes written so far, not a percentage, and 0 until a positive size is
		// known.
		if (totalSize > 0) {
			return (int) downloadPo;
		} else {
			return 0;
		}
	}
}
