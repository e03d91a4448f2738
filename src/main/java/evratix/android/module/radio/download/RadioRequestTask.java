/*
 * Fetches an XML list of sources or articles and sends the result to the handler without a request
 * id.
 */
package evratix.android.module.radio.download;

import android.os.Handler;
import android.os.Message;

import evratix.android.module.radio.helper.RadioHelper;

public class RadioRequestTask implements Runnable {
	private Handler handler;
	private String url;
	private int type;

	public RadioRequestTask(Handler handler, String url,int type) {
		this.handler = handler;
		this.url = url;
		this.type=type;
	}

	public void run() {
		Message msg = new Message();
		try {
			if(type==RadioHelper.FETCH_SOURCES)
			{
				msg.obj=RadioHelper.fetchXmlList(url,RadioHelper.FETCH_SOURCES);
			}
			else
			{
				msg.obj=RadioHelper.fetchXmlList(url,RadioHelper.FETCH_ARTICLES);
			}
			// what is the requested type on success and 0 on failure, when obj holds an error text
			// instead of a list.
			msg.what=type;
		} catch (Exception e) {
			msg.obj="数据传输失败，请检查您的网络状况，然后重试一下!";
			msg.what=0;
		}
		if (handler != null)
			handler.sendMessage(msg);
	}
}
