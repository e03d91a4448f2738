/*
 * Gathers shared helpers and constants for server addresses, message codes and list modes.
 * getHttpRequest fetches and parses an XML list through the shared HttpClient, while three
 * starters launch ServerThread, DownloadImageThread or DownloadMediaThread on new threads whose
 * results come back to the caller's Handler. The rest opens the play and main screens, keeps play
 * mode and name in the "bingradio" preferences, formats times, and scrolls a ListView to the item
 * with a given title.
 */
package com.garvirex.bingradio.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import evratix.android.activity.MainActivity;

import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;

import evratix.android.module.radio.activity.PlayActivity;
import com.garvirex.bingradio.domain.ArticleLocal;
import com.garvirex.bingradio.domain.ArticlePlayHistoty;
import com.garvirex.bingradio.thread.DownloadImageThread;
import com.garvirex.bingradio.thread.DownloadMediaThread;
import com.garvirex.bingradio.thread.ServerThread;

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

/**
 * 
 * 功能：定义公共操作流程
 */
public class HttpUtil {

	public static String serverURL = "http://api.example/appinterface/";
	/**
	 * Built once when the class loads, so assigning serverURL later does not change articleURL;
	 * the address ends with sourceid= so an id has to be appended.
	 */
	public static String articleURL = serverURL
			+ "Radio.svc/getarticle?sourceid=";

	public static final String ParseXmlErrorString = "数据传输失败，请检查您的网络状况，然后重试一下!";
	public static final String ConnectionFailErrorString = "数据传输失败，请重试!";
	public static final String articleSourceURL = serverURL
			+ "Radio.svc/getsource";

	public static final String hotArticleURL = serverURL
			+ "Radio.svc/gethotarticle";

	public static final String articleOnlineHtmlURL = "http://mobile.example/radio/mobile/content/fmRadion/FmRadio_Android.html";
	public static final int PLAY_ALL_LOCAL_LIST = 1, PLAY_ONLINE_LIST = 0,
			PLAY_MYMS_LOCAL_LIST = 2, PLAY_MRXW_LOCAL_LIST = 3,
			PLAY_SDBD_LOCAL_LIST = 4, PLAY_HISTORY = 5;

	// type
	public static final int TYPE_ARTICLESOURCE = 1, TYPE_ARTICLE = 2;

	// 下载状态
	public static final int DOWNLOAD_SUCCESS = 1, DOWNLOAD_FALL = 2,
			DOWNLOAD_PROGRESS = 3,DOWNLOADING=6;
	public static final int HOT_SOURCE_ID = -1,
			INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG = 9,
			INIT_PLAY_HISTORY_HANDLE_MSG = 10;

	// 异常提示
	public static final int PLAY_NET_ERROR_HANDLE = 90, CHECK_NET_HANDLE = 91,
			NET_3G_HANDLE = 89, NET_ERROR_HANDLE = 92, UPDATE_PROC_HANDLE = 93,
			START_DOWNLOAD_HANDLE = 94, DOWNLOAD_ERROR_HANDLE = 95,
			PLAY_ERROR_HANDLE = 96, TOAST_NO_SDCARD_HANDLE = 97,NOTIFY_ADAPTER_HANDLE=98,
			UPDATE_UI_HANDLE=99,REMOVE_HANDLE=100;

	/**
	 * Not assigned in this class; getHttpRequest uses it directly, so it has to be set before the
	 * first request.
	 */
	public static HttpClient client;

