/*
 * Looks up autocomplete suggestions for one query on a background thread and posts them to a
 * Handler. It tries the local dictionary first: either the one passed in, or the activity's shared
 * one. When that yields nothing, and the network type and setting allow it, the query goes to a
 * remote suggestion service and the XML reply is parsed into "word##definition" strings. The
 * public Continue flag is checked between steps, so a caller can cancel at any point and no
 * message is sent after it is cleared.
 */
package valnevia.android.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import evratix.android.activity.MainActivity;

import valnevia.android.db.LocDictionaryDB;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.HttpUtil;
import valnevia.android.util.SettingUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AsSearchRunnable implements Runnable {

	private Handler handler = null;
	private String query = null;
	private int itemNumber = 0;
	private final String serverUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_APP_ID/en-us/zh-cn/suggest/?q=%s&format=application/";
	private boolean neverOnline = false;
	private Context mContext = null;
	private LocDictionaryDB dictDB = null;
	/**
	 * Cancellation flag read by run and by the XML loop; once false, the runnable returns early
	 * and posts nothing.
	 */
	public boolean Continue = true;

	
	public AsSearchRunnable(Handler handler, String word, int itemNum,
			Context context, boolean neverOnline) {
		this.handler = handler;
		this.itemNumber = itemNum;
		this.query = word;
		mContext = context;
		this.neverOnline = neverOnline;
	}
	
	public AsSearchRunnable(Handler handler, String word, int itemNum,
			Context context, boolean neverOnline, LocDictionaryDB dictDB) {
		this.handler = handler;
		this.itemNumber = itemNum;
		this.query = word;
		mContext = context;
		this.neverOnline = neverOnline;
		this.dictDB = dictDB;
	}

	public void run() {
		if (handler == null || Continue == false) {
			return;
		}
	
		ArrayList<String> result = null;
		boolean isOnline = false;
		if (dictDB == null) {
			result = MainActivity.activityInstance.locDictDB.getAutoSugArrayList(
					query, itemNumber);
		} else {
			result = dictDB.getAutoSugArrayList(query, itemNumber);
		}

		/* 离线结果为null，或为空且非“永不联网”时，发出一个【联网请求】 */
		if (result == null || result.size() == 0 && !neverOnline) {
			if (Continue == false || mContext == null) {
				return;
			}
			boolean isAllowOnline = false;
			int connectType = DictUtil.getNetworkType(mContext);
			// Going online is allowed on Wi-Fi in any case, but on GPRS only when the network
			// setting is AUTO. Because && binds tighter than ||, GPRS with any other setting stays
			// offline.
			if (connectType == Const.Web_State.WIFI
					|| connectType == Const.Web_State.GPRS
					&& SettingUtil.getSettingValue(Const.Setting_Value_Index.NET) == Const.Web_Choice.AUTO)
				isAllowOnline = true;

			if (isAllowOnline == false) {
				return;
			}

			InputStream in = null;
			try {
				// The pause gives a caller time to clear Continue before any request is made, so a
				// superseded query costs no network traffic.
				Thread.sleep(400); 
				if (Continue == false)
					return;
				String url = String.format(serverUrl,
						URLEncoder.encode(query, "utf-8"));
				in = HttpUtil.getStreamFromURL(url);
				if (Continue && in != null) {
					result = getAutoSugFromXml(in);
					isOnline = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}

		}
		if (result != null && result.size() > 0 && Continue == true) {
			Message msg = new Message();
			Bundle bundleMsg = new Bundle();

			// The list is keyed by the query string, so the receiver can tell which input the
			// suggestions belong to; obj carries a Boolean saying whether they came from the
			// network.
			bundleMsg.putStringArrayList(query, result);
			msg.setData(bundleMsg);
			msg.obj = isOnline;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Pairs the text of each v and def element, in either order, into word##definition; for
	 * example v "apple" and def "n. a$$b" give "apple##n. a;b". Returns null on any parse or read
	 * error, or when Continue was cleared, so run posts nothing.
	 */
	private ArrayList<String> getAutoSugFromXml(InputStream in) {
		ArrayList<String> result = new ArrayList<String>(10);

		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			String tempDefi = null;
			String tempWord = null;
			while (event != XmlPullParser.END_DOCUMENT && Continue == true) {
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("def")) {
						tempDefi = parser.nextText();
						tempDefi = tempDefi.replace("$$", ";");
					} else if (name.equalsIgnoreCase("v")) {
						tempWord = parser.nextText();
					}
					if (tempWord != null && tempDefi != null) {
						result.add(tempWord + "##" + tempDefi);
						tempWord = null;
						tempDefi = null;
					}
					break;
				default:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			result = null;
		} finally {
			if (!Continue) {
				result = null;
			}
		}
		return result;

	}

}
