/*
 * Runs one sync as a chain of asynchronous Live calls, where each completion listener starts the
 * next step. startSync signs in and connected resolves the two folders through findOrCreateFolder.
 * download lists the cloud files, downloadNext and merge handle them one at a time, and upload
 * with uploadNext sends the notebooks back. Failed requests in the sign-in, folder, download and
 * upload steps call finish, and so does the end of the upload chain. finish is the only place that
 * clears mSyncInProgress, which startSync checks to refuse a second run.
 */
package valnevia.android.wordlist.sync;

import android.content.Context;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.microsoft.live.LiveUploadOperationListener;
import com.microsoft.live.OverwriteOption;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.onedrive.LiveConfig;
import evratix.android.utility.AppConfig;
import evratix.android.wordlist.parser.NotebookParser;
import evratix.android.wordlist.parser.NotebookParserSync;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;
import valnevia.android.wordlist.sync.util.LiveInstance;
import evratix.android.wordlist.WordListProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs the older word list (valnevia WordListProxy) with the user's OneDrive through the Live
 * clients that LiveInstance holds: signs in, finds or creates Documents/BingDictionary, downloads
 * every notebook file there and merges it into the local notebook of the same GUID (per head word
 * the later change wins), then uploads every notebook of the user notebook list. The callbacks run on the main thread;
 * syncCompletedCallback reports the result once per sync.
 */
public class SyncProxy {

	public interface LoadUserProfileCompletedCallback {
		public void LoadUserProfileCompleted(String userName);
	}

	public interface SynCompletedCallback {
		public void SyncCompleted(boolean isSuccess);
	}

	/**
	 * Created lazily by getInstance without synchronization; the one instance keeps the callbacks
	 * and the in-progress flag from one sync to the next.
	 */
	private static SyncProxy mInstance = null;

	private static final String DOCUMENTS_FOLDER = "Documents";
	private static final String CLOUD_FOLDER = "BingDictionary";

	/**
	 * Read only when the "me" request returns, so it is set before startSync; a value set later
	 * than that reply is not used for this sync.
	 */
	public LoadUserProfileCompletedCallback loadUserProfileCompletedCallback = null;
	public SynCompletedCallback syncCompletedCallback = null;

	/**
	 * Set at the start of startSync and cleared only in finish, so it stays true while any step
	 * waits on its callback.
	 */
	private boolean mSyncInProgress = false;

	public static SyncProxy getInstance() {
		if (mInstance == null) {
			mInstance = new SyncProxy();
		}
		return mInstance;
	}

	public boolean getIsSyncInProgress() {
		return mSyncInProgress;
	}

