/*
 * Runs radio audio playback and a one-at-a-time audio download queue as a bound Android Service,
 * with both jobs sharing one set of in-memory lists that are reloaded from RadioDatabase. A bound
 * client gets a PlayerBinder, sets the playlist type, index and a UI Handler, and then asks for
 * playback. playCurrent resolves the current item on a worker thread in loadCurrentItem and passes
 * its url to playUrl, which owns the single MediaPlayer. A download goes through queueDownload,
 * addDownloadItem and saveAndQueueDownload, which inserts a row and enqueues it; the head of
 * downloadQueue runs as a DownloadTask2 whose results reach downloadHandler, which records them
 * and starts the next entry. A call-state listener pauses playback during calls and resumes it
 * afterwards.
 */
package evratix.android.module.radio.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import evratix.android.module.radio.download.DownloadTask2;
import evratix.android.module.radio.download.FileDownloader;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.datamodel.PlayHistoryItem;
import evratix.android.module.radio.datamodel.RadioSource;
import evratix.android.module.radio.helper.RadioDatabase;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.UmengEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fields are read and written both on the main thread, through the handlers and binder calls, and
 * on worker threads started by playCurrent and saveAndQueueDownload. Only downloadQueue (locked on
 * itself) and playUrl (locked on the service instance) are synchronized.
 */
