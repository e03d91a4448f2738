/*
 * Checks a remote XML feed for a newer build for this install's channel, offers it in a dialog,
 * downloads the APK and hands it to the system installer. checkUpdate runs resolveUpdateState on a
 * worker thread, which fills updateInfos through parseUpdateXml and maps the channel's entry to
 * one of three states. The state is sent to handler, whose handleMessage shows a toast or a
 * dialog. Accepting a dialog runs startDownload, which calls downloadApk on another thread and
 * then sends msgInstall, so onDownloadComplete clears a cached word list and calls installApk.
 */
package evratix.android.module.personalization.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import evratix.android.activity.R;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.utility.AppConfig;
import evratix.android.utility.HttpDownloader;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;

import valnevia.android.analytics.UpdateConfig;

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

public class AppUpdater {
	/**
	 * Results of resolveUpdateState; being final with constant initializers lets them serve as
	 * case labels in the switches below.
	 */
	public final int noUpdateState = 1;
	public final int optionalUpdateState = 2;
	public final int forcedUpdateState = 3;
	
	/**
	 * Message codes sent to handler: msgInstall follows a successful download, the others follow a
	 * check.
	 */
	public final int msgLatest = 9;
	public final int msgOptionalUpdate = 10;
	public final int msgForcedUpdate = 11;
	public final int msgInstall = 12;
	
	private final String updateUrl = "https://update-host.example/app/android/androidupdate.xml"; // 更新链接
	/**
	 * Built once at construction from the external storage path plus "/download"; downloadApk
	 * writes the APK here.
	 */
	private final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/download"; // 下载目录
	
	// 更新数据
	public Map<String, UpdateInfo> updateInfos = null;
	/**
	 * Scratch entry during parsing: parseUpdateXml replaces it at each distribution start tag, so
	 * afterwards it holds the last entry read.
	 */
	public UpdateInfo currentInfo = null;
	
	private UpdateCondition updateCondition;
	/**
	 * Set only by downloadApk and read by installApk, so installing needs a completed download
	 * first.
	 */
	private File apkFile = null;
	private final String apkFileName = "valnevia.apk"; // apk文件名
	
	private Context context = null;
	private PreferenceStore eventLogger = null;
	
	/**
	 * Gates the "already latest" toast in handler, on top of the showLatest argument checkUpdate
	 * uses to decide whether msgLatest is sent at all.
	 */
	private boolean showLatestToast = false;
	

	public AppUpdater(Context context, boolean showLatest) {
		this.context = context;
		eventLogger = new PreferenceStore();
		showLatestToast = showLatest;
	}
	