	public void startSync() {
		// A call during a running sync returns silently and produces no SyncCompleted of its own.
		if (mSyncInProgress) {
			return;
		}
		mSyncInProgress = true;
		final Context context = BingDictionaryApplication.getAppContext();
		if (LiveInstance.getAuthClient() == null) {
			// The auth client is made once and kept in LiveInstance, so later syncs reuse it and
			// its stored session.
			LiveInstance.setAuthClient(new LiveAuthClient(context, LiveConfig.CLIENT_ID));
		}
		final LiveAuthClient authClient = LiveInstance.getAuthClient();
		// initialize first tries to restore a session without the user; only when that does not
		// come back CONNECTED does the code fall back to an interactive login on the current
		// activity.
		authClient.initialize(Arrays.asList(LiveConfig.SCOPES), new LiveAuthListener() {
			@Override
			public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
				if (status == LiveStatus.CONNECTED) {
					connected(session);
					return;
				}
				authClient.login(BingDictionaryApplication.currentActivity, Arrays.asList(LiveConfig.SCOPES),
						new LiveAuthListener() {
							@Override
							public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
								if (status == LiveStatus.CONNECTED) {
									connected(session);
								} else {
									finish(false);
								}
							}

							@Override
							public void onAuthError(LiveAuthException exception, Object userState) {
								finish(false);
							}
						});
			}

			@Override
			public void onAuthError(LiveAuthException exception, Object userState) {
				finish(false);
			}
		});
	}

	private void connected(LiveConnectSession session) {
		LiveInstance.setConnectClient(new LiveConnectClient(session));
		new LiveInstance().setSession(session);
		final LiveConnectClient client = LiveInstance.getConnectClient();
		// The profile request runs alongside the folder lookup and its error is ignored, so it
		// never fails the sync; optString gives the callback an empty string when the result has
		// no name.
		client.getAsync("me", new LiveOperationListener() {
			@Override
			public void onComplete(LiveOperation operation) {
				if (loadUserProfileCompletedCallback != null) {
					loadUserProfileCompletedCallback.LoadUserProfileCompleted(operation.getResult().optString("name"));
				}
			}

			@Override
			public void onError(LiveOperationException exception, LiveOperation operation) {
			}
		});
		// Documents under the OneDrive root must be resolved first, because the BingDictionary
		// lookup needs its id as the parent.
		findOrCreateFolder(client, "me/skydrive", DOCUMENTS_FOLDER, new FolderCallback() {
			@Override
			public void onFolder(String documentsId) {
				findOrCreateFolder(client, documentsId, CLOUD_FOLDER, new FolderCallback() {
					@Override
					public void onFolder(String folderId) {
						download(client, folderId);
					}
				});
			}
		});
	}

	private interface FolderCallback {
		void onFolder(String folderId);
	}

	/** Finds the folder of that name in parentId, creating it when it is not there. */
	private void findOrCreateFolder(final LiveConnectClient client, final String parentId, final String name,
			final FolderCallback callback) {
		client.getAsync(parentId + "/files", new LiveOperationListener() {
			@Override
			public void onComplete(LiveOperation operation) {
				JSONArray data = operation.getResult().optJSONArray("data");
				// A listing without data counts as empty, which leads to creating the folder.
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject item = data.optJSONObject(i);
					// The first folder whose name matches exactly wins; a file with the same name
					// is passed over.
					if (item != null && "folder".equals(item.optString("type")) && name.equals(item.optString("name"))) {
						callback.onFolder(item.optString("id"));
						return;
					}
				}
				// The create request's body holds only the name and is posted to the parent; the
				// new folder's id comes back in the result.
				Map<String, String> body = new LinkedHashMap<String, String>();
				body.put("name", name);
				client.postAsync(parentId, new JSONObject(body), new LiveOperationListener() {
					@Override
					public void onComplete(LiveOperation operation) {
						callback.onFolder(operation.getResult().optString("id"));
					}

					@Override
					public void onError(LiveOperationException exception, LiveOperation operation) {
						finish(false);
					}
				});
			}

			@Override
			public void onError(LiveOperationException exception, LiveOperation operation) {
				finish(false);
			}
		});
	}

	/** Downloads the folder's notebook files one after another, merging each, then uploads. */
	private void download(final LiveConnectClient client, final String folderId) {
		client.getAsync(folderId + "/files", new LiveOperationListener() {
			@Override
			public void onComplete(LiveOperation operation) {
				List<JSONObject> files = new ArrayList<JSONObject>();
				JSONArray data = operation.getResult().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject item = data.optJSONObject(i);
					// Only entries of type "file" are queued, so subfolders are ignored.
					if (item != null && "file".equals(item.optString("type"))) {
						files.add(item);
					}
				}
				downloadNext(client, folderId, files);
			}

			@Override
			public void onError(LiveOperationException exception, LiveOperation operation) {
				finish(false);
			}
		});
	}

	private void downloadNext(final LiveConnectClient client, final String folderId, final List<JSONObject> files) {
		if (files.isEmpty()) {
			upload(client, folderId);
			return;
		}
		// Taking from the front shrinks the shared list, so each completion handles the next file
		// and the empty list starts upload; three listed files give three downloads in listing
		// order, then the upload.
		JSONObject file = files.remove(0);
		// The download goes into the temp directory under the cloud file's name, replacing any
		// file of that name left there.
		final File local = new File(tempDir(), file.optString("name"));
		client.downloadAsync(file.optString("id") + "/content", local, new LiveDownloadOperationListener() {
			@Override
			public void onDownloadCompleted(LiveDownloadOperation operation) {
				// merge returns quietly on a file it cannot read, so one bad file does not stop
				// the chain.
				merge(local);
				downloadNext(client, folderId, files);
			}

			@Override
			public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation) {
				finish(false);
			}

			@Override
			public void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation) {
			}
		});
	}

	/**
	 * Merges a downloaded notebook into the local one of the same GUID; per head word the later change wins.
	 * A cloud deletion newer than the local notebook, or of a notebook this device never had, is stored
	 * but kept off the user notebook list, so it is neither shown nor uploaded again.
	 */
	private void merge(File file) {
		// A parse failure or a notebook without a GUID is skipped with no effect on the sync
		// result.
		NotebookUnit remote;
		try {
			InputStream in = new FileInputStream(file);
			remote = NotebookParserSync.getNotebook(in);
			in.close();
		} catch (Exception e) {
			return;
		}
		if (remote == null || remote.getGUID() == null || remote.getGUID().isEmpty()) {
			return;
		}
		WordListProxy proxy = WordListProxy.getInstance(BingDictionaryApplication.getAppContext());
		NotebookUnit local = proxy.getNotebookUnitByGUID(remote.getGUID());
		if (local == null) {
			proxy.AddNotebook(remote);
			if (remote.isDeletedFlag()) {
				proxy.getUserNotebookCollection().remove(remote);
			}
			return;
		}
		// A remote deletion that is not newer than the local notebook falls through to the word
		// merge below.
		if (remote.isDeletedFlag() && remote.getLastModifiedTime() > local.getLastModifiedTime()) {
			proxy.UpdateNotebook(remote);
			proxy.getUserNotebookCollection().remove(remote);
			return;
		}
		// Example: local {a:5, b:3} and remote {b:7, c:no time} give a:5, b:7 (remote is newer)
		// and c (not held locally). The order stays a, b, c because LinkedHashMap keeps a key's
		// place when its value is replaced.
		Map<String, WordUnit> words = new LinkedHashMap<String, WordUnit>();
		for (WordUnit w : local.getWords()) {
			words.put(w.getHeadWord(), w);
		}
		for (WordUnit w : remote.getWords()) {
			WordUnit mine = words.get(w.getHeadWord());
			// The test is strictly greater, so on equal times the local word is kept.
			if (mine == null || time(w) > time(mine)) {
				words.put(w.getHeadWord(), w);
			}
		}
		// The merged list replaces the local words and is saved through the proxy; words that
		// exist only locally are kept.
		local.setWords(new ArrayList<WordUnit>(words.values()));
		proxy.UpdateNotebook(local);
	}

	/**
	 * A missing time counts as 0, so any word with a positive time beats one that has none.
	 */
	private static long time(WordUnit word) {
		return word.getLastModefiedTime() == null ? 0L : word.getLastModefiedTime();
	}

	/** Writes every local notebook to a file named by its GUID and uploads it over the cloud copy. */
	private void upload(final LiveConnectClient client, String folderId) {
		WordListProxy proxy = WordListProxy.getInstance(BingDictionaryApplication.getAppContext());
		final List<File> files = new ArrayList<File>();
		for (NotebookUnit notebook : proxy.getUserNotebookCollection()) {
			// A notebook whose XML comes back null is skipped and not uploaded.
			String xml = NotebookParser.getXMLfromNotebook(notebook);
			if (xml == null) {
				continue;
			}
			// The file is named by the GUID, so each upload replaces the cloud file of that name,
			// whatever name it was downloaded under.
			File file = new File(tempDir(), notebook.getGUID());
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(xml.getBytes("UTF-8"));
				out.close();
				files.add(file);
			} catch (Exception e) {
				// A failed write ends the sync before any notebook is uploaded, including those
				// already written.
				finish(false);
				return;
			}
		}
		uploadNext(client, folderId, files);
	}

	private void uploadNext(final LiveConnectClient client, final String folderId, final List<File> files) {
		if (files.isEmpty()) {
			finish(true);
			return;
		}
		File file = files.remove(0);
		// The next upload starts only from this completion, so uploads run one at a time and the
		// last one leads to finish(true).
		client.uploadAsync(folderId, file.getName(), file, OverwriteOption.Overwrite, new LiveUploadOperationListener() {
			@Override
			public void onUploadCompleted(LiveOperation operation) {
				uploadNext(client, folderId, files);
			}

			@Override
			public void onUploadFailed(LiveOperationException exception, LiveOperation operation) {
				finish(false);
			}

			@Override
			public void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation) {
			}
		}, null);
	}

	private static File tempDir() {
		File dir = new File(AppConfig.Paths.tempWordListDir);
		// The result of mkdirs is not checked; each call recreates the directory if it has been
		// removed.
		dir.mkdirs();
		return dir;
	}

	private void finish(boolean success) {
		// The flag is cleared before the callback runs, so the callback itself may start a new
		// sync.
		mSyncInProgress = false;
		if (syncCompletedCallback != null) {
			syncCompletedCallback.SyncCompleted(success);
		}
	}
}
