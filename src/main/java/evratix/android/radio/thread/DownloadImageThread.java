/*
 * Fetches a bitmap on a background thread and posts one Message to the Handler, whose obj is
 * whatever HttpUtil.getBitMap returns (null on a failed fetch) or the message of any exception it
 * throws.
 */
package evratix.android.radio.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import evratix.android.radio.tools.HttpUtil;

public class DownloadImageThread implements Runnable {

	private Handler mHandler;
	private String url;
	
	  public DownloadImageThread(Handler mHandler, String url) 
	  {
		 
		  this.mHandler = mHandler;
		  this.url = url;
	  }
	  public void run() 
	  {
		    Message msg = new Message();
		    try {
			    Bitmap bitmap = HttpUtil.getBitMap(url);
			    msg.obj = bitmap;		   
		    }
		    catch(Exception e)
		    {
		    	msg.obj = e.getMessage();
		    }
		    // With no handler the result is dropped.
		    if (mHandler != null)
		    {
		    	mHandler.sendMessage(msg);
		    }
	  }

}
