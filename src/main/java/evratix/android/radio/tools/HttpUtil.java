/*
 * Holds the app's network and small UI helpers: a blocking HTTP GET that parses an XML list, three
 * launchers for the worker threads, a bitmap fetch, activity navigation, play-mode and play-name
 * preferences, time formatting and list scrolling. The workers call back into getHttpRequest and
 * getBitMap, so those run off the UI thread while the launchers return at once. Handler message
 * codes and list identifiers live here as constants shared with other classes.
 */
package evratix.android.radio.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import evratix.android.radio.activity.BingRadioContainerActivity;
import evratix.android.radio.activity.PlayActivity;
import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.datamodel.ArticlePlayHistoty;
import evratix.android.radio.thread.DownloadImageThread;
import evratix.android.radio.thread.DownloadMediaThread;
import evratix.android.radio.thread.ServerThread;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpUtil {

	
	/**
	 * Shared by every getHttpRequest call, and must be assigned from outside before the first one,
	 * since nothing here sets it.
	 */
	public static HttpClient client;	
	public static final String ParseXmlErrorString = "数据传输失败，请检查您的网络状况，然后重试一下!";
	public static final String ConnectionFailErrorString = "数据传输失败，请重试!";
	/**
	 * ServerThread compares its type with 1, the value of TYPE_ARTICLESOURCE, and sends the type
	 * back as the message's what.
	 */
	public final static int TYPE_ARTICLESOURCE = 1;
	public final static int TYPE_ARTICLE = 2;
	public final static int INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG = 9;
	public final static int INIT_PLAY_HISTORY_HANDLE_MSG = 10;
	public final static int NET_3G_HANDLE = 89;
	public final static int PLAY_NET_ERROR_HANDLE = 90;
	public final static int CHECK_NET_HANDLE = 91;
	public final static int NET_ERROR_HANDLE = 92;
	public final static int UPDATE_PROC_HANDLE = 93;
	public final static int START_DOWNLOAD_HANDLE = 94;
	public final static int DOWNLOAD_ERROR_HANDLE = 95;
	public final static int PLAY_ERROR_HANDLE = 96;
	public final static int TOAST_NO_SDCARD_HANDLE = 97;
	public final static int NOTIFY_ADAPTER_HANDLE = 98;
	public final static int UPDATE_UI_HANDLE = 99;
	public final static int REMOVE_HANDLE = 100;
	
	public final static int PLAY_ONLINE_LIST = 0;
	public final static int PLAY_ALL_LOCAL_LIST = 1;
	public final static int PLAY_MYMS_LOCAL_LIST = 2;
	public final static int PLAY_MRXW_LOCAL_LIST = 3;
	public final static int PLAY_SDBD_LOCAL_LIST = 4;
	public final static int PLAY_HISTORY = 5;
	public final static int DOWNLOADING = 6;
	/**
	 * These reuse the values 1 to 3 of the list identifiers above, so a value alone does not tell
	 * which set it came from.
	 */
	public final static int DOWNLOAD_SUCCESS = 1;
	public final static int DOWNLOAD_FALL = 2;
	public final static int DOWNLOAD_PROGRESS = 3;

	public static final String articleSourceURL = "http://dict-api.example/appinterface/Radio.svc/getsource";
	public static final String hotArticleURL = "http://dict-api.example/appinterface/Radio.svc/gethotarticle";
	public static final String articleOnlineHtmlURL = "http://radio-web.example/radio/mobile/content/fmRadion/FmRadio_Android.html";
    public static final int HOT_SOURCE_ID = -1;
    
	public static String serverURL = "http://dict-api.example/appinterface/";
	/**
	 * The source id is appended right after sourceid=.
	 */
	public static String articleURL = "http://dict-api.example/appinterface/Radio.svc/getarticle?sourceid=";
	
	//每次从服务器端获取数据
	public synchronized static ArrayList getHttpRequest(String url,int type) throws Exception {
		// Stays null for a type other than the two codes, even on a 200 response.
		ArrayList lists = null; 
		HttpGet httpRequest =new HttpGet(url); 
		HttpResponse response;
		// The method is synchronized on the class, so calls from several ServerThreads run one at
		// a time through the shared client.
		response = client.execute(httpRequest);
		// Any status but 200 throws the connection text; a parse failure throws the other text.
		if(response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity =response.getEntity(); 
			InputStream instream = httpEntity.getContent();
			if(type == TYPE_ARTICLESOURCE){
				try {
					lists = ParserXml.getArticleSourceList(instream);
				} catch (Exception e) {
					throw new Exception(ParseXmlErrorString);
				}
			}
			else if(type == TYPE_ARTICLE) {
				try {
					lists = ParserXml.getArticleList(instream);
				} catch (Exception e) {
					throw new Exception(ParseXmlErrorString);
				}
			}
		} else {
			throw new Exception(ConnectionFailErrorString);
		}
		return lists;
		
	}
	
	/**
	 * Returns at once; the parsed list or an error reaches mHandler later from a new thread.
	 */
	public static void getDataFromServer(Handler mHandler, String url,int type)
	{
	  ServerThread st = new ServerThread(mHandler,url,type);	
	  new Thread(st).start();
	}
	
	public static void getImageFromServer(Handler mHandler, String url)
	{
		DownloadImageThread st = new DownloadImageThread(mHandler,url);	
		 new Thread(st).start();
	}
	
	/**
	 * length is the byte offset to resume from, 0 for a fresh file. The thread object is not kept,
	 * so its cancel cannot be reached through this method.
	 */
	public static void downloadMediaFromServer(Handler mHandler, String url,String downloadpath,long length)
	{
		DownloadMediaThread dt = new DownloadMediaThread(mHandler,url,downloadpath,length);
		new Thread(dt).start();
	}

	/**
	 * 根据地址获取图片
	 * @param param 地址
	 * @return bitmap 位图
	 */
	public static Bitmap getBitMap(String param) {
		// Returns null when the URL is malformed or the connection or read fails, and
		// BitmapFactory.decodeStream also yields null for data it cannot decode.
		Bitmap bitmap = null;
		try {
			URL fileUrl = new URL(param);
			HttpURLConnection conn;
			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static void go2PlayPage(Context context)
	{
			
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
			Intent intent = new Intent(context, PlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Task
			context.startActivity(intent);

	}
	
	/**
	 * Opens the container screen at tab checkId. Only when the player is not running and checkId
	 * is 1 is a network required, and without one just a toast is shown.
	 */
	public static void go2MainPage(Context context,int checkId,boolean isPlayerRun)
	{
	    if(isPlayerRun)
	    {   		
	    	Intent intent = new Intent(context, BingRadioContainerActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Task
		    intent.putExtra("bottom_index", checkId);
		    context.startActivity(intent);    
	    }
	    else
	    {
	    	 if(checkId == 1)
		     {	    		        
				   // -1 表示当前没有可用网络
				   if(NetworkUtility.getNetworkType(context) == NetworkUtil.NETWORK_NONE)
				   {
						Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();    
				   }	    	 
				   else
				   {
						Intent intent = new Intent(context, BingRadioContainerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Task
						intent.putExtra("bottom_index", checkId);
						context.startActivity(intent);
				   }
		      }
			 else
			 {
				 Intent intent = new Intent(context, BingRadioContainerActivity.class);
			     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Task
			     intent.putExtra("bottom_index", checkId);
			     context.startActivity(intent);
			 }
	    }
	}
	
	//-------------------------------Util method-----------------------------
	/**
	 * 获得保存的播放模式
	 * @param context Context
	 * @return playMode 当前的播放模式
	 */
	public static int getPlayMode(Context context) {
		// Shares its preferences file and key with setPlayMode, and returns 0 when no mode was
		// saved.
		SharedPreferences sp = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
		int playMode = sp.getInt("playMode", 0);
		return playMode;
	}
	
	public static void setPlayMode(Context context, int playMode) {
		SharedPreferences sp = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("playMode", playMode);
		// commit writes synchronously, so this blocks until the value is stored.
		editor.commit();
	}
	
	public static String getPlayName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
		// Null when no name was saved.
		String playName = sp.getString("playName", null);
		return playName;
	}
	
	public static void setPlayName(Context context, String playName) {
		SharedPreferences sp = context.getSharedPreferences("bingradio", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("playName", playName);
		editor.commit();
	}
	
	/**
	 * 将毫秒数格式化成 xx:xx:xx 或 xx:xx
	 * @param millisecond 毫秒数
	 * @return time 格式化后的时间
	 */
	public static String formatTime(long millisecond) {
		// Splits the time by removing each larger unit in turn. Example: 3725000 ms gives 1 hour,
		// 2 minutes, 5 seconds, shown as 01:02:05, and 125000 ms gives 02:05. Days and
		// milliseconds are not part of the output, so 90000000 ms, one day and one hour, shows as
		// 01:00:00.
		String time = null;
		long second, minute, hour, day, milliSecond;
		day = millisecond / (24 * 60 * 60 * 1000);
		hour = (millisecond - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		minute = (millisecond - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
		second = (millisecond - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - minute * (60 * 1000)) / (1000);
		milliSecond = millisecond - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - minute * (60 * 1000) - second * (1000);
		
		String strHour, strMinute, strSecond, strMilliSecond;
		strHour = hour < 10 ? "0" + hour : "" + hour;
		strMinute = minute < 10 ? "0" + minute : "" + minute;
		strSecond = second < 10 ? "0" + second : "" + second;
		strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;
		
		// Hours appear only when non-zero; below one hour the format is mm:ss.
		if(Integer.valueOf(strHour) > 0)
			time = strHour + ":" + strMinute + ":" + strSecond;
		else 
			time = strMinute + ":" + strSecond;
		
		return time;
	}
	
	/**
	 * Scrolls the ListView so the first row whose "title" entry equals title sits at the top, or
	 * row 0 when none matches. Every row must have a "title" entry, or the comparison throws.
	 */
	public static void setOnlineItem2Top(List<Map<String, String>> lists, String title, ListView list) {
		int position = 0;
		for(int i = 0; i < lists.size(); i++) {
			if(lists.get(i).get("title").equals(title)) {
				position = i;
				break;
			}
		}		
		list.setSelectionFromTop(position, 0);
	}
	/**
	 * Same search over article titles; the index found is a ListView position, so lists must be in
	 * the order the view shows.
	 */
	public static void setLocalItem2Top(ArrayList<ArticleLocal> lists, String title, ListView list) {
		int position = 0;
		for(int i = 0; i < lists.size(); i++) {
			if(lists.get(i).getTitle().equals(title)) {
				position = i;
				break;
			}
		}		
		list.setSelectionFromTop(position, 0);
	}
	
	/**
	 * Same search over play-history titles, scrolling to row 0 when none matches.
	 */
	public static void setHistoryItem2Top(ArrayList<ArticlePlayHistoty> lists, String title, ListView list) {
		int position = 0;
		for(int i = 0; i < lists.size(); i++) {
			if(lists.get(i).getTitle().equals(title)) {
				position = i;
				break;
			}
		}		
		list.setSelectionFromTop(position, 0);
	}
}
