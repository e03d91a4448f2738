/*
 * Drives one sync as a chain of steps: sign-in, download, merge, upload. It is fed by messages
 * that SyncProxy posts to cHandler. Each success message starts the next step, and each failure
 * message shows an error toast and calls onSyncFailed. Merge and upload run in AsyncTasks off the
 * handler's thread. startSync must set the listener before any result message arrives, because the
 * handler calls it without a null check.
 */
package evratix.android.wordlist.sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import evratix.android.utility.NotificationUtility;
import evratix.android.wordlist.activity.WordlistHomepageActivity;
import evratix.wordlist.R;

public class SyncController {
	/**
	 * Values posted by SyncProxy as msg.what. Codes 3, 4, 6 and 14 have no case in cHandler and
	 * are ignored.
	 */
	public static final int SYNC_SIGNIN_START   = 1;
	public static final int SYNC_DOWNLOAD_START	= 2;
	public static final int SYNC_MERGE_START	= 3;
	public static final int SYNC_UPLOAD_START	= 4;
	public static final int SYNC_SIGNIN_SUCESS  = 5;
	public static final int SYNC_SUCESSFULLY	= 6;
	public static final int SYNC_SIGNIN_FAILED	= 7;
	public static final int SYNC_DOWNLOAD_FAILED= 8;
	public static final int SYNC_MERGE_FAILED	= 9;
	public static final int SYNC_UPLOAD_FAILED	= 10;
	public static final int SYNC_DOWNLOAD_SUCESS = 11;
	public static final int SYNC_UPLOAD_SUCESS	 = 12;
	public static final int SYNC_MERGE_SUCESS	 = 13; 
	public static final int SYNC_FAILED			 = 14;
	
	SyncProxy mSyncProxy = null;
	WordlistHomepageActivity mActivity = null;
	OnSyncListener mSyncListener = null;

	
	
	
	public SyncController(WordlistHomepageActivity activity)
	{
		mActivity = activity;
		// Field initializers run before the constructor body, so cHandler already exists when it
		// is passed to the proxy.
		mSyncProxy = new SyncProxy(activity, cHandler);
	}
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so the
	 * controller must be created on a looper thread such as the UI thread. All steps below are
	 * dispatched there.
	 */
	private Handler cHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what) 
			{
			case SYNC_SIGNIN_START:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncLoginStart));
				
				break;				
			case SYNC_SIGNIN_SUCESS:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.OneDriveConntectedInfo));
				// A successful sign-in immediately starts the download step, with no user action
				// between the two.
				mSyncProxy.downloadFromCloud();
				break;
			case SYNC_SIGNIN_FAILED:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncError));
				mSyncListener.onSyncFailed();
				break;
				
			case SYNC_DOWNLOAD_START:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.startDownload));
				break;
			case SYNC_DOWNLOAD_SUCESS:
				// A fresh task is built for every message because an AsyncTask instance can be
				// executed only once.
				MergeNoteBookAsync mergeNoteBookAsync = new MergeNoteBookAsync();
				mergeNoteBookAsync.execute();
				break;
			case SYNC_DOWNLOAD_FAILED:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncError));
				mSyncListener.onSyncFailed();
				break;
				
			case SYNC_MERGE_SUCESS:
				UploadNotebookAsync uploadNotebookAsync = new UploadNotebookAsync();
				uploadNotebookAsync.execute();
				break;
				
			case SYNC_MERGE_FAILED:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncError));
				mSyncListener.onSyncFailed();
				break;
				
			case SYNC_UPLOAD_SUCESS:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncSuccessfullyInfo));
				mSyncListener.onSyncSucess();
				break;
				
			case SYNC_UPLOAD_FAILED:
				NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncError));
				mSyncListener.onSyncFailed();
				break;
	
			}
		}
	};

	
	public void startSync(OnSyncListener syncListener)
	{
		// The listener is replaced on each call, so only the most recent caller hears the outcome.
		mSyncListener = syncListener;
		
		mSyncProxy.startSync();
	}
	
	
	public void cancleSync()
	{
		mSyncProxy.cancleSync();
	}
	
	public void pauseSync()
	{
		
	}
	
	public interface OnSyncListener
	{
		void onSyncFailed();

		void onSyncSucess();
		
		void onSyncCancled();
	}
	
	public class MergeNoteBookAsync extends AsyncTask
	{
		/**
		 * Runs on the AsyncTask worker thread and returns nothing. The upload step starts only
		 * when a SYNC_MERGE_SUCESS message reaches cHandler.
		 */
		protected Object doInBackground(Object ... params)
		{
			mSyncProxy.mergeNotebooks();
			return null;
		}
	}
	public class UploadNotebookAsync extends AsyncTask
	{
		protected Object doInBackground(Object ... params)
		{
			// As with merging, success or failure reaches the listener only through a
			// SYNC_UPLOAD_SUCESS or SYNC_UPLOAD_FAILED message.
			mSyncProxy.uploadNotebooks();
			return null;
		}
	}
	
	
}
