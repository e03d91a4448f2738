/*
 * Runs one list request on a background thread: TYPE_ARTICLESOURCE fetches the source list and any
 * other type fetches articles. The Handler gets the list with what set to type, or the parse error
 * text with what 0.
 */
package com.garvirex.bingradio.thread;

import android.os.Handler;
import android.os.Message;

import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.datamodel.RadioSource;
import com.garvirex.bingradio.tools.HttpUtil;

import java.util.ArrayList;

public class ServerThread implements Runnable {

	private String url;

	private Handler mHandler;

	private int type = 0;

	public ServerThread(Handler handler, String url, int type) {
		this.mHandler = handler;
		this.url = url;
		this.type = type;
	}

	@Override
	public void run() {

		Message msg = new Message();
		try {
			if (type == HttpUtil.TYPE_ARTICLESOURCE) {
				ArrayList<RadioSource> lists = HttpUtil
						.getHttpRequest(url, HttpUtil.TYPE_ARTICLESOURCE);
				msg.obj = lists;
			} else {
				ArrayList<Article> lists = HttpUtil
						.getHttpRequest(url, HttpUtil.TYPE_ARTICLE);
				msg.obj = lists;
			}
			msg.what = type;
		} catch (Exception e) {
			msg.obj = HttpUtil.ParseXmlErrorString;
			msg.what = 0;
		}
		// Without a handler the result is dropped.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
