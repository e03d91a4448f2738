/*
 * Runs as a bound Android service that plays article audio through a single MediaPlayer and
 * downloads audio files to external storage one at a time. Clients bind to get a MyBinder, which
 * stores the active list type, online list and position, and forwards commands to the service's
 * play, queue and delete methods. Downloads run on DownloadMediaThread workers that report back
 * through the handler field, which advances the downloadList queue, saves progress in the
 * download_media table and retries when the network drops. Playback state lives in isPlay,
 * musicLen and playLen, with playHandler polling the position, and list changes reach the UI as
 * UIHandler messages.
 */
package evratix.android.radio.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import evratix.android.radio.R;
import evratix.android.radio.datamodel.Article;
import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.datamodel.ArticlePlayHistoty;
import evratix.android.radio.datamodel.ArticleSource;
import evratix.android.radio.thread.DownloadMediaThread;
import evratix.android.radio.tools.DBUtil;
import evratix.android.radio.tools.HttpUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Radioservice extends Service {
	/**
	 * UIHandler is set by the bound client, and every UI notification checks it for null, so the
	 * service keeps working with no client attached.
	 */
	private Handler UIHandler;
	/**
	 * dt holds only the latest download worker, the one for the head of downloadList; progress
	 * reads and cancellation both go through it.
	 */
	private DownloadMediaThread dt;
	private DBUtil db;
	private MediaPlayer mPlayer;
	/**
	 * Reused by every DOWNLOAD_PROGRESS tick and created on first use.
	 */
	private ContentValues downloadValues;
	/**
	 * The download queue: index 0 is the entry whose worker is running and later entries wait.
	 * Each access is synchronized on the list, because the download setup threads and the
	 * main-thread handler both change it.
	 */
	private ArrayList<Map<String, String>> downloadList;
	/**
	 * Holds rows with download_success = 0, plus title-only placeholders that download_start adds
	 * before their database row exists.
	 */
	private ArrayList<ArticleLocal> mIncompletelyDownloadedArticleList;
	private ArrayList<ArticleLocal> mAllLocalArticleList;
	/**
	 * The three per-source lists hold finished downloads filtered by source_name in initData.
	 */
	private ArrayList<ArticleLocal> mMRXWLocalArticleList;
	private ArrayList<ArticleLocal> mSDBDLocalArticleList;
	private ArrayList<ArticleLocal> mMYMSLocalArticleList;
	private ArrayList<ArticlePlayHistoty> mPlayHistoryList;
	private ArrayList<ArticleSource> mArticleSourceList;
	private ArrayList<Article> mOnlineArticleList;
	/**
	 * Storage root. onCreate falls back to /sdcard when the reported directory does not exist, and
	 * every downloaded file goes under PATHSD/bingFM/files/.
	 */
	private String PATHSD = Environment.getExternalStorageDirectory().getPath();
	private String content, title, sourceName, originalurl, downloadName;
	/**
	 * isPlay holds one of the four states below. musicLen is the player duration, 0 while
	 * preparing and -1 after a failed start. playLen is the position sampled by GET_PLAY_LEN.
	 */
	private int listType, sourceID, isPlay, musicLen, playLen, downloadProcess,
			historyLen;
	/**
	 * Indexes the list chosen by listType. playNext and playPrevious wrap it around, and the
	 * delete methods shift it so it stays on the same item.
	 */
	private int currentPosition;
	/**
	 * Message codes for playHandler: GET_PLAY_LEN samples the position, and GET_PLAY_TYPE retries
	 * a deferred play request.
	 */
	private static final int GET_PLAY_LEN = 5;
	private static final int GET_PLAY_TYPE = 6;

	/**
	 * Playback states kept in isPlay. WAITING marks a player being prepared on a worker thread and
	 * holds off new play, next and previous requests.
	 */
	private static final int STOP = 0;
	private static final int PAUSE = 1;
	private static final int PLAYING = 2;
	private static final int WAITING = 3;

	/**
	 * When true, the player repeats the track and the completion listener does not advance.
	 * onCreate sets it from the saved play mode.
	 */
	private boolean loop;

	public class MyBinder extends Binder {
		/**
		 * setData only stores the selection and starts nothing until play() is called. getPath
		 * later indexes onlineList with currentPosition, so the position must be valid for the
		 * list that listType selects.
		 */
		public void setData(int listType, ArrayList<Article> onlineList,
				int currentPosition, String sourceName) {
			Radioservice.this.listType = listType;
			Radioservice.this.mOnlineArticleList = onlineList;
			Radioservice.this.currentPosition = currentPosition;
			Radioservice.this.sourceName = sourceName;
		}

		public void setSourceList(ArrayList<ArticleSource> mArticleSourceList) {
			Radioservice.this.mArticleSourceList = mArticleSourceList;
		}

		public ArrayList<ArticleSource> getArticleSourceList() {
			return mArticleSourceList;
		}

		public int getListType() {
			return listType;
		}

		public void setHandler(Handler handler) {
			UIHandler = handler;
		}

		public Handler getHandler() {
			return UIHandler;
		}

		/**
		 * Runs on a new thread so that preparing the MediaPlayer does not block the caller.
		 */
		public void play() {
			playThread();
		}

		public void playNext() {
			Radioservice.this.playNext();
		}

		public void playPrevious() {
			Radioservice.this.playPrevious();
		}

		public void stop() {
			Radioservice.this.stop();
		}

		public void pause() {
			Radioservice.this.pause();
		}

		/**
		 * Applies to the current player at once; play copies loop onto each new player.
		 */
		public void setLoop(boolean loop) {
			Radioservice.this.loop = loop;
			if (mPlayer != null) {
				mPlayer.setLooping(loop);
			}
		}

		public int getTotalLen() {
			return musicLen;
		}

		public int getPlayLen() {
			return playLen;
		}

		public int isPlay() {
			return isPlay;
		}

		/**
		 * Writes the playback state directly without touching the player, and does not check the
		 * value against the four states.
		 */
		public void setPlay(int isplay) {
			isPlay = isplay;
		}

		public String getContent() {
			return content;
		}

		public String getOriginalurl() {
			return originalurl;
		}

		public String getTitle() {
			return title;
		}

		public String getSourceName() {
			return sourceName;
		}

		public void setSourceID(int sourceID) {
			Radioservice.this.sourceID = sourceID;
		}

		public int getSourceID() {
			return sourceID;
		}

		public ArrayList<ArticleLocal> getIncompleteList() {
			return mIncompletelyDownloadedArticleList;
		}

		/**
		 * The count getters read lists that initList creates in onCreate.
		 */
		public int getIncompleteCount() {
			return mIncompletelyDownloadedArticleList.size();
		}

		public ArrayList<ArticleLocal> getAllList() {
			return mAllLocalArticleList;
		}

		public int getAllCount() {
			return mAllLocalArticleList.size();
		}

		public ArrayList<ArticleLocal> getMRXWList() {
			return mMRXWLocalArticleList;
		}

		public int getMRXWCount() {
			return mMRXWLocalArticleList.size();
		}

		public ArrayList<ArticleLocal> getSDBDList() {
			return mSDBDLocalArticleList;
		}

		public int getSDBDCount() {
			return mSDBDLocalArticleList.size();
		}

		public ArrayList<ArticleLocal> getMYMSList() {
			return mMYMSLocalArticleList;
		}

		public int getMYMSCount() {
			return mMYMSLocalArticleList.size();
		}

		public ArrayList<ArticlePlayHistoty> getPlayHistotyList() {
			return mPlayHistoryList;
		}

		public int getPlayHistotyCount() {
			return mPlayHistoryList.size();
		}

		public String getDownloadName() {
			return downloadName;
		}

		public int getDownloadProcess() {
			return downloadProcess;
		}

		public void download(Map<String, String> map) {
			Radioservice.this.download(map);
		}

		/**
		 * Both lookups match on the exact title: isDownloading against incomplete rows and
		 * placeholders, hasDownload against finished rows.
		 */
		public boolean isDownloading(String title) {
			boolean found = false;
			if (mIncompletelyDownloadedArticleList != null) {
				for (ArticleLocal al : mIncompletelyDownloadedArticleList) {
					if (al.getTitle().equals(title)) {
						found = true;
						break;
					}
				}

			}
			return found;
		}

		public boolean hasDownload(String title) {
			boolean found = false;
			if (mAllLocalArticleList != null) {
				for (ArticleLocal al : mAllLocalArticleList) {
					if (al.getTitle().equals(title)) {
						found = true;
						break;
					}
				}

			}
			return found;
		}

		public void deleteDownload(ArticleLocal al) {
			Radioservice.this.deleteDownload(al);
		}

		public void deleteDownloading(ArticleLocal al) {
			if (al != null)
				Radioservice.this.deleteDownloading(al);
		}

		public void deletePlayHistory() {
			Radioservice.this.deletePlayHistory();
		}
	}

	/**
	 * Both notifiers do nothing when no UIHandler is set; the client decides what each message
	 * code refreshes.
	 */
	private void updateUI() {
		if (UIHandler != null)
			UIHandler.sendEmptyMessage(HttpUtil.NOTIFY_ADAPTER_HANDLE);
	}

	private void updateProc() {
		if (UIHandler != null)
			UIHandler.sendEmptyMessage(HttpUtil.UPDATE_PROC_HANDLE);
	}

	/**
	 * Created when the service object is built, so its messages run on that thread's looper even
	 * when play posts them from a worker thread.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// While a player exists, this reschedules itself every 500 ms, so getPlayLen is at
			// most half a second old. Removing GET_PLAY_LEN is how pause, stop and failed starts
			// end the poll.
			case GET_PLAY_LEN:
				if (mPlayer != null) {
					try {
						// getCurrentPosition can throw when the player is in an invalid state, so
						// the poll logs the error and keeps running.
						playLen = mPlayer.getCurrentPosition();
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendEmptyMessageDelayed(GET_PLAY_LEN, 500);
				}
				break;
			case GET_PLAY_TYPE:
				// A play request that found the state still WAITING is parked here and polled
				// every 100 ms. Once the state settles into PLAYING or STOP, the request is
				// replayed from the current position.
				if (isPlay == 3) {
					sendEmptyMessageDelayed(GET_PLAY_TYPE, 100);
				} else {
					playThread();
				}
				break;
			}
		}
	};
	/**
	 * Handles download, network and toast events on the main thread. The download worker is given
	 * this handler, and for success and failure it puts the ArticleLocal in msg.obj, where
	 * updateIncompletelyDownloaded reads it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The row is updated, the progress poll stops, and the finished head of the queue is
			// dropped so that the next entry, if any, starts.
			case HttpUtil.DOWNLOAD_SUCCESS:
				System.out.println("DOWNLOAD_SUCCESS");
				updateIncompletelyDownloaded(msg);
				removeMessages(HttpUtil.DOWNLOAD_PROGRESS);
				synchronized (downloadList) {
					downloadList.remove(0);
					if (downloadList.size() > 0) {
						startDownload(downloadList.get(0));
					}
				}
				break;
			case HttpUtil.DOWNLOAD_FALL:
				System.out.println("DOWNLOAD_FALL");
				removeMessages(HttpUtil.DOWNLOAD_PROGRESS);
				// With no network at all, the queue is emptied instead of advanced, and
				// CHECK_NET_HANDLE polls every 10 s. Once Wi-Fi returns, continueDownload rebuilds
				// the queue from the incomplete rows and resumes each one from its stored
				// download_len.
				if (NetworkUtility.getNetworkType(Radioservice.this) == NetworkUtil.NETWORK_NONE) {
					sendEmptyMessage(HttpUtil.NET_ERROR_HANDLE);
					sendEmptyMessageDelayed(HttpUtil.CHECK_NET_HANDLE, 10 * 1000);
					synchronized (downloadList) {
						downloadList.clear();
					}
				} else {
					// A transfer that deleteDownloading cancelled is no failure to tell the user of.
					if (!dt.isCancelled())
						Toast.makeText(Radioservice.this, "音频下载失败",
								Toast.LENGTH_SHORT).show();
					// Any other failure is handled like a finished attempt:
					// updateIncompletelyDownloaded deletes the row and the queue moves on.
					updateIncompletelyDownloaded(msg);
					synchronized (downloadList) {
						downloadList.remove(0);
						if (downloadList.size() > 0) {
							startDownload(downloadList.get(0));
						}
					}
				}
				break;
			case HttpUtil.DOWNLOAD_PROGRESS:
				// Each tick copies the worker's progress into downloadProcess, notifies the UI,
				// stores it as download_len for the current downloadName and reschedules itself
				// after 1 s. That stored length is the startPo used when the download resumes
				// later.
				downloadProcess = dt.getDownloadProgress();
				updateProc();
				if (downloadValues == null)
					downloadValues = new ContentValues();
				downloadValues.put("download_len", downloadProcess);
				downloadValues.put("download_success", 0);
				db.changeData(null, DBUtil.UPDATE, "download_media",
						downloadValues, "title = ?",
						new String[] { downloadName }, null);
				sendEmptyMessageDelayed(HttpUtil.DOWNLOAD_PROGRESS, 1000);
				break;
			// Reloads only the incomplete rows, after a failed or cancelled download, and leaves
			// the finished lists alone.
			case HttpUtil.INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG:

				db.changeData(mIncompletelyDownloadedArticleList,
						DBUtil.QUERY_LOCAL_ARTICLE, "download_media", null,
						"download_success = 0", null, null);
				updateUI();
				break;
			case HttpUtil.INIT_PLAY_HISTORY_HANDLE_MSG:
				db.changeData(mPlayHistoryList, DBUtil.QUERY_PLAY_HISTORY,
						"play_history", null, null, null, "_id desc");
				updateUI();
				break;
			case HttpUtil.NET_3G_HANDLE:// 使用手机数据下载音频
				Toast.makeText(Radioservice.this, "正在使用手机数据下载音频",
						Toast.LENGTH_SHORT).show();
				updateUI();
				break;
			case HttpUtil.PLAY_NET_ERROR_HANDLE:// 请连接网络
				Toast.makeText(Radioservice.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case HttpUtil.CHECK_NET_HANDLE:
				// Only Wi-Fi resumes downloads. On mobile data or with no network, the check
				// repeats every 10 s until Wi-Fi appears or onDestroy removes the message.
				if (NetworkUtility.getNetworkType(Radioservice.this) == NetworkUtil.NETWORK_WIFI) {
					continueDownload();
				} else {
					sendEmptyMessageDelayed(HttpUtil.CHECK_NET_HANDLE, 10 * 1000);
				}
				break;
			case HttpUtil.NET_ERROR_HANDLE:// 请连接WIFI下载音频
				Toast.makeText(Radioservice.this, "请连接WIFI下载音频",
						Toast.LENGTH_SHORT).show();
				updateUI();
				break;
			case HttpUtil.DOWNLOAD_ERROR_HANDLE:// 该音频无法下载
				Toast.makeText(Radioservice.this, "该音频无法下载",
						Toast.LENGTH_SHORT).show();
				updateUI();
				break;
			case HttpUtil.PLAY_ERROR_HANDLE:// 该音频无法播放
				Toast.makeText(Radioservice.this, "该音频无法播放",
						Toast.LENGTH_SHORT).show();
				break;
			case HttpUtil.TOAST_NO_SDCARD_HANDLE:// 没有SD卡
				Toast.makeText(Radioservice.this, "没有SD卡", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private OnCompletionListener playCompleteListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!loop) {
				playNext();
			}
		}
	};

	private boolean isPlayInCall = false;

	/**
	 * Pauses for a call and resumes after it. isPlayInCall records that the call was what paused
	 * playback, so IDLE resumes only then, through the toggle in pause(). For example, ringing
	 * while PLAYING sets the flag and pauses, answering sees the flag and does nothing, and
	 * hanging up clears it and resumes.
	 */
	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (isPlayInCall) {
					isPlayInCall = false;
					pause();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (isPlay == PLAYING) {
					isPlayInCall = true;
					pause();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!isPlayInCall && isPlay == PLAYING) {
					isPlayInCall = true;
					pause();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Order matters here: the lists must exist before initData fills them, and initData must load
	 * the incomplete rows before continueDownload reads them to rebuild the queue.
	 */
	@Override
	public void onCreate() {
		// 初始化目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// If the reported external directory is missing, /sdcard becomes the root, both for
			// the folder made here and for every later file path.
			File file = new File(PATHSD);
			if (!file.exists()) {
				PATHSD = "/sdcard";
			}
			File sdfile = new File(PATHSD + "/bingFM/files/");
			if (!sdfile.exists()) {
				sdfile.mkdirs();
			}
		} else {
			handler.sendEmptyMessage(HttpUtil.TOAST_NO_SDCARD_HANDLE);
		}
		// 数据库
		db = new DBUtil(this);
		// 下载相关
		downloadList = new ArrayList<Map<String, String>>();
		// 播放列表
		initList();
		initData();
		// On Wi-Fi, unfinished downloads resume at once. Otherwise the CHECK_NET_HANDLE poll waits
		// for Wi-Fi.
		if (NetworkUtility.getNetworkType(Radioservice.this) == NetworkUtil.NETWORK_WIFI) {
			continueDownload();
		} else {
			handler.sendEmptyMessageDelayed(HttpUtil.CHECK_NET_HANDLE, 10 * 1000);
		}
		loop = (HttpUtil.getPlayMode(this) == 1 ? true : false);
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Call state changes drive listener from here until onDestroy unregisters it.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// What onCreate and playback set going ends with the service: the call listener, the
		// player with its pending play request, and the retry poll.
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		stop();
		playHandler.removeMessages(GET_PLAY_TYPE);
		handler.removeMessages(HttpUtil.CHECK_NET_HANDLE);
		super.onDestroy();
	}

	/**
	 * Queues every incomplete row for resumption, with startPo taken from its stored download_len.
	 * The first goes straight to startDownload, the rest wait, and titles already in the queue are
	 * skipped.
	 */
	private void continueDownload() {
		if (mIncompletelyDownloadedArticleList != null
				&& mIncompletelyDownloadedArticleList.size() > 0) {
			for (ArticleLocal articleLocal : mIncompletelyDownloadedArticleList) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", articleLocal.getTitle());
				map.put("originalurl", articleLocal.getOriginalurl());
				map.put("startPo", articleLocal.getDownload_len() + "");
				continueDownload(map);
			}
		}
	}

	/**
	 * Each bind gets a new MyBinder, but every one of them acts on this single service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	/**
	 * On success, the row matched by originalurl is marked finished and every list reloads, so the
	 * item moves from the incomplete list to the local lists. On failure, the row is deleted, so
	 * that item is no longer resumed, and only the incomplete list reloads.
	 */
	private void updateIncompletelyDownloaded(Message msg) {
		ArticleLocal al = (ArticleLocal) msg.obj;
		boolean success = al.isDownload_success();
		if (success) {
			ContentValues values = new ContentValues();
			values.put("download_len", al.getDownload_len());
			values.put("download_success", success ? 1 : 0);
			db.changeData(null, DBUtil.UPDATE, "download_media", values,
					"originalurl = ?",
					new String[] { al.getOriginalurl() }, null);
			initData();
		} else {
			db.changeData(null, DBUtil.DELETE, "download_media", null,
					"originalurl = ?",
					new String[] { al.getOriginalurl() }, null);
			handler.sendEmptyMessage(HttpUtil.INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG);
		}
	}

	/**
	 * The fields are never reassigned after this, so the lists the binder hands out stay the same
	 * objects that later queries are given.
	 */
	private void initList() {
		mIncompletelyDownloadedArticleList = new ArrayList<ArticleLocal>();
		mAllLocalArticleList = new ArrayList<ArticleLocal>();
		mMRXWLocalArticleList = new ArrayList<ArticleLocal>();
		mMYMSLocalArticleList = new ArrayList<ArticleLocal>();
		mSDBDLocalArticleList = new ArrayList<ArticleLocal>();
		mPlayHistoryList = new ArrayList<ArticlePlayHistoty>();
	}

	/**
	 * Reloads all six lists from the database: incomplete rows, all finished rows by title, the
	 * finished rows filtered by three source_name values, and play history newest first by _id.
	 * Then it notifies the UI.
	 */
	private void initData() {
		db.changeData(mIncompletelyDownloadedArticleList, DBUtil.QUERY_LOCAL_ARTICLE,
				"download_media", null, "download_success = 0", null, null);
		db.changeData(mAllLocalArticleList, DBUtil.QUERY_LOCAL_ARTICLE,
				"download_media", null, "download_success = 1", null,
				"title asc");
		db.changeData(mMYMSLocalArticleList, DBUtil.QUERY_LOCAL_ARTICLE,
				"download_media", null,
				"download_success=1 and source_name='美音慢速英语'", null,
				"title asc");
		db.changeData(mMRXWLocalArticleList, DBUtil.QUERY_LOCAL_ARTICLE,
				"download_media", null,
				"download_success=1 and source_name='CRI每日新闻'", null,
				"title asc");
		db.changeData(mSDBDLocalArticleList, DBUtil.QUERY_LOCAL_ARTICLE,
				"download_media", null,
				"download_success=1 and source_name='CRI深度报道'", null,
				"title asc");
		db.changeData(mPlayHistoryList, DBUtil.QUERY_PLAY_HISTORY, "play_history",
				null, null, null, "_id desc");
		updateUI();
	}

	private void download_start(Map<String, String> map) {
		ArticleLocal al = new ArticleLocal();
		al.setTitle(map.get("title"));
		// A title-only placeholder is added right away, so isDownloading reports true before the
		// background thread has written the database row. If that thread fails, it drops the
		// placeholder again.
		mIncompletelyDownloadedArticleList.add(al);
		downloadThread(map);
	}

	/**
	 * On mobile data the user is warned, but the download still starts.
	 */
	private void download(Map<String, String> map) {
		if (NetworkUtility.getNetworkType(this) == NetworkUtil.NETWORK_MOBILE) {
			handler.sendEmptyMessage(HttpUtil.NET_3G_HANDLE);
		}
		download_start(map);
	}

	/**
	 * The worker asks the server for the file size, inserts a download_media row with download_len
	 * 0 and that total_len, and then queues the download. Any exception, such as an unreachable
	 * URL, removes the placeholder and shows the DOWNLOAD_ERROR_HANDLE toast.
	 */
	private void downloadThread(final Map<String, String> map) {
		new Thread() {
			@Override
			public void run() {
				try {
					String originalurl = map.get("originalurl");
					// The local file name is the URL's last path segment. For example, a URL
					// ending in /a/b.mp3 is stored as PATHSD/bingFM/files/b.mp3, so two URLs with
					// the same last segment share one file.
					String fileName = originalurl.substring(originalurl
							.lastIndexOf("/") + 1);
					String path = PATHSD + "/bingFM/files/" + fileName;
					long total_len = DownloadMediaThread
							.getFileSize(originalurl);
					ContentValues values = new ContentValues();
					values.put("title", map.get("title"));
					values.put("source_name", map.get("sourceName"));
					values.put("localpath", path);
					values.put("originalurl", originalurl);
					values.put("articletext", map.get("articletext"));
					values.put("download_len", 0);
					values.put("total_len", total_len);
					values.put("download_success", 0);
					db.changeData(null, DBUtil.INSESRT, "download_media",
							values, null, null, null);
					continueDownload(map);
					// The incomplete list is queried again after the insert, so it includes the
					// new row.
					db.changeData(mIncompletelyDownloadedArticleList,
							DBUtil.QUERY_LOCAL_ARTICLE, "download_media", null,
							"download_success = 0", null, null);
				} catch (Exception e) {
					rmList(map.get("title"));
					handler.sendEmptyMessage(HttpUtil.DOWNLOAD_ERROR_HANDLE);
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * Removes only the first entry with that title. The break right after the removal keeps the
	 * for-each iterator from continuing over a changed list.
	 */
	private void rmList(String title) {
		for (ArticleLocal al : mIncompletelyDownloadedArticleList) {
			if (al.getTitle().equals(title)) {
				mIncompletelyDownloadedArticleList.remove(al);
				break;
			}
		}
	}

	/**
	 * Only an empty queue starts the entry at once, making it the head. Otherwise the entry waits
	 * until DOWNLOAD_SUCCESS or DOWNLOAD_FALL removes the head and starts the next one.
	 */
	private void continueDownload(final Map<String, String> map) {
		synchronized (downloadList) {
			if (downloadList.size() == 0) {
				if (map != null) {
					startDownload(map);
					downloadList.add(map);
				}
			} else {
				// An entry already queued or running is not queued again, e.g. when the retry poll
				// rebuilds the queue from the incomplete rows.
				for (Map<String, String> queued : downloadList) {
					if (queued.get("title").equals(map.get("title")))
						return;
				}
				downloadList.add(map);
			}
		}
	}

	/**
	 * Starts a worker for one queue entry, resuming from offset startPo, which the map must carry
	 * as a numeric string. It then begins the progress poll, 100 ms first and 1 s after that.
	 * downloadName and dt now refer to this entry, which the progress handler and
	 * deleteDownloading rely on.
	 */
	private void startDownload(Map<String, String> map) {
		String originalurl = map.get("originalurl");
		String fileName = originalurl.substring(originalurl.lastIndexOf("/") + 1);
		String path = PATHSD + "/bingFM/files/" + fileName;
		long startPo = Integer.parseInt(map.get("startPo"));
		downloadName = map.get("title");
		dt = new DownloadMediaThread(handler, originalurl, path, startPo);
		new Thread(dt).start();
		handler.sendEmptyMessageDelayed(HttpUtil.DOWNLOAD_PROGRESS, 100);
	}

	/**
	 * Stops playback first when the history list is the one playing, because currentPosition would
	 * otherwise index rows that are gone.
	 */
	private void deletePlayHistory() {
		if (listType == HttpUtil.PLAY_HISTORY)
			stop();
		db.changeData(null, DBUtil.DELETE, "play_history", null, null,
				null, null);
		handler.sendEmptyMessage(HttpUtil.INIT_PLAY_HISTORY_HANDLE_MSG);
		updateUI();
	}

	/**
	 * Before the rows change, currentPosition is adjusted to stay on the same item. Deleting the
	 * playing item steps back one, so the playNext at the end lands on the entry that followed it.
	 * Deleting another item lets initCurrentId lower the position if that item came earlier. For
	 * example, playing index 3 of 5 and deleting index 1 gives position 2 in the shorter list.
	 */
	private void deleteDownload(ArticleLocal al) {
		boolean ispn = false;
		String deleteTitle = al.getTitle();
		if (deleteTitle.equals(title) && listType != HttpUtil.PLAY_ONLINE_LIST) {
			currentPosition--;
			ispn = true;
		} else {
			initCurrentId(deleteTitle);
		}
		db.changeData(null, DBUtil.DELETE, "download_media", null, "_id="
				+ al.get_id(), null, null);
		// A history row with the same title is deleted too, so history does not keep an entry for
		// the removed file.
		for (ArticlePlayHistoty aph : mPlayHistoryList) {
			if (deleteTitle.equals(aph.getTitle())) {
				db.changeData(null, DBUtil.DELETE, "play_history", null,
						"title=?", new String[] { deleteTitle }, null);
				break;
			}
		}
		File f = new File(al.getLocalpath());
		if (f.exists())
			f.delete();
		initData();
		if (ispn) {
			playNext();
		}
	}

	private void deleteDownloading(ArticleLocal al) {

		// Stops playback when the item being removed is the one playing.
		if (al.getTitle().equals(title)) {
			stop();
		}
		// A queued entry leaves the queue. The running one, the head, is cancelled and stays until
		// its thread reports back, which then starts the next entry.
		synchronized (downloadList) {
			for (int i = 0; i < downloadList.size(); i++) {
				if (al.getTitle().equals(downloadList.get(i).get("title"))) {
					if (i == 0) {
						dt.cancel();
						handler.removeMessages(HttpUtil.DOWNLOAD_PROGRESS);
					} else {
						downloadList.remove(i);
					}
					break;
				}
			}
		}
		// The row and any partial file are removed, and the incomplete list then reloads through
		// the handler.
		db.changeData(null, DBUtil.DELETE, "download_media", null, "_id="
				+ al.get_id(), null, null);

		File f = new File(al.getLocalpath());
		if (f.exists())
			f.delete();
		handler.sendEmptyMessage(HttpUtil.INIT_INCOMPLETELY_DOWNLOADED_HANDLE_MSG);
	}

	private void playThread() {
		new Thread() {
			@Override
			public void run() {
				// getPath also runs on this worker, so the list fields and currentPosition are
				// read off the main thread.
				play(getPath());
			}
		}.start();
	}

	/**
	 * This runs on a worker thread through playThread, because MediaPlayer.create prepares
	 * synchronously. Requests on separate workers take turns, and any previous player is released
	 * first, so only one is ever live.
	 */
	public synchronized void play(String path) {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (UIHandler != null) {
			UIHandler.sendEmptyMessage(HttpUtil.UPDATE_UI_HANDLE);
		}
		// A network URL with no connection fails at once, without building a player.
		if (path != null && path.startsWith("http:")
				&& NetworkUtility.getNetworkType(this) == NetworkUtil.NETWORK_NONE) {
			playHandler.removeMessages(GET_PLAY_LEN);
			musicLen = -1;
			isPlay = STOP;
			handler.sendEmptyMessage(HttpUtil.PLAY_NET_ERROR_HANDLE);
			if (UIHandler != null) {
				UIHandler.sendEmptyMessage(HttpUtil.REMOVE_HANDLE);
			}
		} else if (isPlay != WAITING) {
			// WAITING is set before the slow create call, so next, previous and further play
			// requests hold off until the state settles.
			isPlay = WAITING;
			musicLen = 0;
			// getURL is applied to every path, local or remote, before parsing.
			Uri uri = Uri.parse(DownloadMediaThread.getURL(path));
			if (uri != null)
				mPlayer = MediaPlayer.create(this, uri);
			if (mPlayer != null) {
				isPlay = PLAYING;
				musicLen = mPlayer.getDuration();
				mPlayer.setLooping(loop);
				mPlayer.start();
				// Once the track ends with loop off, the completion listener's playNext advances
				// to the next item.
				mPlayer.setOnCompletionListener(playCompleteListener);
				playHandler.sendEmptyMessage(GET_PLAY_LEN);
			} else {
				playHandler.removeMessages(GET_PLAY_LEN);
				musicLen = -1;
				isPlay = STOP;
				handler.sendEmptyMessage(HttpUtil.PLAY_ERROR_HANDLE);
				if (UIHandler != null) {
					UIHandler.sendEmptyMessage(HttpUtil.REMOVE_HANDLE);
				}
			}
		} else {
			playHandler.sendEmptyMessageDelayed(GET_PLAY_TYPE, 100);
		}
	}

	/**
	 * Wraps around at the end; for example, index 4 of 5 becomes 0. With an empty or unset list,
	 * getArticleSize gives 0 or -1 and nothing plays, but stop has already ended the current
	 * track.
	 */
	public void playNext() {
		if (isPlay != WAITING) {
			stop();
			int length = getArticleSize();
			if (length > 0) {
				if (currentPosition == length - 1) {
					currentPosition = 0;
				} else {
					currentPosition++;
				}
				playThread();
			}
		}
	}

	/**
	 * Mirrors playNext: index 0 wraps to length - 1.
	 */
	public void playPrevious() {
		if (isPlay != WAITING) {
			stop();
			int length = getArticleSize();
			if (length > 0) {
				if (currentPosition == 0) {
					currentPosition = length - 1;
				} else {
					currentPosition--;
				}
				playThread();
			}
		}
	}

	/**
	 * Works as a toggle. PLAYING pauses and ends the position poll, PAUSE resumes, and STOP or no
	 * player starts the current item again on a worker. With an existing player in WAITING it does
	 * nothing.
	 */
	public void pause() {
		if (mPlayer != null) {
			if (isPlay == PLAYING) {
				mPlayer.pause();
				playHandler.removeMessages(GET_PLAY_LEN);
				isPlay = PAUSE;
			} else if (isPlay == PAUSE) {
				mPlayer.start();
				playHandler.sendEmptyMessage(GET_PLAY_LEN);
				isPlay = PLAYING;
			} else if (isPlay == STOP) {
				playThread();
			}
		} else {
			playThread();
		}
	}

	/**
	 * Clears title so that later comparisons with the playing title, as in deleteDownload and
	 * deleteDownloading, no longer match. The state becomes STOP only if a player existed.
	 */
	public void stop() {
		title = null;
		if (mPlayer != null) {
			playHandler.removeMessages(GET_PLAY_LEN);
			mPlayer.release();
			mPlayer = null;
			isPlay = STOP;
		}
	}

	/**
	 * Keeps currentPosition on the same item after the entry with this title leaves the active
	 * list: if that entry sat before the current one, the position drops by one. The online list
	 * has no case, so its position is left unchanged.
	 */
	private void initCurrentId(String title) {
		ArrayList<ArticleLocal> list = null;
		switch (listType) {
		case HttpUtil.PLAY_ALL_LOCAL_LIST:
			list = mAllLocalArticleList;
			break;
		case HttpUtil.PLAY_MYMS_LOCAL_LIST:
			list = mMYMSLocalArticleList;
			break;
		case HttpUtil.PLAY_MRXW_LOCAL_LIST:
			list = mMRXWLocalArticleList;
			break;
		case HttpUtil.PLAY_SDBD_LOCAL_LIST:
			list = mSDBDLocalArticleList;
			break;
		case HttpUtil.PLAY_HISTORY:
			if (mPlayHistoryList != null && mPlayHistoryList.size() > 0) {
				for (int i = 0; i < mPlayHistoryList.size(); i++) {
					if (title.equals(mPlayHistoryList.get(i).getTitle())) {
						if (currentPosition > i) {
							currentPosition--;
						}
						break;
					}
				}
			}
			break;
		}
		if (list != null && list.size() > 0)
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTitle().equals(title)) {
					if (currentPosition > i) {
						currentPosition--;
					}
					break;
				}
			}
	}

	/**
	 * Falls back to the hot_article string when no source list is set or no source has this ID.
	 */
	private String getSourceName(int sourceID) {
		String sourceName = getResources().getString(R.string.hot_article);
		if (mArticleSourceList != null) {
			for (ArticleSource source : mArticleSourceList) {
				if (source.getSourceID() == sourceID) {
					sourceName = source.getSourceName();
					break;
				}
			}
		}
		return sourceName;
	}

	/**
	 * Looks for a finished download with the same title, so that a local file plays instead of a
	 * stream.
	 */
	private String getLocalPath(String title) {
		String localpath = null;
		if (mAllLocalArticleList != null) {
			for (ArticleLocal al : mAllLocalArticleList) {
				if (al.getTitle().equals(title)) {
					localpath = al.getLocalpath();
					break;
				}
			}
		}
		return localpath;
	}

	/**
	 * Loads the item at currentPosition of the active list into content, title, sourceName and
	 * originalurl, and returns what to play. Online items play their local file when one exists,
	 * otherwise the play URL. The three source-filtered cases leave sourceName as setData set it.
	 * Every case except history also moves the item to the top of play history.
	 */
	private String getPath() {
		String path = null;
		switch (listType) {
		case HttpUtil.PLAY_ONLINE_LIST:
			if (mOnlineArticleList != null) {
				content = mOnlineArticleList.get(currentPosition)
						.getOriginalText();
				title = mOnlineArticleList.get(currentPosition)
						.getArticleTitle();
				path = getLocalPath(title);
				if (path == null)
					path = mOnlineArticleList.get(currentPosition).getPlayUrl();
				sourceName = getSourceName(mOnlineArticleList.get(
						currentPosition).getSourceID());
				originalurl = mOnlineArticleList.get(currentPosition)
						.getDownloadUrl();
				changePlayHistory(sourceName, title, null,
						mOnlineArticleList.get(currentPosition).getPlayUrl(),
						originalurl, content, 0);
			}
			break;
		case HttpUtil.PLAY_ALL_LOCAL_LIST:
			if (mAllLocalArticleList != null) {
				path = mAllLocalArticleList.get(currentPosition).getLocalpath();
				content = mAllLocalArticleList.get(currentPosition)
						.getArticletext();
				title = mAllLocalArticleList.get(currentPosition).getTitle();
				sourceName = mAllLocalArticleList.get(currentPosition)
						.getSourceName();
				originalurl = mAllLocalArticleList.get(currentPosition)
						.getOriginalurl();
				changePlayHistory(sourceName, title, path, null, originalurl,
						content, 0);
			}
			break;
		case HttpUtil.PLAY_MYMS_LOCAL_LIST:
			if (mMYMSLocalArticleList != null) {
				path = mMYMSLocalArticleList.get(currentPosition).getLocalpath();
				content = mMYMSLocalArticleList.get(currentPosition)
						.getArticletext();
				title = mMYMSLocalArticleList.get(currentPosition).getTitle();
				originalurl = mMYMSLocalArticleList.get(currentPosition)
						.getOriginalurl();
				changePlayHistory(sourceName, title, path, null, originalurl,
						content, 0);
			}
			break;
		case HttpUtil.PLAY_MRXW_LOCAL_LIST:
			if (mMRXWLocalArticleList != null) {
				path = mMRXWLocalArticleList.get(currentPosition).getLocalpath();
				content = mMRXWLocalArticleList.get(currentPosition)
						.getArticletext();
				title = mMRXWLocalArticleList.get(currentPosition).getTitle();
				originalurl = mMRXWLocalArticleList.get(currentPosition)
						.getOriginalurl();
				changePlayHistory(sourceName, title, path, null, originalurl,
						content, 0);
			}
			break;
		case HttpUtil.PLAY_SDBD_LOCAL_LIST:
			if (mSDBDLocalArticleList != null) {
				path = mSDBDLocalArticleList.get(currentPosition).getLocalpath();
				content = mSDBDLocalArticleList.get(currentPosition)
						.getArticletext();
				title = mSDBDLocalArticleList.get(currentPosition).getTitle();
				originalurl = mSDBDLocalArticleList.get(currentPosition)
						.getOriginalurl();
				changePlayHistory(sourceName, title, path, null, originalurl,
						content, 0);
			}
			break;
		case HttpUtil.PLAY_HISTORY:
			if (mPlayHistoryList != null) {
				content = mPlayHistoryList.get(currentPosition)
						.getArticletext();
				title = mPlayHistoryList.get(currentPosition).getTitle();
				path = mPlayHistoryList.get(currentPosition).getLocalpath();
				// A history row without a local path may have been downloaded since, so the
				// finished list is checked before falling back to the row's play URL.
				if (path == null) {
					path = getLocalPath(title);
					if (path == null)
						path = mPlayHistoryList.get(currentPosition)
								.getPlayurl();
				}
				sourceName = mPlayHistoryList.get(currentPosition)
						.getSourceName();
				originalurl = mPlayHistoryList.get(currentPosition)
						.getOriginalurl();
			}
			break;
		}
		updateUI();
		return path;
	}

	/**
	 * Moves an item to the top of history: a row with the same title is deleted, a new row is
	 * inserted, and the list reloads by _id descending, so the newest insert comes first. getPath
	 * passes 0 as playlen in every call.
	 */
	private void changePlayHistory(String sourceName, String title,
			String localpath, String playurl, String originalurl,
			String articletext, int playlen) {
		for (ArticlePlayHistoty aph : mPlayHistoryList) {
			if (title.equals(aph.getTitle())) {
				db.changeData(null, DBUtil.DELETE, "play_history", null,
						"title=?", new String[] { title }, null);
				break;
			}
		}
		ContentValues values = new ContentValues();
		values.put("source_name", sourceName);
		values.put("title", title);
		values.put("localpath", localpath);
		values.put("playurl", playurl);
		values.put("originalurl", originalurl);
		values.put("articletext", articletext);
		values.put("playlen", playlen);
		db.changeData(null, DBUtil.INSESRT, "play_history", values, null,
				null, null);
		db.changeData(mPlayHistoryList, DBUtil.QUERY_PLAY_HISTORY, "play_history",
				null, null, null, "_id desc");
		updateUI();
	}

	/**
	 * Returns -1 when listType matches no case or the active list is null, which playNext and
	 * playPrevious treat like an empty list.
	 */
	private int getArticleSize() {
		int length = -1;
		switch (listType) {
		case HttpUtil.PLAY_ONLINE_LIST:
			if (mOnlineArticleList != null) {
				length = mOnlineArticleList.size();
			}
			break;
		case HttpUtil.PLAY_ALL_LOCAL_LIST:
			if (mAllLocalArticleList != null) {
				length = mAllLocalArticleList.size();
			}
			break;
		case HttpUtil.PLAY_MYMS_LOCAL_LIST:
			if (mMYMSLocalArticleList != null) {
				length = mMYMSLocalArticleList.size();
			}
			break;
		case HttpUtil.PLAY_MRXW_LOCAL_LIST:
			if (mMRXWLocalArticleList != null) {
				length = mMRXWLocalArticleList.size();
			}
			break;
		case HttpUtil.PLAY_SDBD_LOCAL_LIST:
			if (mSDBDLocalArticleList != null) {
				length = mSDBDLocalArticleList.size();
			}
			break;
		case HttpUtil.PLAY_HISTORY:
			if (mPlayHistoryList != null) {
				length = mPlayHistoryList.size();
			}
			break;
		}
		return length;
	}

}
