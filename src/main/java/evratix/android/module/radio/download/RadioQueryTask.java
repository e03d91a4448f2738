/*
 * Fetches an XML list and sends it to the handler, tagged with the request type and id.
 */
package evratix.android.module.radio.download;

import android.os.Handler;
import android.os.Message;

import evratix.android.module.radio.helper.RadioHelper;

public class RadioQueryTask implements Runnable {
	private Handler handler;
	private String url;
	private int type;
	private int requestId;
	public RadioQueryTask(Handler handler, String url,int type,int requestId) {
		this.handler = handler;
		this.url = url;
		this.type=type;
		this.requestId=requestId;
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
			// what is the requested type on success and 0 on failure, while arg1 carries requestId
			// either way so the receiver can match a reply to its request; any type other than
			// FETCH_SOURCES fetches articles.
			msg.what=type;
			msg.arg1=requestId;
		} catch (Exception e) {
			msg.obj="数据传输失败，请检查您的网络状况，然后重试一下!";
			msg.what=0;
			msg.arg1=requestId;
		}
		if (handler != null)
			handler.sendMessage(msg);
	}
}
