/*
 * Wraps the Live Connect SDK for word-list syncing. It signs the user in, reads the profile name,
 * finds or creates a cloud folder, downloads every file of a folder into a local temp directory,
 * uploads one file and deletes cloud files by name. Each call is asynchronous and reports through
 * its own one-method callback interface, and a result carrying an "error" object is shown as a
 * toast and reported as failure. signIn has to succeed first, because setSession stores the
 * LiveConnectClient on the activity and every later call reads it back from there. downloadFiles
 * fills dicFile with name-to-id pairs, and clearExpiredFiles relies on them.
 */
package evratix.android.wordlist.sync;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import evratix.android.utility.AppConfig;
import evratix.android.utility.NotificationUtility;
import evratix.android.wordlist.activity.WordlistHomepageActivity;
import evratix.android.onedrive.LiveConfig;
import evratix.android.onedrive.DriveItem;
import evratix.android.onedrive.UserInfo;
import evratix.wordlist.R;

import valnevia.android.query.utility.StorageUtility;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *   The basic API of onecloud SDK!
 */
public class SyncAPI { 
	/**
	 *   The  callback when signin completed!
	 */
	public interface SignInCompletedCallback
	{
		/**
		 * Receives true only when a session reaches CONNECTED, either restored silently by
		 * initialize or after the interactive login.
		 */
		public void signInCompleted(boolean success);
	}
	/**
	 *   The  callback when load profile completed!
	 */
	public interface LoadProfileCompletedCallback
	{
		/**
		 * Receives the user's display name, or an empty string after a request error or an "error"
		 * result.
		 */
		public void loadProfileCompleted(String name);
	}
	/**
	 *   The  callback when check if folder existed completed!
	 */
	public interface CheckFolderCompletedCallback
	{
		/**
		 * On success the id is the matching child folder's id, or an empty string with success
		 * still true when no folder of that name exists.
		 */
		public void checkFolderCompleted(String folderId, boolean success);
	}		
	/**
	 *   The  callback when create folder completed!
	 */
	public interface CreateFolderCompletedCallback
	{
		public void createFolderCompleted(String folderId, boolean success);
	}
	/**
	 *   The  callback when download files completed!
	 */
	public interface DownloadFilesCompletedCallback
	{
		public void downloadfilesCompleted(boolean success);
	}	
	/**
	 *   The  callback when upload files completed!
	 */
	public interface UploadFilesCompletedCallback
	{
		public void uploadfilesCompleted(boolean success);
	}	
	/**
	 *   The  callback when cloud picture downloaded!
	 */
	public interface ImageHeadCompletedCallback
	{
		public void imageHeadCmpleted(Bitmap bitmap);
	}
	