public class Radioservice extends Service {
	/**
	 * What codes for playbackHandler: 5 polls the playback position, and 6 retries a play request
	 * made while a player was still preparing.
	 */
	private static final int MSG_UPDATE_POSITION = 5;
	private static final int MSG_PLAYBACK_TICK = 6;
	/**
	 * Player states. The binder exposes them as raw ints through getState and setState.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PAUSED = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PREPARING = 3;

	/**
	 * Root for all downloaded audio and text files, which live under storagePath +
	 * "/bingFM/files/". onCreate switches it to "/sdcard" when this directory does not exist.
	 */
	private String storagePath = Environment.getExternalStorageDirectory().getPath();
	private int playerState = STATE_IDLE;
	/**
	 * Milliseconds from MediaPlayer.getDuration. It is 0 while a player is being created and -1
	 * after creation failed or was refused for lack of network.
	 */
	private int duration = 0;
	/**
	 * Playback position in ms. It is polled every 500 ms while a player exists, and set directly
	 * by the binder's seekTo and stopPlayer.
	 */
	private int position = 0;
	private int retryCount = 0;
	/**
	 * Path of the .txt file stored beside the local audio file. It is empty when the item streams
	 * from a url.
	 */
	private String textPath = "";
	private boolean looping = false;
	private MediaPlayer mediaPlayer;
	private FileDownloader textDownloadTask;
	private DownloadTask2 downloadTask;
	// database actions: 0 insert, 1 update, 2 delete, 3 query download_media, 4 query play_history
	private RadioDatabase database;
	/**
	 * Reused by every progress tick (message 3) so no new ContentValues is allocated each second.
	 */
	private ContentValues downloadValues;
	private int downloadLength;
	/**
	 * Rows with download_success = 0, plus title-only placeholders that addDownloadItem adds
	 * before the row exists.
	 */
	private ArrayList<DownloadItem> unfinishedList;
	private ArrayList<DownloadItem> downloadedList;
	private ArrayList<DownloadItem> meiyinList;
	private ArrayList<DownloadItem> famousSpeechList;
	private ArrayList<DownloadItem> economistList;
	private ArrayList<DownloadItem> famousPeopleList;
	private ArrayList<DownloadItem> businessEnglishList;
	private ArrayList<DownloadItem> criList;
	/**
	 * Titles of downloads the user started. Copy-on-write lets removeDownloading and isDownloading
	 * remove entries while iterating over it, and lets the worker thread in saveAndQueueDownload
	 * touch it safely.
	 */
	private CopyOnWriteArrayList<DownloadItem> downloadingList;
	private ArrayList<PlayHistoryItem> historyList;
	private ArrayList<Article> articles;
	private ArrayList<RadioSource> categoryList;
	private int playListType;
	/**
	 * Index into the list selected by playListType. adjustIndexAfterRemoval keeps it pointing at
	 * the same item when earlier items are deleted.
	 */
	private int playIndex;
	private int sourceFlag;
	private String currentText;
	private String currentTitle;
	private String currentSource;
	/**
	 * The playing item's download url. loadCurrentItem copies its old value into lastDownloadUrl,
	 * and playUrl compares the two to detect a repeat request.
	 */
	private String currentDownloadUrl;
	private String lastDownloadUrl;
	/**
	 * Title of the running queue head. Progress ticks update the row matching this title, and
	 * deleteDownload compares against it to cancel the running transfer.
	 */
	private String downloadingTitle;
	/**
	 * Client handler that receives 98 when lists changed, 93 on download progress, 99 when
	 * playback starts, and 100 when playback stops or fails.
	 */
	private Handler uiHandler;
	/**
	 * FIFO of download maps. Index 0 is the running download and stays in the queue until its
	 * result arrives.
	 */
	private ArrayList<Map<String, String>> downloadQueue;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the service, so these
	 * messages run on the main thread.
	 */
	private Handler playbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_POSITION:
				if (mediaPlayer != null) {
					try {
						// The poll reschedules itself every 500 ms for as long as a player exists.
						// togglePause and stopPlayback remove the pending message to end it.
						position = mediaPlayer.getCurrentPosition();
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 500);
				}
				break;
			case MSG_PLAYBACK_TICK:
				if (playerState == STATE_PREPARING) {
					sendEmptyMessageDelayed(MSG_PLAYBACK_TICK, 100);
				} else {
					// playCurrent resolves the item again, so a playIndex changed while the player
					// was preparing takes effect here.
					playCurrent();
				}
				break;
			}
		}
	};

	/**
	 * Handles DownloadTask2 results (1 success, 2 failure, with a DownloadItem in obj) and the
	 * service's own codes: 3 progress tick, 9 and 10 list reloads, 91 wifi poll, and the rest
	 * toasts.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Copies the task's byte count into the row of downloadingTitle with download_success
			// 0 and repeats every 1000 ms. The first tick comes 100 ms after startDownload, and
			// removeMessages(3) ends the loop.
			case 3:
				downloadLength = downloadTask.getProgress();
				if (downloadValues == null) {
					downloadValues = new ContentValues();
				}
				downloadValues.put("download_len", downloadLength);
				downloadValues.put("download_success", 0);
				String whereClause = "title = ?";
				database.execute(null, 1, "download_media", downloadValues, whereClause, new String[] { downloadingTitle },
						null);
				notifyDownloadStarted();
				sendEmptyMessageDelayed(3, 1000);
				break;
			case 1:
				System.out.println("DOWNLOAD_SUCCESS");
				handleDownloadResult(msg);
				// A pending tick would write download_success 0 again over the finished row. This
				// removal must also come before startDownload, which posts a fresh tick for the
				// next entry.
				removeMessages(3);
				synchronized (downloadQueue) {
					downloadQueue.remove(0);// 删除已经下载完成的文件队列索引
					if (downloadQueue.size() > 0) {
						startDownload(downloadQueue.get(0));// 执行对列中下载第一个文件
						startTextDownload(downloadQueue.get(0));
					}
				}
				break;
			case 2:
				System.out.println("DOWNLOAD_FALL");
				removeMessages(3);
				// With no network at all, the whole queue and the downloading list are dropped.
				// The rows keep download_success 0 and their download_len, so the 91 poll can
				// later resume them through requeueUnfinished.
				if (NetworkUtil.getNetworkType(Radioservice.this) == NetworkUtil.NETWORK_NONE) {
					sendEmptyMessage(92);
					sendEmptyMessageDelayed(91, 10000);
					synchronized (downloadQueue) {
						downloadQueue.clear();
					}
					downloadingList.clear();
				} else {
					// A transfer that deleteDownload cancelled (its result carries an item) is no
					// failure to tell the user of.
					if (msg.obj == null || !downloadTask.isCancelled())
						Toast.makeText(Radioservice.this, "音频下载失败", Toast.LENGTH_SHORT).show();
					handleDownloadResult(msg);
					synchronized (downloadQueue) {
						// The failed head's title leaves downloadingList even when obj is null, as
						// for the failure startDownload posts for a missing url.
						removeDownloading(downloadQueue.get(0).get("title"));
						downloadQueue.remove(0);// 删除下载失败的文件队列索引
						if (downloadQueue.size() > 0) {
							startDownload(downloadQueue.get(0));// 执行对列中下载第一个文件
							startTextDownload(downloadQueue.get(0));
						}
					}
				}
				break;
			// Codes 88 to 97 show a toast, and 89, 92 and 95 also ask the UI to refresh its lists.
			case 89:
				Toast.makeText(Radioservice.this, "正在使用手机数据下载音频", Toast.LENGTH_SHORT).show();
				notifyListUpdated();
				break;
			case 88:
				Toast.makeText(Radioservice.this, "请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 90:
				Toast.makeText(Radioservice.this, "请连接网络", Toast.LENGTH_SHORT).show();
				break;
			case 92:
				Toast.makeText(Radioservice.this, "请连接WIFI下载音频", Toast.LENGTH_SHORT).show();
				notifyListUpdated();
				break;
			case 97:
				Toast.makeText(Radioservice.this, "没有SD卡", Toast.LENGTH_SHORT).show();
				break;
			case 95:
				Toast.makeText(Radioservice.this, "该音频无法下载", Toast.LENGTH_SHORT).show();
				notifyListUpdated();
				break;
			case 96:
				Toast.makeText(Radioservice.this, "该音频无法播放", Toast.LENGTH_SHORT).show();
				break;
			// Polls every 10 s until the network type is 0, then requeues every unfinished row not
			// queued yet. It runs on every other type too, including 1, which only shows a toast
			// when a download is added.
			case 91:
				if (NetworkUtil.getNetworkType(Radioservice.this) == NetworkUtil.NETWORK_WIFI) {
					requeueUnfinished();
				} else {
					sendEmptyMessageDelayed(91, 10000);
				}
				break;
			// Reloads only the unfinished list. Code 10 below does the same for the history list,
			// newest first.
			case 9:
				database.execute(unfinishedList, 3, "download_media", null, "download_success = 0", null, null);
				notifyListUpdated();
				break;
			case 10:
				String orderClause = "_id desc";
				database.execute(historyList, 4, "play_history", null, null, null, orderClause);
				notifyListUpdated();
				break;
			}
		}
	};

	/**
	 * Does nothing while no client handler is set, as do the other uiHandler sends in this class.
	 */
	private void notifyListUpdated() {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(98);
		}
	}

	private void notifyDownloadStarted() {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(93);
		}
	}

	/**
	 * On success, stores the final length and download_success 1 for the row with this
	 * originalurl, then reloads every list so the item moves to the downloaded and per-source
	 * lists. On failure, deletes the row, drops the title from downloadingList and reloads the
	 * unfinished list. A message without an item changes nothing.
	 */
	private void handleDownloadResult(Message msg) {
		if (msg.obj == null || msg == null) {
			return;
		}
		DownloadItem downloadItem = (DownloadItem) msg.obj;
		int success = downloadItem.isDownloadSuccess() ? 1 : 0;
		// 下载成功判断
		if (success != 0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("download_len", downloadItem.getDownloadLen());
			contentValues.put("download_success", success);
			String whereCondition = "originalurl = ?";
			database.execute(null, 1, "download_media", contentValues, whereCondition, new String[] { downloadItem
					.getOriginalUrl() }, null);
			// 这里重新加载下载的条目
			reloadLists();
		} else {
			database.execute(null, 2, "download_media", null, "originalurl = ?", new String[] { downloadItem
					.getOriginalUrl() }, null);
			removeDownloading(downloadItem.getTitle());
			downloadHandler.sendEmptyMessage(9);
		}
	}

	/**
	 * Creates the empty lists that reloadLists then hands to RadioDatabase.execute as query
	 * targets. The binder returns these same objects, so they are filled in place and not
	 * replaced.
	 */
	private void initLists() {
		unfinishedList = new ArrayList<DownloadItem>();
		downloadingList = new CopyOnWriteArrayList<DownloadItem>();
		downloadedList = new ArrayList<DownloadItem>();
		meiyinList = new ArrayList<DownloadItem>();
		famousSpeechList = new ArrayList<DownloadItem>();
		economistList = new ArrayList<DownloadItem>();
		famousPeopleList = new ArrayList<DownloadItem>();
		businessEnglishList = new ArrayList<DownloadItem>();
		criList = new ArrayList<DownloadItem>();
		historyList = new ArrayList<PlayHistoryItem>();
	}

	/**
	 * Queries unfinished rows, all finished rows by title, six per-source lists of finished rows,
	 * and the history newest first. The single whereArgs array is overwritten before each source
	 * query.
	 */
	private void reloadLists() {
		database.execute(unfinishedList, 3, "download_media", null, "download_success = 0", null, null);
		String orderClause = "title asc";
		database
				.execute(downloadedList, 3, "download_media", null, "download_success = 1", null, orderClause);
		String whereClause = "download_success=1 and source_name=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = "美音慢速英语";
		database.execute(meiyinList, 3, "download_media", null, whereClause, whereArgs, orderClause);
		whereArgs[0] = "CRI深度报道";
		database.execute(criList, 3, "download_media", null, whereClause, whereArgs, orderClause);
		whereArgs[0] = "著名演讲";
		database.execute(famousSpeechList, 3, "download_media", null, whereClause, whereArgs, orderClause);
		whereArgs[0] = "经济学人";
		database.execute(economistList, 3, "download_media", null, whereClause, whereArgs, orderClause);
		whereArgs[0] = "名人轶事";
		database.execute(famousPeopleList, 3, "download_media", null, whereClause, whereArgs, orderClause);
		whereArgs[0] = "商务英语";
		database.execute(businessEnglishList, 3, "download_media", null, whereClause, whereArgs, orderClause);
		String playOrderClause = "_id desc";
		database.execute(historyList, 4, "play_history", null, null, null, playOrderClause);
		notifyListUpdated();
	}

	@Override
	public void onCreate() {
		// Without mounted storage the service only shows toast 97 and still sets up the database
		// and lists.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(storagePath);
			if (!dir.exists()) {
				storagePath = "/sdcard";
			}
			dir = new File(storagePath + "/bingFM/files/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			downloadHandler.sendEmptyMessage(97);
		}
		// The order matters: the database must exist before reloadLists, and downloadQueue must
		// exist before requeueUnfinished, because isQueued and enqueueDownload lock on it.
		database = new RadioDatabase(this);
		downloadQueue = new ArrayList<Map<String, String>>();
		initLists();
		reloadLists();
		// Unfinished downloads resume at once on wifi; otherwise the 91 poll starts checking after
		// 10 s.
		if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_WIFI) {
			requeueUnfinished();
		} else {
			downloadHandler.sendEmptyMessageDelayed(91, 10000);
		}
		// Play mode 1 turns on looping of the current item, which also stops completionListener
		// from advancing.
		looping = RadioHelper.getPlayMode(this) == 1;
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Undoes what onCreate and playback hold: the call-state listener, the player and the
		// wifi poll (91).
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		stopPlayback();
		downloadHandler.removeMessages(91);
		super.onDestroy();
	}

	/**
	 * Each map carries startPo = stored download_len, so DownloadTask2 resumes from that byte. The
	 * maps have no articletext, so startTextDownload skips them.
	 */
	private void requeueUnfinished() {
		if (unfinishedList != null && unfinishedList.size() > 0) {
			for (DownloadItem downloadItem : unfinishedList) {
				// A title that the user added (downloadingList) or that is queued already is left to
				// that download, so it is not fetched twice.
				if (isQueued(downloadItem.getTitle())) {
					continue;
				}
				Map<String, String> downloadMap = new HashMap<String, String>();
				downloadMap.put("title", downloadItem.getTitle());
				downloadMap.put("originalurl", downloadItem.getOriginalUrl());
				downloadMap.put("startPo", downloadItem.getDownloadLen() + "");
				enqueueDownload(downloadMap);
			}
		}
	}

	/**
	 * Matches by title, first in downloadingList and then in the queue, holding the queue lock
	 * only for the second scan.
	 */
	private boolean isQueued(String title) {
		for (DownloadItem item : downloadingList) {
			if (item.getTitle().equals(title)) {
				return true;
			}
		}
		synchronized (downloadQueue) {
			for (Map<String, String> map : downloadQueue) {
				if (title.equals(map.get("title"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a title-only placeholder to the unfinished and downloading lists so the UI shows the
	 * item at once. A duplicate title is not listed twice, but the map is still passed on to
	 * saveAndQueueDownload.
	 */
	private void addDownloadItem(Map<String, String> map) {
		boolean isLoaded;
		DownloadItem downloadItem = new DownloadItem();
		String title = map.get("title");
		downloadItem.setTitle(title);
		if (unfinishedList != null) {
			isLoaded = false;
			for (DownloadItem item : unfinishedList) {
				if (item.getTitle().equals(map.get("title"))) {
					isLoaded = true;
					break;
				}
			}
			if (!isLoaded) {
				unfinishedList.add(downloadItem);
			}
		}

		if (downloadingList != null) {
			isLoaded = false;
			for (DownloadItem item : downloadingList) {
				if (item.getTitle().equals(map.get("title"))) {
					isLoaded = true;
					break;
				}
			}

			if (!isLoaded) {
				downloadingList.add(downloadItem);
			}
		}
		saveAndQueueDownload(map);
	}

	private void queueDownload(Map<String, String> map) {
		// Mobile data only triggers a warning (89); the download still proceeds.
		if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_MOBILE) {
			downloadHandler.sendEmptyMessage(89);
		}
		addDownloadItem(map);
	}

	/**
	 * Runs on a worker thread because getFileSize needs the network. The map needs title and
	 * originalurl, and may hold sourceName and articletext; startPo must be present as well, since
	 * startDownload parses it.
	 */
	private void saveAndQueueDownload(final Map<String, String> completedMap) {
		Thread thread = new Thread() {
			public void run() {
				try {
					String originalUrl = completedMap.get("originalurl");
					String fileName = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
					String[] parts = originalUrl.split("/");
					if (parts.length >= 2) {
						fileName = parts[parts.length - 2] + "_" + parts[parts.length - 1];
					}
					String localFilePath = storagePath + "/bingFM/files/" + fileName;
					long fileSize = DownloadTask2.getFileSize(originalUrl);
					// A size of zero or less means the file cannot be fetched. The placeholders
					// are removed and toast 95 is shown, and the exception path does the same.
					if (fileSize <= 0L) {
						removeDownloading(completedMap.get("title"));
						// Breaking right after remove keeps the ArrayList iterator from advancing
						// over a modified list.
						for (DownloadItem item : unfinishedList) {
							if (item.getTitle().equals(completedMap.get("title"))) {
								unfinishedList.remove(item);
								break;
							}
						}
						downloadHandler.sendEmptyMessage(95);
					} else {
						ContentValues values = new ContentValues();
						values.put("title", completedMap.get("title"));
						values.put("source_name", completedMap.get("sourceName"));
						values.put("localpath", localFilePath);
						values.put("originalurl", originalUrl);
						values.put("articletext", completedMap.get("articletext"));
						values.put("download_len", 0);
						values.put("total_len", fileSize);
						values.put("download_success", 0);
						// The row is inserted with download_len 0 and total_len before enqueueing,
						// so progress ticks and the result handler find a row to update.
						database.execute(null, 0, "download_media", values, null, null, null);
						enqueueDownload(completedMap);
						database.execute(unfinishedList, 3, "download_media", null, "download_success = 0", null, null);
					}
				} catch (Exception e) {
					removeDownloading(completedMap.get("title"));
					for (DownloadItem item : unfinishedList) {
						if (item.getTitle().equals(completedMap.get("title"))) {
							unfinishedList.remove(item);
							break;
						}
					}
					downloadHandler.sendEmptyMessage(95);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private void removeUnfinished(String title) {
		for (DownloadItem downloadItem : unfinishedList) {
			if (downloadItem.getTitle().equals(title)) {
				unfinishedList.remove(downloadItem);
				break;
			}
		}
	}

	/**
	 * Only an empty queue starts the new map right away, making it the head. Otherwise the map
	 * waits until downloadHandler reaches it after earlier results, and a null map on an empty
	 * queue is ignored.
	 */
	private void enqueueDownload(Map<String, String> map) {
		// 在运行列表空时才执行下载
		synchronized (downloadQueue) {
			if (downloadQueue.size() == 0) {
				if (map != null) {
					startDownload(map);
					startTextDownload(map);
					downloadQueue.add(map);
				}
			} else {
				downloadQueue.add(map);
			}
		}
	}

	/**
	 * A missing url posts failure 2 without an item, which lets the handler drop this head and
	 * start the next one.
	 */
	private void startDownload(Map<String, String> map) {
		String originalUrl = map.get("originalurl");
		if (originalUrl == null || originalUrl.isEmpty()) {
			downloadHandler.sendEmptyMessage(2);
			return;
		}
		String fileName = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
		String[] parts = originalUrl.split("/");
		if (parts.length >= 2) {
			fileName = parts[parts.length - 2] + "_" + parts[parts.length - 1];
		}
		// The path is built as in saveAndQueueDownload, so the file written here matches the
		// localpath stored in the row.
		String localFilePath = storagePath + "/bingFM/files/" + fileName;
		// startPo is parsed as an int and then widened, so offsets above Integer.MAX_VALUE throw.
		long startPo = Integer.parseInt(map.get("startPo"));
		downloadingTitle = map.get("title");
		downloadTask = new DownloadTask2(downloadHandler, originalUrl, localFilePath, startPo);
		new Thread(downloadTask).start();
		downloadHandler.sendEmptyMessageDelayed(3, 100);
	}

	/**
	 * Only an articletext that is an http or https url is fetched. The text file takes the audio
	 * file's name with ".mp3" replaced by ".txt", for example "a_b.txt", which is the name
	 * setTextPath derives from the local audio path.
	 */
	private void startTextDownload(Map<String, String> map) {
		String articleText = map.get("articletext");
		if (articleText == null || articleText.isEmpty()) {
			return;
		}
		if (articleText.startsWith("https:") || articleText.startsWith("http:")) {
			String originalUrl = map.get("originalurl");
			String fileName = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
			String[] parts = originalUrl.split("/");
			if (parts.length >= 2) {
				fileName = parts[parts.length - 2] + "_" + parts[parts.length - 1];
			}
			fileName = fileName.replace(".mp3", ".txt");
			String fullPath = storagePath + "/bingFM/files/" + fileName;
			// An old text file is deleted because the FileDownloader starts at offset 0.
			if (new File(fullPath).exists()) {
				new File(fullPath).delete();
			}
			textDownloadTask = new FileDownloader(articleText, fullPath, 0L);
			new Thread(textDownloadTask).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new PlayerBinder();
	}

	/**
	 * Playback stops only when it runs from the history list (type 5). All history rows are then
	 * deleted, and message 10 reloads the list.
	 */
	private void clearHistory() {
		if (playListType == 5) {
			stopPlayback();
		}
		database.execute(null, 2, "play_history", null, null, null, null);
		downloadHandler.sendEmptyMessage(10);
		notifyListUpdated();
	}

	/**
	 * When the removed item is the one playing from history, playIndex steps back one so playNext
	 * lands on the item that moved into its slot. Example: playing index 3 of 5 and removing it
	 * gives index 2; the list then has 4 items, and playNext moves to 3, the former fifth item.
	 */
	private void removeHistoryItem(PlayHistoryItem item) {
		boolean isCurrentPlaying = false;
		if (item != null && item.getTitle() != null && !item.getTitle().isEmpty()) {
			String title = item.getTitle();
			if (currentTitle != null && currentTitle.equals(title) && playListType == 5) {
				isCurrentPlaying = true;
				playIndex--;
			} else {
				adjustIndexAfterRemoval(title);
			}
			database.execute(null, 2, "play_history", null, "title=?", new String[] { title }, null);
			historyList.remove(item);
			database.execute(historyList, 4, "play_history", null, null, null, "_id desc");
		}
		if (historyList.size() > 0 && isCurrentPlaying) {
			playNext();
		} else if (isCurrentPlaying && historyList.size() == 0) {
			stopPlayback();
		}
		notifyListUpdated();
	}

	/**
	 * Deletes a finished download: its row by _id, optionally its history row, and its file. The
	 * index is adjusted before reloadLists, since adjustIndexAfterRemoval looks the title up in
	 * the list as it is before the reload.
	 */
	private void deleteItemOptionally(DownloadItem downloadItem, boolean removeHistory) {
		boolean isCurrentPlaying = false;
		String title = downloadItem.getTitle();
		// Type 0 plays online articles, so deleting a download there does not move playback to
		// another item.
		if (title.equals(currentTitle) && playListType != 0) {
			isCurrentPlaying = true;
			playIndex--;
		} else {
			adjustIndexAfterRemoval(title);
		}
		database.execute(null, 2, "download_media", null, "_id=" + downloadItem.getId(), null, null);
		removeDownloading(downloadItem.getTitle());
		if (removeHistory) {
			for (PlayHistoryItem item : historyList) {
				if (title.equals(item.getTitle())) {
					database.execute(null, 2, "play_history", null, "title=?", new String[] { title }, null);
					break;
				}
			}
		}
		File file = new File(downloadItem.getLocalPath());
		if (file.exists()) {
			file.delete();
		}
		reloadLists();
		if (isCurrentPlaying) {
			playNext();
		}
	}

	/**
	 * Deletes an unfinished download. If its title is the one playing, playback stops first.
	 */
	private void deleteDownload(DownloadItem downloadItem) {
		if (downloadItem.getTitle().equals(currentTitle)) {
			stopPlayback();
		}
		database.execute(null, 2, "download_media", null, "_id=" + downloadItem.getId(), null, null);
		removeDownloading(downloadItem.getTitle());
		// A queued download of the item is dropped, so it does not start later and write the file
		// again. The head (index 0) is the running one: it is cancelled below, and its result
		// removes it.
		synchronized (downloadQueue) {
			for (int i = 1; i < downloadQueue.size(); i++) {
				if (downloadItem.getTitle().equals(downloadQueue.get(i).get("title"))) {
					downloadQueue.remove(i);
					break;
				}
			}
		}
		// The running download of the item stops writing the file, and its progress poll, which
		// updates the deleted row, stops; its result (message 2) then starts the next as before.
		if (downloadItem.getTitle().equals(downloadingTitle)) {
			downloadTask.cancel();
			downloadHandler.removeMessages(3);
		}
		try {
			File file = new File(downloadItem.getLocalPath());
			if (file.exists()) {
				file.delete();
			}
			downloadHandler.sendEmptyMessage(9);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a worker thread because MediaPlayer.create prepares the source synchronously, which
	 * would block the main thread.
	 */
	private void playCurrent() {
		Thread thread = new Thread() {
			public void run() {
				String currentUrl = loadCurrentItem();
				playUrl(currentUrl);
			}
		};
		thread.start();
	}

	public synchronized void playUrl(String url) {
		// Operator precedence makes this (non-empty url and a different item than last time, or
		// no player holding the last one) or network type 0. On type 0 the block is entered even
		// for a repeated or empty url.
		if (url != null && !url.isEmpty() && (currentDownloadUrl == null || !currentDownloadUrl.equalsIgnoreCase(lastDownloadUrl) || mediaPlayer == null)
				|| NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_WIFI) {
			// Requests on separate workers take turns, and the old player is released before a
			// new one is created, so only one player ever holds the audio output.
			if (mediaPlayer != null) {
				savePlaybackPosition();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// A url starting with "http:" and no network at all reports toast 90 and a stop (100)
			// without creating a player.
			if (url != null && url.startsWith("http:") && NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_NONE) {
				playbackHandler.removeMessages(MSG_UPDATE_POSITION);
				duration = -1;
				playerState = STATE_IDLE;
				downloadHandler.sendEmptyMessage(90);
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(100);
				}
			} else if (url != null && !url.isEmpty() && playerState != STATE_PREPARING) {
				// PREPARING is set before creation, so playNext and playPrevious ignore requests
				// in the meantime, and 6 ticks wait for it to end.
				playerState = STATE_PREPARING;
				duration = 0;
				url = DownloadTask2.encodeUrl(url, false);
				Uri uri = Uri.parse(url);
				try {
					if (uri != null) {
						// MediaPlayer.create returns null when the source cannot be opened, which
						// leads to the else branch below.
						mediaPlayer = MediaPlayer.create(this, uri);
					}
					if (mediaPlayer != null) {
						playerState = STATE_PLAYING;
						duration = mediaPlayer.getDuration();
						mediaPlayer.setLooping(looping);
						mediaPlayer.start();
						mediaPlayer.setOnCompletionListener(completionListener);
						playbackHandler.sendEmptyMessage(MSG_UPDATE_POSITION);
						if (uiHandler != null) {
							uiHandler.sendEmptyMessage(99);
						}
					} else {
						playbackHandler.removeMessages(MSG_UPDATE_POSITION);
						duration = -1;
						playerState = STATE_IDLE;
						downloadHandler.sendEmptyMessage(96);
						if (uiHandler != null) {
							uiHandler.sendEmptyMessage(100);
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					downloadHandler.sendEmptyMessage(88);
				}
			} else {
				// The state is still PREPARING. MSG_PLAYBACK_TICK waits in 100 ms steps until it
				// changes, then reloads and plays the current item.
				playbackHandler.sendEmptyMessageDelayed(MSG_PLAYBACK_TICK, 100);
			}
			return;
		}
		// Reached when the repeat check above rejects the request; only toast 96 is shown.
		downloadHandler.sendEmptyMessage(96);
	}

	/**
	 * Ignored while a player is preparing. It wraps from the last item to 0; for example, index 3
	 * of 4 goes to 0. When getListSize returns -1 or 0, it stops without playing.
	 */
	public void playNext() {
		if (playerState != STATE_PREPARING) {
			stopPlayback();
			int listSize = getListSize();
			if (listSize > 0) {
				if (playIndex == listSize - 1) {
					playIndex = 0;
				} else {
					playIndex++;
				}
				playCurrent();
			}
		}
	}

	/**
	 * Wraps from 0 to the last item; for example, index 0 of 4 goes to 3.
	 */
	public void playPrevious() {
		if (playerState != STATE_PREPARING) {
			stopPlayback();
			int listSize = getListSize();
			if (listSize > 0) {
				if (playIndex == 0) {
					playIndex = listSize - 1;
				} else {
					playIndex--;
				}
				playCurrent();
			}
		}
	}

	/**
	 * PLAYING pauses and PAUSED resumes, each while starting or stopping the position poll. IDLE,
	 * or no player at all, loads and plays the current item.
	 */
	public void togglePause() {
		if (mediaPlayer != null) {
			if (playerState == STATE_PLAYING) {
				mediaPlayer.pause();
				playbackHandler.removeMessages(MSG_UPDATE_POSITION);
				playerState = STATE_PAUSED;
			} else if (playerState == STATE_PAUSED) {
				mediaPlayer.start();
				playbackHandler.sendEmptyMessage(MSG_UPDATE_POSITION);
				playerState = STATE_PLAYING;
			} else if (playerState == STATE_IDLE) {
				playCurrent();
			}
		} else {
			playCurrent();
		}
	}

	/**
	 * currentTitle is cleared even when no player exists. The position is reported before the
	 * player is released.
	 */
	public void stopPlayback() {
		currentTitle = null;
		if (mediaPlayer != null) {
			playbackHandler.removeMessages(MSG_UPDATE_POSITION);
			savePlaybackPosition();
			mediaPlayer.release();
			mediaPlayer = null;
			playerState = STATE_IDLE;
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(100);
			}
		}
	}

	private void seekToPosition(int position) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * Keeps playIndex on the same item when an earlier entry is removed. Example: playing index 5,
	 * removing index 2, gives 4. Removing the item at or after playIndex leaves it unchanged. Type
	 * 0 has nothing to adjust.
	 */
	private void adjustIndexAfterRemoval(String title) {
		ArrayList targetList = null;
		switch (playListType) {
		case 0:
			break;
		case 1:
			targetList = downloadedList;
			break;
		case 2:
			targetList = meiyinList;
			break;
		case 4:
			targetList = criList;
			break;
		case 21:
			targetList = famousSpeechList;
			break;
		case 22:
			targetList = economistList;
			break;
		case 23:
			targetList = famousPeopleList;
			break;
		case 24:
			targetList = businessEnglishList;
			break;
		case 5:
			if (historyList != null && historyList.size() > 0) {
				for (int i = 0; i < historyList.size(); i++) {
					if (title.equals(historyList.get(i).getTitle())) {
						if (playIndex > i) {
							playIndex--;
						}
						break;
					}
				}
				break;
			}
		}
		if (targetList != null && targetList.size() > 0) {
			for (int i = 0; i < targetList.size(); i++) {
				if (((DownloadItem) targetList.get(i)).getTitle().equals(title)) {
					if (playIndex > i) {
						playIndex--;
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns the name of the RadioSource with this id from categoryList, or the hot_article
	 * string when there is no list or no match.
	 */
	private String getCategoryTitle(int sourceId) {
		String name = getResources().getString(evratix.android.activity.R.string.hot_article);
		if (categoryList != null) {
			for (RadioSource source : categoryList) {
				if (source.getSourceId() == sourceId) {
					name = source.getSourceName();
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Maps RadioHelper category constants to string resources, with hot_article for any other id.
	 */
	private String getCategoryName(int categoryId) {
		String categoryName;
		switch (categoryId) {
		case RadioHelper.CATEGORY_HOT_ARTICLE:
			categoryName = getResources().getString(evratix.android.activity.R.string.hot_article);
			break;
		case RadioHelper.CATEGORY_MEIYIN_MANSU:
			categoryName = getResources().getString(evratix.android.utility.R.string.meiyinmansu);
			break;
		case RadioHelper.CATEGORY_FAMOUS_SPEECH:
			categoryName = getResources().getString(evratix.android.utility.R.string.radioFamousSpeech);
			break;
		case RadioHelper.CATEGORY_ECONOMIST:
			categoryName = getResources().getString(evratix.android.utility.R.string.radioEconomist);
			break;
		case RadioHelper.CATEGORY_FAMOUS_PEOPLE:
			categoryName = getResources().getString(evratix.android.utility.R.string.radioFamousPeople);
			break;
		case RadioHelper.CATEGORY_BUSINESS_ENGLISH:
			categoryName = getResources().getString(evratix.android.utility.R.string.radioBusinessEnglish);
			break;
		default:
			categoryName = getResources().getString(evratix.android.activity.R.string.hot_article);
			break;
		}
		return categoryName;
	}

	/**
	 * Finds the local file of a finished download with this exact title, or returns null.
	 */
	private String findLocalPath(String title) {
		if (downloadedList != null) {
			for (DownloadItem item : downloadedList) {
				if (item.getTitle().equals(title)) {
					return item.getLocalPath();
				}
			}
		}
		return null;
	}

	// list types: 0 hot articles, 1 all downloads, 2/4/21-24 downloads by source, 5 play history
	private String loadCurrentItem() {
		String url = null;
		// Remembers the previous item's download url before the switch overwrites it. playUrl
		// compares the two to skip reloading the same item while a player still holds it.
		lastDownloadUrl = currentDownloadUrl;
		switch (playListType) {
		case 0:
			if (articles != null) {
				currentText = articles.get(playIndex).getOriginalText();
				currentTitle = articles.get(playIndex).getArticleTitle();
				// A hot article plays from its downloaded file when that file still exists, and
				// only otherwise streams its play url.
				url = findLocalPath(currentTitle);
				if (url == null || !new File(url).exists()) {
					url = articles.get(playIndex).getPlayUrl();
					textPath = "";
				} else {
					setTextPath(url);
				}
				currentSource = getCategoryName(articles.get(playIndex).getSourceID());
				currentDownloadUrl = articles.get(playIndex).getDownloadUrl();
				addHistory(currentSource, currentTitle, null, articles.get(playIndex).getPlayUrl(), currentDownloadUrl, currentText, 0);
			}
			break;
		case 1:
			if (downloadedList != null) {
				url = downloadedList.get(playIndex).getLocalPath();
				currentText = downloadedList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = downloadedList.get(playIndex).getTitle();
				currentSource = downloadedList.get(playIndex).getSourceName();
				sourceFlag = RadioHelper.getCategoryId(this, currentSource);
				currentDownloadUrl = downloadedList.get(playIndex).getOriginalUrl();
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		case 2:
			if (meiyinList != null) {
				url = meiyinList.get(playIndex).getLocalPath();
				currentText = meiyinList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = meiyinList.get(playIndex).getTitle();
				currentDownloadUrl = meiyinList.get(playIndex).getOriginalUrl();
				// Types 2, 4 and 21 to 24 record currentSource as setPlayback left it, without
				// looking up the item's source.
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		case 4:
			if (criList != null && playIndex < criList.size()) {
				url = criList.get(playIndex).getLocalPath();
				currentText = criList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = criList.get(playIndex).getTitle();
				currentDownloadUrl = criList.get(playIndex).getOriginalUrl();
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		case 5:
			// This case never sets currentDownloadUrl, so it would always equal lastDownloadUrl.
			// Blanking lastDownloadUrl keeps playUrl from treating every history item as a repeat.
			if (currentDownloadUrl != null && currentDownloadUrl.equalsIgnoreCase(lastDownloadUrl)) {
				lastDownloadUrl = "";
			}
			if (historyList != null) {
				currentText = historyList.get(playIndex).getArticleText();
				setTextPath(null);
				currentTitle = historyList.get(playIndex).getTitle();
				url = historyList.get(playIndex).getLocalPath();
				// The lookup order is the history row's local path, then a finished download with
				// the same title, then the play url, then the original url.
				if (url == null || !new File(url).exists()) {
					url = findLocalPath(currentTitle);
					if (url == null || !new File(url).exists()) {
						url = historyList.get(playIndex).getPlayUrl();
						if (url == null || url.equals("")) {
							url = historyList.get(playIndex).getOriginalUrl();
						}
					}
				}
				currentSource = historyList.get(playIndex).getSourceName();
				sourceFlag = RadioHelper.getCategoryId(this, historyList.get(playIndex).getSourceName());
			}
			break;
		case 21:
			if (famousSpeechList != null) {
				url = famousSpeechList.get(playIndex).getLocalPath();
				currentText = famousSpeechList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = famousSpeechList.get(playIndex).getTitle();
				currentDownloadUrl = famousSpeechList.get(playIndex).getOriginalUrl();
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		case 22:
			if (economistList != null) {
				url = economistList.get(playIndex).getLocalPath();
				currentText = economistList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = economistList.get(playIndex).getTitle();
				currentDownloadUrl = economistList.get(playIndex).getOriginalUrl();
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		case 23:
			if (famousPeopleList != null) {
				url = famousPeopleList.get(playIndex).getLocalPath();
				currentText = famousPeopleList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = famousPeopleList.get(playIndex).getTitle();
				currentDownloadUrl = famousPeopleList.get(playIndex).getOriginalUrl();
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		case 24:
			if (businessEnglishList != null) {
				url = businessEnglishList.get(playIndex).getLocalPath();
				currentText = businessEnglishList.get(playIndex).getArticleText();
				setTextPath(url);
				currentTitle = businessEnglishList.get(playIndex).getTitle();
				currentDownloadUrl = businessEnglishList.get(playIndex).getOriginalUrl();
				addHistory(currentSource, currentTitle, url, null, currentDownloadUrl, currentText, 0);
			}
			break;
		}
		notifyListUpdated();
		return url;
	}

	/**
	 * An existing entry with this title is deleted first, so the new row gets the highest _id and
	 * sorts to the top of the newest-first list. Callers in this class always pass playLen 0.
	 */
	public void addHistory(String sourceName, String title, String localPath, String playUrl, String originalUrl, String articleText, int playLen) {
		if (title == null) {
			return;
		}
		for (PlayHistoryItem item : historyList) {
			if (title.equals(item.getTitle())) {
				database.execute(null, 2, "play_history", null, "title=?", new String[] { title }, null);
				break;
			}
		}
		ContentValues values = new ContentValues();
		values.put("source_name", sourceName);
		values.put("title", title);
		values.put("localpath", localPath);
		values.put("playurl", playUrl);
		values.put("originalurl", originalUrl);
		values.put("articletext", articleText);
		values.put("playlen", playLen);
		database.execute(null, 0, "play_history", values, null, null, null);
		database.execute(historyList, 4, "play_history", null, null, null, "_id desc");
		notifyListUpdated();
	}

	/**
	 * Returns -1 for an unknown type or a null list, which makes playNext and playPrevious do
	 * nothing.
	 */
	private int getListSize() {
		switch (playListType) {
		case 0:
			if (articles != null) {
				return articles.size();
			}
			break;
		case 1:
			if (downloadedList != null) {
				return downloadedList.size();
			}
			break;
		case 2:
			if (meiyinList != null) {
				return meiyinList.size();
			}
			break;
		case 4:
			if (criList != null) {
				return criList.size();
			}
			break;
		case 21:
			if (famousSpeechList != null) {
				return famousSpeechList.size();
			}
			break;
		case 22:
			if (economistList != null) {
				return economistList.size();
			}
			break;
		case 23:
			if (famousPeopleList != null) {
				return famousPeopleList.size();
			}
			break;
		case 24:
			if (businessEnglishList != null) {
				return businessEnglishList.size();
			}
			break;
		case 5:
			if (historyList != null) {
				return historyList.size();
			}
			break;
		}
		return -1;
	}

	/**
	 * Reports the last polled position as an event value after DateUtil.toSeconds converts it.
	 */
	private void savePlaybackPosition() {
		UmengEvents.logEventValue(this, UmengEvents.radioListenApplyTime, null, DateUtil.toSeconds(position));
	}

	private void removeDownloading(String title) {
		for (DownloadItem item : downloadingList) {
			if (item.getTitle().equals(title)) {
				downloadingList.remove(item);
				break;
			}
		}
	}

	/**
	 * Example: ".../bingFM/files/a_b.mp3" becomes ".../bingFM/files/a_b.txt", the name
	 * startTextDownload saves the article text under.
	 */
	private void setTextPath(String audioPath) {
		if (audioPath == null || TextUtils.isEmpty(audioPath)) {
			textPath = "";
		} else {
			textPath = audioPath.replace(".mp3", ".txt");
		}
	}

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// With looping on, the player repeats the current item itself, so the playlist does
			// not advance.
			if (!looping) {
				playNext();
			}
		}
	};

	/**
	 * Marks a pause made by the call listener, so that when the call ends only that pause is
	 * undone and a pause by the user stays.
	 */
	private boolean pausedByCall = false;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Back to idle resumes through togglePause, which starts the player again from PAUSED.
			case TelephonyManager.CALL_STATE_IDLE:
				if (pausedByCall) {
					pausedByCall = false;
					togglePause();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (playerState == STATE_PLAYING) {
					pausedByCall = true;
					togglePause();
				}
				break;
			// Off-hook after ringing is already handled. Reaching it directly, as on an outgoing
			// call, pauses playback if it is playing.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!pausedByCall) {
					if (playerState == STATE_PLAYING) {
						pausedByCall = true;
						togglePause();
					}
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Local binder, so clients call these methods directly. The list getters return the service's
	 * own list objects, which later reloads fill in place.
	 */
	public class PlayerBinder extends Binder {
		/**
		 * Only stores the selection; the client calls playCurrent afterwards. The articles are
		 * used only by type 0, and sourceName becomes currentSource for the types that keep it.
		 */
		public void setPlayback(int listType, ArrayList<Article> list, int index, String sourceName) {
			playListType = listType;
			articles = list;
			playIndex = index;
			currentSource = sourceName;
		}

		public void setCategories(ArrayList<RadioSource> list) {
			categoryList = list;
		}

		public ArrayList<RadioSource> getCategories() {
			return categoryList;
		}

		public int getPlaybackType() {
			return playListType;
		}

		public void setHandler(Handler handler) {
			uiHandler = handler;
		}

		public Handler getHandler() {
			return uiHandler;
		}

		public void playCurrent() {
			Radioservice.this.playCurrent();
		}

		public void playNext() {
			Radioservice.this.playNext();
		}

		public void playPrevious() {
			Radioservice.this.playPrevious();
		}

		/**
		 * Also resets position to 0, unlike the internal stopPlayback.
		 */
		public void stopPlayer() {
			stopPlayback();
			position = 0;
		}

		public void togglePause() {
			Radioservice.this.togglePause();
		}

		/**
		 * Sets position at once, so getPosition shows the new value before the next 500 ms poll.
		 */
		public void seekTo(int pos) {
			seekToPosition(pos);
			position = pos;
		}

		/**
		 * Also updates a live player, so the change applies to the item now playing.
		 */
		public void setLooping(boolean enabled) {
			looping = enabled;
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(enabled);
			}
		}

		public int getDuration() {
			return duration;
		}

		public int getPosition() {
			return position;
		}

		public int getState() {
			return playerState;
		}

		/**
		 * Overwrites the state without touching the player, and the state gates playNext,
		 * playPrevious, togglePause and playUrl.
		 */
		public void setState(int state) {
			playerState = state;
		}

		public String getCurrentText() {
			return currentText;
		}

		public String getTextPath() {
			return textPath;
		}

		public String getCurrentUrl() {
			return currentDownloadUrl;
		}

		public String getCurrentTitle() {
			return currentTitle;
		}

		public String getCurrentSource() {
			return currentSource;
		}

		public void setSourceFlag(int flag) {
			sourceFlag = flag;
		}

		public int getSourceFlag() {
			return sourceFlag;
		}

		public ArrayList<DownloadItem> getUnfinishedList() {
			return unfinishedList;
		}

		public int getUnfinishedCount() {
			return unfinishedList.size();
		}

		public ArrayList<DownloadItem> getDownloadedList() {
			return downloadedList;
		}

		public int getDownloadedCount() {
			return downloadedList.size();
		}

		public ArrayList<DownloadItem> getCriList() {
			return criList;
		}

		public int getCriCount() {
			return criList.size();
		}

		public ArrayList<DownloadItem> getMeiyinList() {
			return meiyinList;
		}

		public ArrayList<DownloadItem> getFamousSpeechList() {
			return famousSpeechList;
		}

		public ArrayList<DownloadItem> getEconomistList() {
			return economistList;
		}

		public ArrayList<DownloadItem> getFamousPeopleList() {
			return famousPeopleList;
		}

		public ArrayList<DownloadItem> getBusinessEnglishList() {
			return businessEnglishList;
		}

		public int getMeiyinCount() {
			return meiyinList.size();
		}

		public int getFamousSpeechCount() {
			return famousSpeechList.size();
		}

		public int getEconomistCount() {
			return economistList.size();
		}

		public int getFamousPeopleCount() {
			return famousPeopleList.size();
		}

		public int getBusinessEnglishCount() {
			return businessEnglishList.size();
		}

		public ArrayList<PlayHistoryItem> getHistoryList() {
			return historyList;
		}

		public int getHistoryCount() {
			return historyList.size();
		}

		public String getDownloadingTitle() {
			return downloadingTitle;
		}

		public int getDownloadLength() {
			return downloadLength;
		}

		/**
		 * Expects the map keys listed at saveAndQueueDownload.
		 */
		public void addDownload(Map<String, String> map) {
			queueDownload(map);
		}

		public boolean isUnfinished(String title) {
			if (unfinishedList != null) {
				for (DownloadItem item : unfinishedList) {
					if (item.getTitle().equals(title)) {
						return true;
					}
				}
				return false;
			}
			return false;
		}

		/**
		 * First prunes titles that already appear among finished downloads from downloadingList,
		 * which copy-on-write allows inside the loop. Only then does it check the given title.
		 */
		public boolean isDownloading(String title) {
			if (downloadedList != null && downloadingList != null) {
				for (DownloadItem item : downloadedList) {
					for (DownloadItem downloadingItem : downloadingList) {
						if (item.getTitle().equals(downloadingItem.getTitle())) {
							downloadingList.remove(downloadingItem);
						}
					}
				}
				for (DownloadItem item : downloadingList) {
					if (item.getTitle().equals(title)) {
						return true;
					}
				}
			}
			return false;
		}

		public boolean isDownloaded(String title) {
			if (downloadedList != null) {
				for (DownloadItem item : downloadedList) {
					if (item.getTitle().equals(title)) {
						return true;
					}
				}
				return false;
			}
			return false;
		}

		public void deleteItem(DownloadItem item, boolean removeHistory) {
			deleteItemOptionally(item, removeHistory);
		}

		/**
		 * A null item is ignored.
		 */
		public void removeDownload(DownloadItem item) {
			if (item != null) {
				deleteDownload(item);
			}
		}

		public void clearHistory() {
			Radioservice.this.clearHistory();
		}

		public void removeHistory(PlayHistoryItem item) {
			removeHistoryItem(item);
		}
	}
}
