/*
 * Connects a NotebookSyncManager to the UI. The manager posts integer codes to messageHandler, and
 * the handler runs on the thread that created the controller, where it shows toasts, informs the
 * SyncListener and starts background tasks. Upload and download codes each start a new AsyncTask,
 * so merging or exporting notebooks runs off that thread. startSync stores the listener that the
 * handler calls, so it has to run before the manager posts a code that reaches the listener.
 */
package evratix.android.widget;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;

public class SyncController {
    /**
     * Codes carried in msg.what from NotebookSyncManager to messageHandler.
     */
    public static final int MSG_LOGIN_START = 1;
    public static final int MSG_DOWNLOAD_START = 2;
    public static final int MSG_SYNC_CHECK = 3;
    public static final int MSG_SYNC_RETRY = 4;
    public static final int MSG_CONNECTED = 5;
    public static final int MSG_PAUSE = 6;

    /**
     * All four error codes lead to the same generic toast and onError, so the listener cannot tell
     * them apart.
     */
    public static final int MSG_ERROR_LOGIN = 7;
    public static final int MSG_ERROR_AUTH = 8;
    public static final int MSG_ERROR_FETCH = 9;
    public static final int MSG_ERROR_FILE = 10;

    public static final int MSG_UPLOAD = 11;
    public static final int MSG_SUCCESS = 12;
    public static final int MSG_DOWNLOAD = 13;
    public static final int MSG_CANCEL = 14;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so listener
     * callbacks run on that thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    ToastUtil.showToast(activity.getResources().getString(R.string.OneDriveConntectedInfo));
                    listener.onConnected();
                    // Reporting the connection starts the notebook upload straight away.
                    syncWorker.uploadNotebook();
                    break;
                case MSG_SUCCESS:
                    ToastUtil.showToast(activity.getResources().getString(R.string.SyncSuccessfullyInfo));
                    listener.onSuccess();
                    break;
                case MSG_LOGIN_START:
                    ToastUtil.showToast(activity.getResources().getString(R.string.SyncLoginStart));
                    break;
                case MSG_DOWNLOAD_START:
                    ToastUtil.showToast(activity.getResources().getString(R.string.startDownload));
                    break;
                case MSG_ERROR_AUTH:
                    ToastUtil.showToast(activity.getResources().getString(R.string.SyncError));
                    listener.onError();
                    break;
                case MSG_ERROR_FETCH:
                    ToastUtil.showToast(activity.getResources().getString(R.string.SyncError));
                    listener.onError();
                    break;
                case MSG_ERROR_LOGIN:
                    ToastUtil.showToast(activity.getResources().getString(R.string.SyncError));
                    listener.onError();
                    break;
                case MSG_ERROR_FILE:
                    ToastUtil.showToast(activity.getResources().getString(R.string.SyncError));
                    listener.onError();
                    break;
                // Cancellation reaches the listener as onError, without a toast.
                case MSG_CANCEL:
                    listener.onError();
                    break;
                // 上传
                case MSG_UPLOAD:
                    // A new task is created for each message because an AsyncTask instance can
                    // execute only once.
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.execute();
                    break;
                // 下载
                case MSG_DOWNLOAD:
                    DownloadTask2 downloadTask2 = new DownloadTask2();
                    downloadTask2.execute();
                    break;
            }
        }
    };
    NotebookSyncManager syncWorker = null;
    WordlistHomepageActivity activity = null;
    SyncListener listener = null;

    public SyncController(WordlistHomepageActivity activity) {
        this.activity = activity;
        // The manager receives this handler and uses it to report every sync step back here.
        this.syncWorker = new NotebookSyncManager(activity, this.messageHandler);
    }

    public void startSync(SyncListener listener) {
        this.listener = listener;
        this.syncWorker.startSync();
    }

    public void stopSync() {
        this.syncWorker.sendErrorMessage();
    }

    public void resetState() {

    }

    /**
     * Runs mergeLocalNotebooks on a worker thread. With no onPostExecute, nothing runs on the UI
     * thread when the task ends.
     */
    public class UploadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            syncWorker.mergeLocalNotebooks();
            return null;
        }
    }

    /**
     * Runs exportNotebooks on a worker thread, the download counterpart of UploadTask.
     */
    public class DownloadTask2 extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            syncWorker.exportNotebooks();
            return null;
        }

    }

    /**
     * Methods are called on the handler's thread.
     */
    public interface SyncListener {
        void onConnected();

        void onSuccess();

        void onError();

        void onCancelled();
    }
}