	public void checkUpdate(final boolean showLatest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Google Play builds return here before any network call, so no message reaches
				// handler.
				if (UpdateConfig.isGooglePlay(context)) {
					return;
				}
				// Network and parsing run on this worker thread; only the resulting state crosses
				// back, as a message.
				int updateState = resolveUpdateState();
				switch (updateState) {
				case noUpdateState:
					if (showLatest) {
						handler.sendEmptyMessage(msgLatest);
					}
					break;
				case optionalUpdateState:
					handler.sendEmptyMessage(msgOptionalUpdate);
					break;
				case forcedUpdateState:
					handler.sendEmptyMessage(msgForcedUpdate);
					break;
				}
			}
		}).start();
	}
	

	// 解析xml, 获取不同状态下的信息
	public int resolveUpdateState(){
		// A null stream counts as no update rather than an error.
		InputStream inputStream = HttpDownloader.openStream(updateUrl);
		if (inputStream == null) {
			return noUpdateState;
		}
		
		// 解析xml
		parseUpdateXml(inputStream);
		
		// Also empty when parsing failed at the first element, since parseUpdateXml catches its
		// errors and keeps the map it created.
		if (updateInfos.isEmpty()) {
			return noUpdateState;
		}
		
		// Entries are keyed by the channel text from the XML and matched against the channel read
		// from the app's metadata; an unknown channel gives null and so no update.
		UpdateInfo channelInfo = updateInfos.get(UpdateConfig.readMetaData(context, UpdateConfig.umengChannelKey));
		if (channelInfo != null && channelInfo.enabled) {
			
			// Forced wins over optional. With dataVersion 1.5 and a non-empty URL: min-version 2.0
			// gives forced; no min-version (default -1) with version 1.6 gives optional; version
			// 1.5 gives none, because the comparison is strict.
			if (channelInfo.minVersion > 0
					&& channelInfo.minVersion > AppConfig.dataVersion
					&& !channelInfo.downloadUrl.isEmpty()) {
				return forcedUpdateState;
			} else if (channelInfo.version > AppConfig.dataVersion
					&& !channelInfo.downloadUrl.isEmpty()) {
				return optionalUpdateState;
			} else {
				return noUpdateState;
			}
		}
		return noUpdateState;
	}
	

	// 解析xml, 获取分发包的信息
	private void parseUpdateXml(InputStream inputStream) {
		// A fresh map on each call, so a second check drops the entries of the first.
		updateInfos = new HashMap<String, UpdateInfo>();
		currentInfo = new UpdateInfo();
		try {
			// channel keeps its value across distribution elements, so an element without its own
			// channel tag is stored under the previous channel, and a repeated channel overwrites
			// the earlier entry.
			String channel = "";
			// xml解析
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; equalsIgnoreCase(null) returns false, so those
				// events match no branch.
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("distribution".equalsIgnoreCase(tag)) {
						currentInfo = new UpdateInfo();
					}
					if ("channel".equalsIgnoreCase(tag)) {
						// nextText reads through the element's end tag, so these elements never
						// reach the END_TAG case below.
						channel = parser.nextText();
					}
					if ("version".equalsIgnoreCase(tag)) {
						currentInfo.version = Double.parseDouble(parser.nextText());
					}
					if ("zh-description".equalsIgnoreCase(tag)) {
						currentInfo.descriptionZh = parser.nextText();
					}
					if ("en-description".equalsIgnoreCase(tag)) {
						currentInfo.descriptionEn = parser.nextText();
					}
					if ("url".equalsIgnoreCase(tag)) {
						String url = parser.nextText();
						// Feed URLs are percent-decoded before they are stored.
						currentInfo.downloadUrl = URLDecoder.decode(url);
					}
					if ("size".equalsIgnoreCase(tag)) {
						currentInfo.size = parser.nextText();
					}
					if ("min-version".equalsIgnoreCase(tag)) {
						currentInfo.minVersion = Double.parseDouble(parser.nextText());
					}
					break;
					
				case XmlPullParser.END_TAG:
					if ("distribution".equalsIgnoreCase(tag)) {
						// An entry is stored only when its closing distribution tag is reached.
						currentInfo.enabled = true;
						updateInfos.put(channel, currentInfo);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse or IO error ends the loop but keeps the entries already stored, so a feed
			// that breaks partway yields a partial map.
			e.printStackTrace();
		} catch (IOException e) {
		}

	}
	

	public boolean downloadApk(ProgressDialog progressDialog) {
		// Looks up the same channel entry resolveUpdateState used, so it relies on a check having
		// filled updateInfos first.
		UpdateInfo currentUpdateInfo = updateInfos.get(UpdateConfig.readMetaData(context, UpdateConfig.umengChannelKey));
		boolean result = true;
		try {
			URL url = new URL(currentUpdateInfo.downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			InputStream is = null;
			// getContentLength returns -1 when the server sends no length, in which case the bar
			// has no real maximum.
			progressDialog.setMax(conn.getContentLength());
			is = conn.getInputStream();

			// The extracted name keeps the leading slash: ".../v2/app.apk" gives "/app.apk", which
			// File still places under downloadDir. ".../get?id=7" does not end in apk, so
			// apkFileName is used instead.
			String lastFilcPathName = currentUpdateInfo.downloadUrl.substring(currentUpdateInfo.downloadUrl.lastIndexOf("/"));
			if (!lastFilcPathName.endsWith("apk")) {
				lastFilcPathName = apkFileName;
			}
			apkFile = new File(downloadDir, lastFilcPathName);
			FileOutputStream fos = new FileOutputStream(apkFile);
			BufferedInputStream bis = new BufferedInputStream(is);

			int byteCount = 0;
			int downloadedCount = 0;
			byte[] buffer = new byte[1024];
			// Progress is the running byte total, in the same units as the maximum set from the
			// content length.
			while ((byteCount = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
				downloadedCount += byteCount;
				progressDialog.setProgress(downloadedCount);
			}
			fos.close();
			bis.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Any URL or IO failure returns false, and startDownload then shows the failure toast.
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	

	public void installApk(Context context) {
		// ACTION_VIEW with the package-archive MIME type hands the downloaded file to the system
		// installer.
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}
	

	// 非强制更新
	private void showUpdateDialog() {
		UpdateInfo currentUpdateInfo = updateInfos.get(UpdateConfig.readMetaData(context, UpdateConfig.umengChannelKey));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon_gray);
		builder.setTitle("发现新版本");
		// The text uses the size string and descriptionZh exactly as they came from the XML.
		builder.setMessage("更新大小：" + currentUpdateInfo.size + "\n" + currentUpdateInfo.descriptionZh);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload(false);
			}
		});
		
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining stores UserPostpone as "true" through eventLogger.
				eventLogger.putString("UserPostpone", "true");
			}
		});
		
		builder.create().show();
	}
	

	// 强制更新
	private void showForceUpdateDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
		builder.setMessage("检测到您的版本较旧,为保证功能正常使用,请立即升级");
		// Not cancelable, so back or outside taps cannot dismiss it; the user must upgrade or
		// leave.
		builder.setCancelable(false);
		builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload(true);
			}
		});
		
		builder.setNegativeButton("离开APP", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leaving ends the app's own process at once.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.show();
	}
	

	// 点击更新时，展示的更新状态的等待界面
	private void startDownload(final boolean forced) {
		// Built and shown on the calling thread before the worker starts; downloadApk then updates
		// it from the worker.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMessage("正在下载...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean downloadResult = downloadApk(dialog);
				// Posted before msgInstall is sent, and both go to the same queue, so the dialog
				// is dismissed before onDownloadComplete runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!downloadResult) {
							ToastUtil.showToast("下载失败");
							// A forced update still has to be taken or the app left.
							if (forced) {
								showForceUpdateDialog();
							}
						}
					}
				});
				if (downloadResult) {
					Message msg = new Message();
					msg.what = msgInstall;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	

	// 升级前的准备操作
	private void onDownloadComplete() {
		// Failures while clearing the cache or logging the event are caught, so installApk still
		// runs.
		try {
			// 清空下载列表的缓存
			SharedPreferences preferences = context.getSharedPreferences("DefaultNotebook", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Putting null removes the key, which clears the cached word list.
			editor.putString("wordlist_update", null);
			editor.commit();
			// 记录用户行为
			UmengEvents.logEvent(null, context, UmengEvents.dictUpgrade);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 安装，替换原来的应用
		installApk(context);
	}
	

	// 处理消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that constructed this AppUpdater, because Handler()
			// binds to that thread's Looper; dialogs and toasts are shown from there.
			switch (msg.what) {
			
			// 当前最新版本
			case msgLatest:
				if (showLatestToast) {
					ToastUtil.showToast("当前已是最新版本.");
				}
				break;
				
			case msgOptionalUpdate:
				// Update dialogs appear only when an UpdateCondition is set and its canShowUpdate
				// returns false; with none set, an available update shows nothing.
				if (updateCondition != null && !updateCondition.canShowUpdate()) {
					showUpdateDialog();
				}
				break;
				
			case msgForcedUpdate:
				if (updateCondition != null && !updateCondition.canShowUpdate()) {
					showForceUpdateDialog();
				}
				break;
				
			// 升级
			case msgInstall:
				onDownloadComplete();
				break;
				
			default:
				break;
			}
		}
	};
	

	/**
	 * Has to be set before the check's message arrives, or the update dialogs are skipped.
	 */
	public void setUpdateCondition(UpdateCondition updateCondition) {
		this.updateCondition = updateCondition;
	}
	

	public interface UpdateCondition {
		boolean canShowUpdate();
	}
	
}