	/**
	 * Locked on the class, so only one call runs at a time. Any status other than 200 throws
	 * ConnectionFailErrorString and a parse failure throws ParseXmlErrorString; a type other than
	 * the two known ones returns null on success.
	 */
	public static synchronized ArrayList getHttpRequest(String url, int type)
			throws Exception {
		ArrayList obj = null;

		HttpGet httpRequest = new HttpGet(url);
		HttpResponse response = client.execute(httpRequest);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			if (type == TYPE_ARTICLESOURCE) {
				try {
					obj = ParserXml.getArticleSourceList(instream);
				} catch (Exception e) {
					throw new Exception(HttpUtil.ParseXmlErrorString);
				}
			} else if (type == TYPE_ARTICLE) {
				try {
					obj = ParserXml.getArticleList(instream);
				} catch (Exception e) {
					throw new Exception(HttpUtil.ParseXmlErrorString);
				}
			}
		} else {
			throw new Exception(HttpUtil.ConnectionFailErrorString);
		}
		return obj;
	}

	/**
	 * Each of these three starters begins a new thread per call; the result reaches the Handler as
	 * a Message, not as a return value.
	 */
	public static void getDataFromServer(Handler handler, String url, int type) {
		ServerThread st = new ServerThread(handler, url, type);
		new Thread(st).start();
	}

	public static void getImageFromServer(Handler handler, String url) {
		DownloadImageThread st = new DownloadImageThread(handler, url);
		new Thread(st).start();
	}

	public static void downloadMediaFromServer(Handler handler, String url,
			String savePath, long downloadPo) {
		DownloadMediaThread dt = new DownloadMediaThread(handler, url,
				savePath, downloadPo);
		new Thread(dt).start();
	}

	/**
	 * Returns null for a malformed address, an IOException, or data BitmapFactory cannot decode,
	 * so callers must check for null.
	 */
	public static Bitmap getBitMap(String url) {
		Bitmap bitmap = null;
		URL fileUrl = null;
		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void go2PlayPage(Context context) {
		Intent i = new Intent(context, PlayActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void go2MainPage(Context context, int bottomTag,
			boolean isSleepMode) {
		// Blocks opening the main screen only for tab 1 outside sleep mode when there is no
		// network; every other case starts MainActivity with the tab index.
		if (!isSleepMode && bottomTag == 1
				&& DictUtil.getNetworkType(context) == Const.Web_State.NO_NET) {
			Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bottom_index", bottomTag);
			context.startActivity(intent);
		}
	}

	/**
	 * Reads 0 when no play mode has been saved yet.
	 */
	public static int getPlayMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("bingradio",
				Context.MODE_PRIVATE);
		return sp.getInt("playMode", 0);
	}

	public static void setPlayMode(Context context, int playMode) {
		SharedPreferences sp = context.getSharedPreferences("bingradio",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("playMode", playMode);
		edit.commit();
	}

	public static String getPlayName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("bingradio",
				Context.MODE_PRIVATE);
		return sp.getString("playName", null);
	}

	public static void setPlayName(Context context, String playName) {
		SharedPreferences sp = context.getSharedPreferences("bingradio",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("playName", playName);
		edit.commit();
	}

	/**
	 * Splits milliseconds into units and prints HH:MM:SS, or MM:SS when the hour is 0. E.g.
	 * 3,723,456 ms gives hour 1, minute 2, second 3, so "01:02:03"; 65,000 ms gives "01:05";
	 * 90,000,000 ms is 1 day and 1 hour and prints "01:00:00".
	 */
	public static String formatTime(long value) {
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		long milliSecond = 0;

		day = value / (24 * 60 * 60 * 1000);
		hour = (value - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		minute = (value - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000))
				/ (60 * 1000);
		second = (value - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - minute * (60 * 1000))
				/ 1000;
		milliSecond = (value - day * (24 * 60 * 60 * 1000) - hour
				* (60 * 60 * 1000) - minute * (60 * 1000)) - second * 1000;

		// Values below 10 get a leading zero so each field has two digits.
		String strHour = hour < 10L ? "0" + hour : "" + hour;
		String strMinute = minute < 10L ? "0" + minute : "" + minute;
		String strSecond = second < 10L ? "0" + second : "" + second;
		String strMilliSecond = milliSecond < 10L ? "0" + milliSecond : ""
				+ milliSecond;
		strMilliSecond = milliSecond < 100L ? "0" + strMilliSecond : ""
				+ strMilliSecond;

		String resTime = "";
		if (Integer.valueOf(strHour) > 0) {
			resTime = strHour + ":" + strMinute + ":" + strSecond;
		} else {
			resTime = strMinute + ":" + strSecond;
		}
		return resTime;
	}

	// 将在线list的选中的item设为第一位置
	public static void setOnlineItem2Top(List<Map<String, String>> lists,
			String title, ListView list) {
		// The first entry with an equal title wins; with no match position stays 0 and the list
		// scrolls to its first row. The item is placed at the very top with no offset.
		int position = 0;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).get("title").equals(title)) {
				position = i;
				break;
			}
		}
		list.setSelectionFromTop(position, 0);
	}

	// 将本地list的选中的item设为第一位置
	public static void setLocalItem2Top(ArrayList<ArticleLocal> lists,
			String title, ListView list) {
		// Same search as setOnlineItem2Top, over the titles of downloaded articles.
		int position = 0;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getTitle().equals(title)) {
				position = i;
				break;
			}
		}
		list.setSelectionFromTop(position, 0);
	}

	// 将历史list的选中的item设为第一位置
	public static void setHistoryItem2Top(ArrayList<ArticlePlayHistoty> lists,
			String title, ListView list) {
		// Same search again, over play history titles.
		int position = 0;
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getTitle().equals(title)) {
				position = i;
				break;
			}
		}
		list.setSelectionFromTop(position, 0);
	}
}
