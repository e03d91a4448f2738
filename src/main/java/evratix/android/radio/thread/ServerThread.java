/*
 * Fetches and parses a list on a background thread and posts it to a Handler: type 1 asks HttpUtil
 * for article sources, any other type for articles. On success, what equals the type passed in and
 * obj holds the list; on any exception, what is 0 and obj holds a fixed error text. With no
 * handler the result is dropped.
 */
package evratix.android.radio.thread;

import android.os.Handler;
import android.os.Message;

import evratix.android.radio.datamodel.Article;
import evratix.android.radio.datamodel.ArticleSource;
import evratix.android.radio.tools.HttpUtil;

import java.util.ArrayList;

public class ServerThread implements Runnable {

	private Handler mHandler;
	private String url;
	private int type;
	
	  public ServerThread(Handler mHandler, String url,int type) 
	  {
		 
		  this.mHandler = mHandler;
		  this.url = url;
		  this.type = type;
	  }
	  public void run() 
	  {
		    Message msg = new Message();
		    try {
			    if (type == 1)
			    {
			    	ArrayList<ArticleSource> lists = HttpUtil.getHttpRequest(url,HttpUtil.TYPE_ARTICLESOURCE);		
			    	msg.obj = lists;
			    } else
			    {
				    ArrayList<Article> lists = HttpUtil.getHttpRequest(url,HttpUtil.TYPE_ARTICLE);		
				    msg.obj = lists;
			    }
			    msg.what = type;
		    }
		    catch(Exception e)
		    {
		    	msg.obj = "数据传输失败，请检查您的网络状况，然后重试一下!";
		    	msg.what = 0;
		    }
		    if (mHandler != null)
		    {
		    	mHandler.sendMessage(msg);
		    }
	  }

}
