/*
 * Checks a remote XML feed for a newer build of this client's channel and, if the user agrees,
 * downloads the package and passes it to the system installer. checkUpdate runs
 * getServerVersionInfo on a worker thread, which parses the feed into updateMap keyed by channel.
 * The handler then receives code 10 (newer version) or code 9 (nothing newer, only when
 * reporting). Code 10 opens a dialog whose accept button downloads on another thread, and code 11
 * installs the saved file afterwards.
 */
package evratix.android.personalization.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import evratix.android.personalization.R;
import evratix.android.personalization.SettingUtility;
import valnevia.android.util.Const;
import evratix.android.utility.HttpUtility;

import zendezo.android.instrumentation.InstrumentEvents;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateHelper {
	private final String XMLConfigUrl = "https://dictdata.example/android-dict-autoupdate/androidupdate.xml";
	private final String savePath = Environment.getExternalStorageDirectory().getPath() + "/download";
	/**
	 * One entry per feed distribution, keyed by its channel text; null until the feed has been
	 * parsed.
	 */
	public Map<String, UpdateInfo> updateMap = null;
	/**
	 * Entry being filled while parsing; replaced by a fresh object after each closing distribution
	 * tag.
	 */
	public UpdateInfo UpdateInfo = null;
	ProgressDialog pBar = null;
	private File mDownloadedFile = null;
	private final String defaultPackageName = "valnevia.apk";
	private Context mContext = null;
	private SettingUtility extraSettings = null;
	/**
	 * When false, the up-to-date toast for code 9 is suppressed even if the caller asked for a
	 * report.
	 */
	private boolean mShowToast = false;
	
	public UpdateHelper(Context context, boolean showToast) {
		this.mContext = context;
		extraSettings = SettingUtility.getInstance(context);
		mShowToast = showToast;
	}
	
	 public void checkUpdate(final boolean reportResult)
	 {
		Runnable checkTask = new Runnable(){
			@Override
			public void run() {
				boolean isNewVersionAvailable = false;
				if (getServerVersionInfo()) {					
					UpdateInfo tempInfo = updateMap.get(InstrumentEvents.CurrentClient);
					// Needs a strictly higher version and a non-empty url; e.g. feed 2.5 against
					// local 2.4 posts code 10, while equal versions lead to code 9 when
					// reportResult is set.
					if (tempInfo.Version>Const.VersionNumber && !"".equals(tempInfo.Url))
						isNewVersionAvailable = true;
				}
				
				if (isNewVersionAvailable) {
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				} else if(reportResult) {
					Message msg = new Message();
					msg.what = 9;
					handler.sendMessage(msg);
				}
			}
		};
		
		// Network work runs off the calling thread; results return only as handler messages.
		new Thread(checkTask).start();
	 }
	
	/**
	 * True only if the fetch succeeded and the feed holds a flagged entry for the current client
	 * channel; a failed fetch leaves updateMap unchanged.
	 */
	public boolean getServerVersionInfo() {
		InputStream is = HttpUtility.getStreamFromURL(XMLConfigUrl);
		if(is == null)
			return false;
		ParseXML(is);
		if (!updateMap.isEmpty()) {
			UpdateInfo tempInfo = updateMap
					.get(InstrumentEvents.CurrentClient);
			if (tempInfo != null && tempInfo.isUpdateInfoAvailable)
				return true;
		}			
		return false;
	}

	/**
	 * Copies child tag texts into the pending entry; e.g. a distribution with channel x and
	 * version 2.1 becomes updateMap entry x with Version 2.1. A repeated channel overwrites the
	 * earlier entry, and a parse or read error ends the loop, keeping entries stored so far.
	 */
	private void ParseXML(InputStream in) {
		updateMap = new HashMap<String, UpdateInfo>();
		UpdateInfo = new UpdateInfo();
		try {
			String updateKey = "";
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Taken before the switch so closing tags also report their name.
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
				{
					if ("channel".equalsIgnoreCase(tagName)) {
						updateKey = parser.nextText();
					}
					if ("version".equalsIgnoreCase(tagName)) {
						UpdateInfo.Version = Double.parseDouble(parser.nextText());
					}
					if("zh-description".equalsIgnoreCase(tagName))
					{
						UpdateInfo.ZhDescription = parser.nextText();
					}
					if("en-description".equalsIgnoreCase(tagName))
					{
						UpdateInfo.EnDescription = parser.nextText();
					}
					if ("url".equalsIgnoreCase(tagName)) {						
						String url = parser.nextText();
						UpdateInfo.Url = URLDecoder.decode(url);
					}
					if ("size".equalsIgnoreCase(tagName)) {
						UpdateInfo.Size = parser.nextText();
					}
					break;
				}				
				case XmlPullParser.END_TAG:
				{
					if ("distribution".equalsIgnoreCase(tagName))
					{
						UpdateInfo.isUpdateInfoAvailable = true;
						updateMap.put(updateKey, UpdateInfo);
						UpdateInfo = new UpdateInfo();
					}
					break;
				}

				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Expects updateMap to hold the current channel's entry already. Copies up to 1024 bytes per
	 * read, setting the progress bar to the running total, and returns false on a bad URL or I/O
	 * error.
	 */
	public boolean downloadFile(ProgressDialog pd){
		InputStream is = null;
		UpdateInfo tempInfo = updateMap.get(InstrumentEvents.CurrentClient);
		String location = tempInfo.Url;
		
		try{
			URL url = new URL(location);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			pd.setMax(conn.getContentLength());
			is = conn.getInputStream();			
			// Keeps the text from the last slash on, e.g. /client-3.apk; anything not ending in
			// apk uses the default name.
			String packageName = tempInfo.Url.substring(tempInfo.Url.lastIndexOf("/"));
			if(!packageName.endsWith("apk"))
				packageName = defaultPackageName;			
			mDownloadedFile = new File(savePath, packageName);
			FileOutputStream fos = new FileOutputStream(mDownloadedFile);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return true;
		}catch(MalformedURLException e){
			e.printStackTrace();
			return false;
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Relies on mDownloadedFile set by a successful downloadFile call.
	 */
	public void InstallAPK(Context context) {		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mDownloadedFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	private void showUpdateDialog()
	{
		UpdateInfo tempInfo = updateMap.get(InstrumentEvents.CurrentClient);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("发现新版本");		 
		builder.setMessage("更新大小："+tempInfo.Size + "\n"+tempInfo.ZhDescription);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog pd;
				pd = new ProgressDialog(mContext);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("正在下载...");
				pd.show();
				new Thread() {
					@Override
					public void run() {						
						final boolean isSuccess = downloadFile(pd);
						// Posted to the handler because this code runs on the download thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								if (!isSuccess)
									Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							}
						});
						if (isSuccess) {
							Message msg = new Message();
							msg.what = 11;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});		
		
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the postponement as a setting; no download starts.
				extraSettings.putSettingValue("UserPostpone", "true");
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void installUpdate() {		
		InstallAPK(mContext);
	}
	
	/**
	 * The no-argument constructor binds it to the Looper of the thread creating this helper, so
	 * dialogs and toasts run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				showUpdateDialog();
				break;
			case 11:
				installUpdate();
				break;
			case 9:
				if(mShowToast)
					Toast.makeText(mContext, "当前已是最新版本.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
