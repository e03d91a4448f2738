/*
 * Downloads one media file over HTTP into a local file and reports the outcome to a Handler,
 * resuming from a byte offset when the server answers with partial content. run calls
 * downloadFile, which first asks getFileSize for the full length with its own request, then
 * streams the body into the file from downloadPo onward, advancing it per chunk. Success is sent
 * only when downloadPo ends equal to a positive totalSize; any other end, including an exception,
 * sends DOWNLOAD_FALL. One Message and one ArticleLocal per instance carry the report, with the
 * bytes reached and the source URL. cancel sets a volatile flag the copy loop checks before each
 * read.
 */
package evratix.android.radio.thread;

import android.os.Handler;
import android.os.Message;

import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.tools.HttpUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadMediaThread implements Runnable  {

	private Handler mHandler;
	private String url;
	private String savePath;
	/**
	 * Begins as the resume offset passed in, drops to 0 when the server ignores the range, and
	 * grows by each chunk written, so it ends as the offset just past the last byte written.
	 */
	private long downloadPo; //下载文件的位置点
	/**
	 * Holds -1 when no Content-Length header was found, which writes nothing and makes run report
	 * failure.
	 */
	private long totalSize = 0;
	private ArticleLocal al;//下载文章
	/**
	 * Filled and sent once, by sendMsgToService at the end of run.
	 */
	private Message msg;
	/**
	 * Volatile so a cancel from another thread is seen by the copy loop.
	 */
	private volatile boolean cancelled;
	  public DownloadMediaThread(Handler mHandler, String url, String savePath,long downloadSize) 
	  {		 
		  this.mHandler = mHandler;
		  this.url = url;
		  this.savePath = savePath;
		  this.downloadPo = downloadSize;
		  al = new ArticleLocal();	
		  msg = new Message();
	  }
	  public void run() 
	  {			  		 
		    try {
			   
			    //下载指定url的媒体
			      downloadFile();
			      // Example: resuming at 400 of a 1000-byte file, the loop adds 600, downloadPo
			      // reaches 1000 and equals totalSize, so DOWNLOAD_SUCCESS is sent.
			      if(downloadPo == totalSize && totalSize > 0)
			      {
			    	  //下载成功
			    	  sendMsgToService(HttpUtil.DOWNLOAD_SUCCESS,true);			    	  
			      }
			      else
			      {
			    	  //下载失败
			    	  sendMsgToService(HttpUtil.DOWNLOAD_FALL,false);
			      }
			      
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    	sendMsgToService(HttpUtil.DOWNLOAD_FALL,false);
		    }
	  }	
	
	  public void downloadFile() throws Exception {
	        HttpURLConnection httpConnection = null;
	        InputStream is = null;
	        RandomAccessFile savedFile = null;
	        try {

	        		// The full resource length is wanted here because downloadPo counts from the
	        		// start of the file, not from the resume point.
	        		totalSize = DownloadMediaThread.getFileSize(url);
		            URL u = new URL(getURL(url));
		            httpConnection = (HttpURLConnection) u.openConnection();
		            httpConnection.setRequestProperty("User-Agent", "Internet Explorer");
		            httpConnection.setRequestProperty("Charset", "UTF-8");
		            // Asks for every byte from downloadPo to the end.
		            httpConnection.setRequestProperty("RANGE", "bytes=" + downloadPo + "-");
		            httpConnection.setConnectTimeout(30000);
		            httpConnection.setReadTimeout(30000);	           
		            httpConnection.connect();
		            if (httpConnection.getResponseCode() == 404) 
		            	throw new Exception("conection net 404！");
		            // A server that ignores the range replies 200 with the whole body, so writing
		            // restarts at offset 0 to keep file offsets matching the bytes received.
		            if (downloadPo > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
		            	downloadPo = 0;
		            is = httpConnection.getInputStream();	    	
		            // A cancelled transfer opens no file, so the one its delete removed is not made again.
		            if (cancelled)
		            	return;
		            // Mode "rw" creates the file when missing and does not truncate an existing
		            // one.
		            savedFile = new RandomAccessFile(savePath, "rw");
		            // Writes start at the offset the response body starts at, keeping earlier
		            // bytes in place on a partial response.
		            savedFile.seek(downloadPo);
		            byte[] buffer = new byte[1024];
		            int res;
		            // Reading stops at end of stream, once downloadPo has reached totalSize, or on cancel.
		            while (!cancelled && (res = is.read(buffer)) != -1 && downloadPo < totalSize) {
		                // The read runs before the size check, so a chunk that crosses totalSize
		                // is written whole, and reading stops only on the next pass.
		                savedFile.write(buffer, 0, res);
		                downloadPo += res;
		            }
		            
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Any failure, the 404 included, is logged and rethrown as one fixed message, so
	            // the cause is not passed on.
	            throw new Exception("数据传输失败，请检查您的网络状况，然后重试一下!");
	        } finally {
	            // Cleanup runs on every path, including the early return after a cancel.
	            if (httpConnection != null) {
	                httpConnection.disconnect();
	            }
	            if (is != null) {
	                is.close();
	            }
	            if (savedFile != null) {
	                savedFile.close();
	            }

	        }
	    }
	  
	  
	public static String getURL(String srcUrl)
	    {
	        if(srcUrl == null)
	            return null;
	        String s = null;
	        try
	        {
	            s = URLEncoder.encode(srcUrl.toString(), "utf-8");
	        }
	        catch(UnsupportedEncodingException unsupportedencodingexception)
	        {
	            unsupportedencodingexception.printStackTrace();
	        }
	        // The reserved characters, which separate an address's parts (path, query, fragment,
	        // user, host), get back their own form; spaces and other characters stay encoded.
	        return s.replace("%2F", "/").replace("%3A", ":").replace("+", "%20")
	        		.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%23", "#")
	        		.replace("%40", "@").replace("%3B", ";").replace("%2C", ",").replace("%2B", "+")
	        		.replace("%24", "$").replace("%21", "!").replace("%27", "'").replace("%28", "(")
	        		.replace("%29", ")").replace("%5B", "[").replace("%5D", "]");
	    }
	
	   /**
	    * Sends a plain request with no range, throws on any status of 400 or more, then walks the
	    * response headers by index until it finds Content-Length or runs out of keys, returning -1
	    * when the header is absent.
	    */
	   public static long getFileSize(String sURL) throws Exception  {
		   int nFileLength = -1;
		   System.out.println("getFileSize sURL: "+getURL(sURL));
		   URL url  = new URL(getURL(sURL));
		   
		   HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection(); 
		   httpConnection.setRequestProperty("User-Agent", "Internet Explorer"); 
		   httpConnection.setRequestProperty("Charset", "UTF-8"); 
		   if (httpConnection.getResponseCode()>=400) { 
		    throw new Exception("conection net 404！"); 
		   } else {
			   // Index 0 holds the status line, whose key is null and would end the loop at once.
			   int i = 1; 
			    while (true) { 
				String sHeader = httpConnection.getHeaderFieldKey(i); 
				if (sHeader != null) { 
				    // The match is case-sensitive, so a header named content-length in lower case
				    // is not found.
				    if (sHeader.equals( "Content-Length")) { 
				    	// A length above Integer.MAX_VALUE makes parseInt throw, which fails the
				    	// download.
				    	nFileLength = Integer.parseInt(httpConnection.getHeaderField(sHeader)); 
					    break;				     
				    } 
				} else{
			    		break;
			    }
			   	    i++; 
			   }
		   }
		
		   return nFileLength;
	   }
	
	
	/**
	 * Copies the final offset, the flag and the source URL into the shared ArticleLocal just
	 * before sending; mHandler must be non-null here.
	 */
	private void sendMsgToService(int type,boolean flag)
	{
		msg.what =type;	
		al.setDownload_len(downloadPo);
		al.setDownload_success(flag);
		al.setOriginalurl(url);
		msg.obj = al;
		this.mHandler.sendMessage(msg);	
	}
	
	/**
	 * Returns the byte offset reached, not a percentage, and 0 until getFileSize has given a
	 * positive length.
	 */
	public int getDownloadProgress(){
	     int progress = 0;
	     if (totalSize > 0) {
	    	 progress = (int)downloadPo;
	     }
	     return progress;
	}

	/**
	 * Stops the transfer before its next write; run then reports DOWNLOAD_FALL, unless every byte
	 * had already arrived.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

}
