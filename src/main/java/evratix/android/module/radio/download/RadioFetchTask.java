/*
 * Fetches a bitmap and sends it to the handler as msg.obj; on failure obj holds the exception text
 * instead, and what stays 0 in both cases.
 */
package evratix.android.module.radio.download;

import android.os.Handler;
import android.os.Message;

import evratix.android.module.radio.helper.RadioHelper;

public class RadioFetchTask implements Runnable {
	private Handler handler;
	private String url;

	public RadioFetchTask(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	public void run() {
		Message msg = new Message();
		try {
			msg.obj = RadioHelper.downloadBitmap(url);
		} catch (Exception e) {
			msg.obj = e.getMessage();
		}
		if (handler != null)
			handler.sendMessage(msg);
	}
}