	private LiveAuthClient mAuthClient;
	/**
	 * Holds the session and connect client shared by all calls, so every method except signIn and
	 * signOff depends on it being set.
	 */
	private WordlistHomepageActivity mActivity;
	final Object object = new Object();
	/**
	 * The function of signing in the cloud service!
	 * @param signInCompletedCallback 
	 */
	public void signIn(final SignInCompletedCallback signInCompletedCallback) {
		// initialize first tries to restore a session without any UI. Only when that finishes
		// without CONNECTED does the nested login open the interactive sign-in on mActivity. An
		// error during initialize reports failure straight away, without trying login.
		mAuthClient.initialize(Arrays.asList(LiveConfig.SCOPES),
				new LiveAuthListener() {
					@Override
					public void onAuthError(LiveAuthException exception,
							Object userState) {
						signInCompletedCallback.signInCompleted(false);
					}

					@Override
					public void onAuthComplete(LiveStatus status,
							LiveConnectSession session, Object userState) {
						if (status == LiveStatus.CONNECTED) {
							// The session is stored before the callback runs, so a caller that
							// reacts by calling loadProfile or downloadFiles already finds a
							// connect client on the activity.
							setSession(session);
							signInCompletedCallback.signInCompleted(true);
						} else {
							NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.SyncNotLoginInfo));
							mAuthClient.login(mActivity,
									Arrays.asList(LiveConfig.SCOPES),
									new LiveAuthListener() {
										@Override
										public void onAuthComplete(
												LiveStatus status,
												LiveConnectSession session,
												Object userState) {
											if (status == LiveStatus.CONNECTED) {
												setSession(session);
												signInCompletedCallback.signInCompleted(true);
											} else {
												NotificationUtility.showShortToastNotification("Login did not connect. Status is "
												+ status + ".");
												
												signInCompletedCallback.signInCompleted(false);
											}
										}

										@Override
										public void onAuthError(
												LiveAuthException exception,
												Object userState) {
											NotificationUtility.showShortToastNotification(exception
													.getMessage());
											
											signInCompletedCallback.signInCompleted(false);
										}
									});
						}						
					}
				});
	}

	
	/**
	 * The function of loading cloud user profile!
	 * @param loadProfileCompletedCallback 
	 */
	public void loadProfile(final LoadProfileCompletedCallback loadProfileCompletedCallback) {
		// Starts two independent requests, the profile and the picture, whose listeners can
		// complete in either order. Only the profile request reports to the callback.
		LiveConnectClient connectClient = mActivity.getConnectClient();

		connectClient.getAsync("me", new LiveOperationListener() {
			@Override
			public void onError(LiveOperationException exception,
					LiveOperation operation) {
				NotificationUtility.showShortToastNotification(exception.getMessage());
				
				loadProfileCompletedCallback.loadProfileCompleted("");
			}

			@Override
			public void onComplete(LiveOperation operation) {
				final JSONObject result = operation.getResult();
				// The service can report a failure inside a completed operation as an "error"
				// object with code and message, so completion alone does not mean success. Every
				// listener in this class repeats this check.
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String code = error.optString("code");
					String message = error.optString("message");
					
					NotificationUtility.showShortToastNotification(code+": "+message);
					
					loadProfileCompletedCallback.loadProfileCompleted("");
				} else {
					UserInfo user = new UserInfo(result);

					loadProfileCompletedCallback.loadProfileCompleted(user.getName());
				}
			}
		});
		// 取得用户头像 
		connectClient.getAsync("me/picture",
				new LiveOperationListener() {
					// Picture errors are ignored, so a failed picture request leaves the profile
					// result unaffected.
					public void onError(LiveOperationException exception,
							LiveOperation operation) {
						
					}

					@Override
					public void onComplete(LiveOperation operation) {
						JSONObject result = operation.getResult();
						// The "location" field of the picture response is taken as the image link
						// and handed to saveUserImage.
						String link = result.optString("location");

						saveUserImage(link);
					}
				});
	}

	public void saveUserImage(String link) {
		final String path = StorageUtility.getExternalStorageDir()+ "/userhead.jpg";
		Thread thread = new Thread();
		thread.start();
	}
	
	/**
	 * The function of checking if folder existed in cloud!
	 * @param parentFolderId 
	 * @param folderName
	 * @param checkFolderCompletedCallback
	 */
	public void checkIsFolderExisted(String parentFolderId, final String folderName, final CheckFolderCompletedCallback checkFolderCompletedCallback) {
		LiveConnectClient mClient = mActivity.getConnectClient();

		// An empty id stands for the root of the user's drive, and "/files" lists its children.
		// For example, "" becomes "me/skydrive/files", while "folder.x" becomes "folder.x/files".
		parentFolderId = parentFolderId.equals("") ? "me/skydrive" : parentFolderId ;
		parentFolderId += "/files";
		mClient.getAsync(parentFolderId, new LiveOperationListener() {

			@Override
			public void onError(LiveOperationException exception,
					LiveOperation operation) {
				NotificationUtility.showShortToastNotification(exception.getMessage());
				
				checkFolderCompletedCallback.checkFolderCompleted("",false);
			}

			@Override
			public void onComplete(LiveOperation operation) {
				JSONObject result = operation.getResult();
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String message = error.optString("message");
					String code = error.optString("code");
					NotificationUtility.showShortToastNotification(code+": "+message);
					
					checkFolderCompletedCallback.checkFolderCompleted("",false);
				} else {
					ArrayList<DriveItem> skyDriveObjs = new ArrayList<DriveItem>();
					skyDriveObjs.clear();
					
					// 得到文件列表
					JSONArray data = result.optJSONArray("data");
					String folderid = "";
					// 对于每个文件，分别处理
					for (int i = 0; i < data.length(); i++) {
						try {
							DriveItem skyDriveObj = DriveItem.fromJson(data.optJSONObject(i));
							
							if (skyDriveObj != null && skyDriveObj.getType().equals("folder") && skyDriveObj.getName().equals(folderName) ) {
								//获取folder id
								folderid = skyDriveObj.getId();
								break;
							}
						} catch (Exception e) {
						}
					}

					// Success means only that the listing worked; callers must check for an empty
					// id to tell "not found" apart.
					checkFolderCompletedCallback.checkFolderCompleted(folderid,true);
				}
			}
		});
	}
	
	/**
	 * The function of creating folder in cloud!
	 * @param parentFolderId 
	 * @param folderName
	 * @param createFolderCompletedCallback 
	 */
	public void createFolder(String parentFolderId, final String folderName, final CreateFolderCompletedCallback createFolderCompletedCallback) {
		// build the request URL of the parent folder.
		String uploadLocationUri = parentFolderId.equals("") ? "me/skydrive" : parentFolderId ;

		// The request body is the JSON object {"name": folderName}, posted to the parent itself
		// without "/files", and the response's "id" is the new folder's id.
		Map<String, String> folderMap = new HashMap<String, String>();
		folderMap.put("name", folderName);
		LiveConnectClient mClient = mActivity.getConnectClient();

		mClient.postAsync(uploadLocationUri, new JSONObject(folderMap), new LiveOperationListener()
		{
			@Override
			public void onError(LiveOperationException exception,
					LiveOperation operation) {
				NotificationUtility.showShortToastNotification(exception.getMessage());
				
				createFolderCompletedCallback.createFolderCompleted("",false);
			}

			@Override
			public void onComplete(LiveOperation operation) {
				JSONObject result = operation.getResult();
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String message = error.optString("message");
					String code = error.optString("code");
					
					NotificationUtility.showShortToastNotification(code+":"+message);
					
					createFolderCompletedCallback.createFolderCompleted("",false);
				}
				else
				{
					String folderid = result.optString("id");
					
					createFolderCompletedCallback.createFolderCompleted(folderid,true);
				}
			}
		});
	}
	
	/**
	 * The function of downloading file from cloud!
	 * @param folderId 
	 * @param downloadFilesCompletedCallback 
	 */
	public void downloadFiles(String folderId, final DownloadFilesCompletedCallback downloadFilesCompletedCallback) {
		
		NotificationUtility.showShortToastNotification(mActivity.getResources().getString(R.string.startDownload));
		
		final LiveConnectClient mClient = mActivity.getConnectClient();
		// As in checkIsFolderExisted, an empty id maps to the drive root before "/files" is
		// appended.
		folderId = folderId.equals("") ? "me/skydrive" : folderId ;
		final String getFilesUrl = folderId + "/files";
		
		// A stack means the files are downloaded in reverse listing order, because the last listed
		// file is popped first.
		final Stack<DriveItem> cloud_files = new Stack<DriveItem>();
		// The temp directory and dicFile are cleared before listing, so after this call both hold
		// only this folder's files and neither keeps entries from an earlier run.
		clearTempFiles();
		dicFile.clear();

		mClient.getAsync(getFilesUrl, new LiveOperationListener() {
			@Override
			public void onError(LiveOperationException exception,
					LiveOperation operation) {
				NotificationUtility.showShortToastNotification(exception.getMessage());
				if(downloadFilesCompletedCallback!=null)
				{
					downloadFilesCompletedCallback.downloadfilesCompleted(false);
				}
			}

			@Override
			public void onComplete(LiveOperation operation) {
				JSONObject result = operation.getResult();
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String message = error.optString("message");
					String code = error.optString("code");
					
					NotificationUtility.showShortToastNotification(code+": "+message);
					if(downloadFilesCompletedCallback!=null)
					{
						downloadFilesCompletedCallback.downloadfilesCompleted(false);
					}
					return;
				}
				JSONArray data = result.optJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					try {
						DriveItem skyDriveObj = DriveItem.fromJson(data
								.optJSONObject(i));
						if (skyDriveObj != null)
							if (skyDriveObj.getType().equals("file")) {
								cloud_files.add(skyDriveObj);
								// If two files share a name, the later one's id replaces the
								// earlier in dicFile, although both stay queued for download.
								dicFile.put(skyDriveObj.getName(), skyDriveObj.getId());
							}
					} catch (Exception e) {
					}
				}
				
				// Starts the sequential download chain, and the callback fires only when that
				// chain ends. An empty folder leads to an immediate success.
				downloadFile(mClient, cloud_files, downloadFilesCompletedCallback);
			}
		});

	}

	/**
	 * Downloads one file per call and calls itself from the completion listener, so the next
	 * download starts only after the current one finishes. An empty stack ends the chain with
	 * success. A failed download reports false and stops the chain, leaving the remaining files
	 * undownloaded and the temp directory with a partial set.
	 */
	private void downloadFile(final LiveConnectClient mClient, final Stack<DriveItem> cloud_files, final DownloadFilesCompletedCallback downloadFilesCompletedCallback) 
	{
		
		if(cloud_files.isEmpty()){
			if(downloadFilesCompletedCallback!=null)
			{
				downloadFilesCompletedCallback.downloadfilesCompleted(true);
			}
		}else
		{
			final DriveItem skyDriveObj = cloud_files.pop(); //get the cloud file;
	
			Log.i("download", skyDriveObj.getName() + " start download!");
			
			//该函数也是异步回调，因此如果是处理多个文件，请采用递归调用
			//也就是下载结束后，回调，再继续下载，直到文件堆栈为空
			final String file_id = skyDriveObj.getId();
			// The local copy keeps the cloud file name inside the temp directory, which
			// getTmpDirectory creates if needed. A cloud file with the same name as an earlier one
			// therefore overwrites it locally.
			final File local_file = getTmpStorageFile(skyDriveObj.getName()); // 为下载文件生成容器
			
			try {
				// The "/content" suffix asks for the file's bytes rather than its metadata.
				mClient.downloadAsync(file_id + "/content", local_file, new LiveDownloadOperationListener() {
					@Override
					public void onDownloadCompleted(
							LiveDownloadOperation operation) {
						Log.i("download", "content length: " + operation.getContentLength());
						Log.i("download", local_file.getName() + " download complete!");
						//文件下载完成，回调， 处理下一个文件
						try {
							// An exception thrown while starting the next download is only logged,
							// so in that case the callback may never be called.
							downloadFile(mClient, cloud_files, downloadFilesCompletedCallback);
						} catch (Exception e) {
							Log.i("download",e.getMessage());
						}
					}

					@Override
					public void onDownloadFailed(LiveOperationException exception,
							LiveDownloadOperation operation) {	
						Log.i("download", "download " + local_file.getName() + " fail!");
						if(downloadFilesCompletedCallback!=null)
						{
							downloadFilesCompletedCallback.downloadfilesCompleted(false);
						}
						
					}

					@Override
					public void onDownloadProgress(int totalBytes, int bytesRemaining,
							LiveDownloadOperation operation) {
						Log.i("download","downloading...");
					}
				});
			} catch (Exception e) {
				Log.i("download",e.getMessage());
				if(downloadFilesCompletedCallback!=null)
				{
					downloadFilesCompletedCallback.downloadfilesCompleted(false);
				}
			}
		}
	}

	/**
	 * The function of uploading file to cloud!
	 * @param folderId 
	 * @param file
	 * @param uploadFilesCompletedCallback 
	 */
	public void uploadFile(String folderId, File file, final UploadFilesCompletedCallback uploadFilesCompletedCallback) 	
	{

		// Create a callback that performs work after the upload completes.
		LiveConnectClient mClient = mActivity.getConnectClient();
		// folderId is passed unchanged, without the empty-to-root mapping used elsewhere. The
		// cloud name is the local file's name, and Overwrite replaces any same-named file in that
		// folder.
		mClient.uploadAsync(folderId, file.getName(), file, OverwriteOption.Overwrite, new LiveUploadOperationListener() {
			@Override
			public void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation) {
			}
			
			@Override
			public void onUploadFailed(LiveOperationException exception, LiveOperation operation) {
				NotificationUtility.showShortToastNotification(exception.getMessage());
				
				uploadFilesCompletedCallback.uploadfilesCompleted(false);
			}

			@Override
			public void onUploadCompleted(LiveOperation operation) {
				final JSONObject result = operation.getResult();
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String message = error.optString("message");
					String code = error.optString("code");
					
					NotificationUtility.showShortToastNotification(code+": "+message);
					
					uploadFilesCompletedCallback.uploadfilesCompleted(false);
				}else
				{
					uploadFilesCompletedCallback.uploadfilesCompleted(true);
				}
			}
		}, "");
	}
	
	/**
	 * The constructor with Activity parameter.
	 * @param activity The onecloud Activity.
	 */
	public SyncAPI(Activity activity) {
		// Only the auth client is built here. mActivity and dicFile stay unset, so the methods
		// that read them need the WordlistHomepageActivity constructor.
		mAuthClient = new LiveAuthClient(activity, "YOUR_LIVE_CLIENT_ID");	
	}
	
	/**
	 * Maps cloud file name to cloud file id for the last downloadFiles listing. It is read by
	 * clearExpiredFiles.
	 */
	private HashMap<String,String> dicFile; 

	/**
	 * the constructor with Activity parameter.
	 * @param activity The onecloud Activity.
	 */
	public SyncAPI(WordlistHomepageActivity activity) {
		mAuthClient = new LiveAuthClient(activity, "YOUR_LIVE_CLIENT_ID");
		// The activity gets the same auth client, so sign-in state created here is visible to the
		// activity.
		activity.setAuthClient(mAuthClient);
		
		mActivity = activity;
		
		dicFile = new HashMap<String, String>();
	}
	
    public ImageHeadCompletedCallback onimageHeadCmpleted;
	

	public File getTmpStorageFile() {
		return new File("/data/data/evratix.android.activity/1000.word");
	}
	
	/**
	 * Resolves the name inside the temp directory, which is created on demand. The returned File
	 * is not created here.
	 */
	public File getTmpStorageFile(String filename) {
		File tmpDirectory = getTmpDirectory();
    	
		return new File(tmpDirectory, filename);
	}
	
	public File getDefaultUploadFile() {
		return new File("/data/data/evratix.android.activity/1000upload.word");
	}


	public File getTmpDirectory()
	{
		// The directory is created on first use, so download targets always have an existing
		// parent.
		File directory = new File(AppConfig.Paths.tempWordListDir);
		if ( ! directory.exists() )
		{
			directory.mkdirs();
		}
    	
		return directory;
	}
	/**
	 * The function of loging out cloud.
	 * @param Listener 
	 */
	public void signOff(LiveAuthListener Listener) {
		// The logout outcome goes only to the given listener. The session and client stored on the
		// activity are not touched here.
		mAuthClient.logout(Listener);
	}

	/**
	 * it connects the cloud service!
	 * @param session The connected session.
	 */
	private void setSession(LiveConnectSession session) {
		// The assert runs only when assertions are enabled; otherwise a null session reaches
		// LiveConnectClient unchecked.
		assert (session != null);
		// Both the session and a client built from it are stored on the activity, which is where
		// every other method fetches the client.
		mActivity.setSession(session);
		mActivity.setConnectClient(new LiveConnectClient(session));
	}
	
	public void clearTempFiles()
	{
		File temp_dir = getTmpDirectory();
		
		if (temp_dir.exists())
		{
			// Deletes only direct entries. File.delete fails on a non-empty subdirectory, so such
			// folders remain.
			for(File file : temp_dir.listFiles())
			{
				file.delete();
			}
		}
	}
	
	/* 清空过期文件 */
	public void clearExpiredFiles(List<String> expiredFiles)
	{
		try {
			// Each entry is used as a key into dicFile, whose keys are cloud file names from the
			// last download. Only files seen in that listing can therefore be deleted, and unknown
			// names are skipped.
			if(dicFile!=null && expiredFiles!=null && expiredFiles.size()>0)
			{
				LiveConnectClient mClient = mActivity.getConnectClient();
				for(String guid : expiredFiles)
				{
					String filePath = dicFile.get(guid);
					if(filePath != null && !filePath.isEmpty())
					{
						// Any exception from a delete leaves the loop and is dropped by the outer
						// catch, so later entries are not deleted.
						mClient.delete(filePath);	
					}
				}
			}
		} catch (Exception e) {
		}
    	
	}
}
