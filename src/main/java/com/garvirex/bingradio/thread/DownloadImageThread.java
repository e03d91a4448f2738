/*
 * Fetches an image on a background thread and posts a Message to the Handler whose obj is either
 * the decoded Bitmap or an error text.
 */
package com.garvirex.bingradio.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garvirex.bingradio.tools.HttpUtil;

/**
 * 
 * 功能：异步从服务器获取图片
 */
public class DownloadImageThread implements Runnable {

	private String url;

	private Handler mHandler;

	public DownloadImageThread(Handler handler, String url) {
		this.mHandler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		Message msg = new Message();
		try {
			// getBitMap returns null instead of throwing for a bad address, a read error or
			// undecodable data, so obj can be null.
			bitmap = HttpUtil.getBitMap(url);
			msg.obj = bitmap;
		} catch (Exception e) {
			msg.obj = e.getMessage();
		}
		mHandler.sendMessage(msg);
	}
}
