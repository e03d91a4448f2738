/*
 * Downloads one HTTPS file into a local file from a given byte offset, without reporting to
 * anyone. download asks getFileSize for the full length, requests the remaining range and writes
 * each chunk at the matching offset, advancing position. A caller reads getPosition afterwards to
 * learn how far it got. run prints and swallows any failure, so a short position is the only sign
 * of an error.
 */
package evratix.android.module.radio.download;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader implements Runnable {
	private String url; // 文件URL
	private String filePath;// 路径
	private long totalSize = 0; // 文件总大小
	private long position; // 文件位置指针

	public FileDownloader(String url, String filePath, long position) {
		super();
		this.url = url;
		this.filePath = filePath;
		this.position = position;
	}

	/**
	 * Byte offset reached so far; it equals the starting offset until download writes data.
	 */
	public long getPosition() {
		return position;
	}

	public void run() {
		try {
			download();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void download() throws Exception {
		HttpsURLConnection conn = null;
		InputStream bis = null;
		RandomAccessFile raf = null;
		try {
			totalSize=getFileSize(url);
			URL u;
			u = new URL(encodeUrl(url, false));
			conn = (HttpsURLConnection) u.openConnection();
			conn.setRequestProperty("User-Agent","Internet Explorer");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("RANGE", "bytes=" + position + "-");
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(30*1000);
			conn.connect();
			if (conn.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			bis = conn.getInputStream();
			raf = new RandomAccessFile(filePath, "rw");
			raf.seek(position);

			byte[] b = new byte[1024];
			int count;
			// Without a Content-Length, totalSize is -1 and the loop ends after its first read
			// with nothing written.
			while ((count = bis.read(b)) != -1&&position<totalSize) {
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
	 * Encoded spaces become %20 rather than +, and encoded slashes and colons are put back so the
	 * path stays intact.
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
	
	/**
	 * Makes a request without a Range header and returns Content-Length, or -1 when that header is
	 * absent; any status of 400 or above throws.
	 */
	public static long getFileSize(String sURL) throws Exception {
		long lSize = -1;
		URL url;
		url = new URL(encodeUrl(sURL,false));
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setRequestProperty("User-Agent","Internet Explorer");
		conn.setRequestProperty("Charset", "UTF-8");
		if(conn.getResponseCode()>=400){
            throw new Exception ("conection net 404！");
        }else{
	        // Header names are case-insensitive, so the lookup goes through getHeaderField.
	        String contentLength=conn.getHeaderField("Content-Length");
	        if(contentLength!=null)
	        	lSize =Integer.parseInt(contentLength); 
        }
		return lSize;

	}
}
