/*
 * Runs a cloud sync of word notebooks through a chain of asynchronous SyncAPI callbacks, reporting
 * each stage to an optional Handler as SyncController message codes. startSync signs in, fills
 * PersonalData.userName when it is empty, then finds or creates a "Documents" folder and a child
 * folder named by mCloudFolderName, keeping their ids in fields that later steps read.
 * downloadFromCloud, mergeNotebooks and uploadNotebooks are separate public steps that need
 * mDictFolderId from sign-in. Merging keeps the newer copy of each headword and drops long-deleted
 * words. mSyncInProgress is set when sign-in starts and cleared on failures or when an upload
 * callback returns.
 */
package evratix.android.wordlist.sync;

import android.graphics.Bitmap;
import android.os.Handler;

import evratix.android.personalization.PersonalData;
import evratix.android.wordlist.WordListProxy;
import evratix.android.wordlist.activity.WordlistHomepageActivity;
import evratix.android.wordlist.parser.NotebookParser;
import evratix.android.wordlist.parser.NotebookParserSync;
import evratix.android.utility.TimeUtility;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SyncProxy {

	public interface LoadUserProfileCompletedCallback {
		public void LoadUserProfileCompleted(String userName);
	}

	public interface ImageHeadCompletedListener
	{
		void ImageHeadCompleted(Bitmap name);
		
	}
	
	/**
	 * Shared instance. The forceRefresh overloads replace it, so folder ids and the in-progress
	 * flag held by the old instance are dropped.
	 */
	private static SyncProxy mInstance = null;
	
	
	private WordlistHomepageActivity mActivity;
		
	private SyncAPI mSyncAPI = null;
	/**
	 * Name of the cloud folder, created under Documents, that holds the notebook files.
	 */
	private String mCloudFolderName = "BingDictionary";
	/**
	 * Empty until the sign-in chain finds or creates the notebook folder. Download and upload both
	 * pass it as their target folder.
	 */
	private String mDictFolderId = "";
	/**
	 * Kept because it is the parent id needed when the notebook folder has to be created.
	 */
	private String mDocumentsFolderId = "";
	/**
	 * Null when the one-argument constructor is used, which is why every message send checks it
	 * first.
	 */
	private Handler mHandler;
	private WordListProxy mWordlistProxy = null;
	/**
	 * Thirty days: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms. This exceeds the int maximum of about
	 * 2.147e9, so the L suffixes keep the product in long arithmetic.
	 */
	private long mExpireThresholdMiliSeconds = 30L * 24L * 3600L * 1000L;
	private boolean mSyncInProgress = false;
	
	
	public SyncProxy(WordlistHomepageActivity activity) {
		mSyncAPI = new SyncAPI(activity);
		mWordlistProxy = WordListProxy.getInstance(activity);
	}

	public SyncProxy(WordlistHomepageActivity activity,Handler _mHandler) {
		mSyncAPI = new SyncAPI(activity);
		mHandler = _mHandler;
		mWordlistProxy = WordListProxy.getInstance(activity);
	}
	
	public static SyncProxy getInstance(WordlistHomepageActivity activity) {
		if (mInstance == null) {
			mInstance = new SyncProxy(activity);
		}

		return mInstance;
	}

	public static SyncProxy getInstance(WordlistHomepageActivity activity,
			boolean forceRefresh) {
		// With forceRefresh true, a new instance is built even if one exists, and this overload
		// gives it no Handler.
		if (mInstance == null || forceRefresh) {
			mInstance = new SyncProxy(activity);
		}

		return mInstance;
	}
	
	public static SyncProxy getInstance(WordlistHomepageActivity activity,
			boolean forceRefresh,Handler mHandler) {
		// The only getInstance overload that hands a Handler to the new instance.
		if (mInstance == null || forceRefresh) {
			mInstance = new SyncProxy(activity,mHandler);
		}

		return mInstance;
	}
	
	public void startSync()
	{	
		
		if(mHandler!=null)
			mHandler.obtainMessage(SyncController.SYNC_SIGNIN_START).sendToTarget();
		mSyncInProgress=true;
		mSyncAPI.signIn(new SyncAPI.SignInCompletedCallback()
		{
			@Override
			public void signInCompleted(boolean isSuccess) {
				if(isSuccess)
				{
					// The profile load runs alongside the folder checks. Its callback only stores
					// the name, and checkDocumentFolder does not wait for it.
					if(PersonalData.userName.isEmpty())
					{
						mSyncAPI.loadProfile(new SyncAPI.LoadProfileCompletedCallback(){
				    		public void loadProfileCompleted(String userName)
				    		{
				    				PersonalData.userName=userName;
				    		}
				    	 });					
					}
					checkDocumentFolder();
				}
				else
				{
					mSyncInProgress=false;
					if(mHandler!=null)
						mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
				}
			}	
		});
	}
	
	private void checkDocumentFolder()
	{	
		// The lookup uses an empty parent id. A successful reply with an empty folder id means the
		// folder was not found, so it is created. Otherwise its id is stored and the child lookup
		// starts.
		mSyncAPI.checkIsFolderExisted("","Documents" , new SyncAPI.CheckFolderCompletedCallback() {
			@Override
			public void checkFolderCompleted(String folderId,boolean isSuccess) {
				if(isSuccess)
				{
					if("".equals(folderId))
					{
						createDocumentFolder();
					}
					else
					{
						mDocumentsFolderId=folderId;
						checkBingDictionaryFolder(folderId);						
					}
				}
				else
				{
					if(mHandler!=null)
					{
						mSyncInProgress=false;
						mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
					}
				}
			}
		});
	}
	
	private void checkBingDictionaryFolder(String folderId)
	{
		// The same not-found convention applies here. Finding the folder ends the sign-in stage
		// with SYNC_SIGNIN_SUCESS.
		mSyncAPI.checkIsFolderExisted(folderId,mCloudFolderName , new SyncAPI.CheckFolderCompletedCallback() {
			@Override
			public void checkFolderCompleted(String folderId,boolean isSuccess) {
				if(isSuccess)
				{
					if("".equals(folderId))
					{
						createBingDictionaryFolder();
					}
					else
					{
						mDictFolderId=folderId;
						if(mHandler!=null)
							mHandler.obtainMessage(SyncController.SYNC_SIGNIN_SUCESS).sendToTarget();
					}
				}
				else
				{
					mSyncInProgress=false;
					if(mHandler!=null)
						mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
				}
			}
		});
	}
	
	private void createDocumentFolder()
	{	
		// The new Documents id becomes the parent for the child lookup, so a freshly created
		// Documents folder still goes through checkBingDictionaryFolder.
		mSyncAPI.createFolder("",  "Documents", new SyncAPI.CreateFolderCompletedCallback() {			
			@Override
			public void createFolderCompleted(String folderId,boolean isSuccess) {
				if(isSuccess)
				{
					mDocumentsFolderId=folderId;
					checkBingDictionaryFolder(folderId);
				}
				else
				{
					mSyncInProgress=false;
					if(mHandler!=null)
						mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
				}
			}
		});
	}
	
	private void createBingDictionaryFolder()
	{	
		// The create request is made only when the Documents id is known. Otherwise no request is
		// made and no message is sent.
		if(!mDocumentsFolderId.equals(""))
		{
			mSyncAPI.createFolder(mDocumentsFolderId,  mCloudFolderName, new SyncAPI.CreateFolderCompletedCallback() {
				@Override
				public void createFolderCompleted(String folderId,boolean isSuccess) {
					if(isSuccess)
					{
						mDictFolderId=folderId;
						if(mHandler!=null)
							mHandler.obtainMessage(SyncController.SYNC_SIGNIN_SUCESS).sendToTarget();
					}
					else
					{
						mSyncInProgress=false;
						if(mHandler!=null)
							mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
					}
				}
			});
		}
	}
	
	
	public void  downloadFromCloud()
	{
		try
		{
			// The catch below covers only exceptions thrown while the request is started. Failures
			// reported later arrive through the callback.
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_DOWNLOAD_START).sendToTarget();
		
			mSyncAPI.downloadFiles(mDictFolderId, new SyncAPI.DownloadFilesCompletedCallback()	{
				@Override
				public void downloadfilesCompleted(boolean isSuccess) {
					if(isSuccess)
					{
						// On success the in-progress flag stays set, because merge and upload are
						// still to come.
						if(mHandler!=null)
							mHandler.obtainMessage(SyncController.SYNC_DOWNLOAD_SUCESS).sendToTarget();
					}
					else
					{
						mSyncInProgress=false;
						if(mHandler!=null)
							mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
					}
				}
			});
		}
		catch(Exception e)
		{
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
		}
	}

	
	public void mergeNotebooks()
	{	
		try
		{
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_MERGE_START).sendToTarget();
		
			// Each file name here is used as a notebook GUID. The loop runs synchronously on the
			// calling thread.
			File[] wordlist_files = mSyncAPI.getTmpDirectory().listFiles();
		
			if(wordlist_files != null && wordlist_files.length > 0)
			{
				List<String> expiredFiles = new ArrayList<String>();
				for (int i = 0; i < wordlist_files.length; i++)
				{
					// A null result means the notebook exists only in the cloud copy.
					NotebookUnit localNotebookUnit = mWordlistProxy.getNotebookUnitByGUID(wordlist_files[i].getName());
			
					InputStream in = new BufferedInputStream(new FileInputStream(wordlist_files[i]));
					NotebookUnit cloudNotebookUnit = NotebookParserSync.getNotebook(in);
					in.close();
					// Seven days is 604,800,000 ms. A cloud notebook deleted longer ago than that
					// is listed for clearExpiredFiles but is still merged below in the same pass.
					if(cloudNotebookUnit.isDeletedFlag() && (TimeUtility.getLocalTimestamp() - cloudNotebookUnit.getLastModifiedTime())>7L * 24L * 3600L * 1000L)
					{
						expiredFiles.add(cloudNotebookUnit.getGUID());
					}
					if(localNotebookUnit != null)
					{
						// The cloud copy is passed as notebook1 and the local copy as notebook2,
						// which decides the tie-breaks inside mergeWords.
						NotebookUnit mergedNotebookUnit=mergeWords(cloudNotebookUnit,localNotebookUnit);
						// A merge that yields a deleted notebook also marks the local copy deleted. A
						// deletion that the cloud copy already holds leaves the user notebook list, so
						// it is neither shown nor uploaded again.
						mWordlistProxy.UpdateNotebook(mergedNotebookUnit);
						if(mergedNotebookUnit.isDeletedFlag() && cloudNotebookUnit.isDeletedFlag())
							mWordlistProxy.getUserNotebookCollection().remove(mergedNotebookUnit);
					}
					else
					{
						// With no local copy, the cloud notebook is added as is, even when it
						// carries the deleted flag; a deleted one is kept off the user notebook list
						// the same way.
						mWordlistProxy.AddNotebook(cloudNotebookUnit);
						if(cloudNotebookUnit.isDeletedFlag())
							mWordlistProxy.getUserNotebookCollection().remove(cloudNotebookUnit);
					}
				}
			
				// This runs only after every file has been merged.
				mSyncAPI.clearExpiredFiles(expiredFiles);
				if(mHandler!=null)
					mHandler.obtainMessage(SyncController.SYNC_MERGE_SUCESS).sendToTarget();
			}
			else
			{
				// An empty directory, or a null result from listFiles, is still reported as a
				// successful merge.
				if(mHandler!=null)
					mHandler.obtainMessage(SyncController.SYNC_MERGE_SUCESS).sendToTarget();
			}
			
		} catch (FileNotFoundException e) {
			// An I/O error stops the loop part way. Notebooks already processed keep their
			// updates.
			e.printStackTrace();
			mSyncInProgress=false;
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			mSyncInProgress=false;
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
		}
		
	}

	
	public void uploadNotebooks()
	{	
		try
		{
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_UPLOAD_START).sendToTarget();
			// Notebooks removed from this collection during merge are not uploaded.
			List<NotebookUnit> allNotebooks = mWordlistProxy.getUserNotebookCollection();
		
			for(NotebookUnit book:allNotebooks)
			{
				uploadNotebooks(book);			
			}
		
			// This runs after all upload requests have been started, not after their callbacks,
			// and so does the success message below.
			mSyncAPI.clearTempFiles();
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_UPLOAD_SUCESS).sendToTarget();
		}
		catch(Exception e)
		{
			// Upload errors thrown here report SYNC_UPLOAD_FAILED. Failures inside the
			// per-notebook step report SYNC_FAILED instead.
			if (mHandler != null)
				mHandler.obtainMessage(SyncController.SYNC_UPLOAD_FAILED).sendToTarget();
		}
	}
	
	private void uploadNotebooks(NotebookUnit mergedNotebookUnit)
	{
		String xml=NotebookParser.getXMLfromNotebook(mergedNotebookUnit) ;    	
		// The temp file is named by GUID, the same naming that mergeNotebooks reads back.
		File uploadFile=mSyncAPI.getTmpStorageFile(mergedNotebookUnit.getGUID());
		
		if(uploadFile.exists())
			uploadFile.delete();
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(uploadFile);			
			// The XML is written as UTF-8 bytes.
			fos.write(xml.getBytes("utf-8"));
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mSyncInProgress=false;
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mSyncInProgress=false;
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			mSyncInProgress=false;
			if(mHandler!=null)
				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
			return;
		}
    	
		// Only a notebook whose temp file was written is uploaded; a failed write ends its step
		// above, clearing the in-progress flag that its upload callback would have cleared.
		mSyncAPI.uploadFile(mDictFolderId, 
				  uploadFile,
				  new SyncAPI.UploadFilesCompletedCallback() {
					@Override
					public void uploadfilesCompleted(boolean isSuccess) {
				  		if(!isSuccess)
				  		{
				  			if(mHandler!=null)
				  				mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
				  		}
				  		// The flag is cleared whether or not this upload succeeded.
				  		mSyncInProgress=false;
					}
				});	   	
	}

	/**
	 * Merges two copies of one notebook. If notebook1 has no display name, notebook2 is returned
	 * unchanged.
	 */
	private NotebookUnit mergeWords(NotebookUnit notebook1, NotebookUnit notebook2)
	{
		if(notebook1.getDisplayName()==null)
			return notebook2;
		
		// A missing timestamp counts as 1000, so the comparisons below still work. Two notebooks
		// that both lack a time tie at 1000.
		long lastModifiedTime1=1000L;
		long lastModifiedTime2=1000L;
		
		if(notebook1.getLastModifiedTime()!=null)
			lastModifiedTime1=notebook1.getLastModifiedTime();
		if(notebook2.getLastModifiedTime()!=null)
			lastModifiedTime2=notebook2.getLastModifiedTime();	
		
		// A deleted copy wins outright when it is at least as new. For example, with times 5000
		// and 5000 and notebook1 deleted, notebook1 is returned. If instead only notebook2 is
		// deleted at equal times, the words are merged.
		if(lastModifiedTime1>=lastModifiedTime2 && notebook1.isDeletedFlag())
		{
			return notebook1;
		}
		else if(lastModifiedTime1<lastModifiedTime2 && notebook2.isDeletedFlag())
		{
			return notebook2;
		}
		// Keyed by headword, so within one notebook a later word with the same headword replaces
		// an earlier one.
		HashMap<String,WordUnit> WordDict=new HashMap<String,WordUnit>();
		Timestamp currentTimestamp = new Timestamp(Calendar.getInstance().getTime()
				  .getTime());	
		for(WordUnit word:notebook1.Words)
		{
			currentTimestamp.getTime();
			word.getLastModefiedTime().longValue();
			
			// Skip deleted words older than the expire threshold.
			if(word.isDeletedFlag() && currentTimestamp.getTime()-word.getLastModefiedTime()>mExpireThresholdMiliSeconds)
			{
				continue;
			}
			
			WordDict.put(word.getHeadWord(), word);
		}
		
		for(WordUnit word:notebook2.Words)
		{
			// Skip deleted words older than the expire threshold.
			if(word.isDeletedFlag() && currentTimestamp.getTime()-word.getLastModefiedTime()>mExpireThresholdMiliSeconds)
			{
				continue;
			}
			
			// On a clash the newer word wins and a tie keeps notebook1's word. For example, times
			// of 2000 for notebook1 and 3000 for notebook2 keep notebook2's word.
			if(WordDict.containsKey(word.getHeadWord()))
			{
				long cloudtime=WordDict.get(word.getHeadWord()).getLastModefiedTime();
				long localtime=word.getLastModefiedTime();
				if(cloudtime<localtime)
					WordDict.put(word.getHeadWord(), word);
			}
			else
			{
				WordDict.put(word.getHeadWord(), word);
			}
		}
		
		NotebookUnit mergedNotebookUnit=new NotebookUnit();
		mergedNotebookUnit.setCreateTime(notebook1.getCreateTime());
		// The display name comes from notebook1 only when it is strictly newer. Equal times take
		// notebook2's name.
		if(lastModifiedTime1>lastModifiedTime2)
			mergedNotebookUnit.setDisplayName(notebook1.getDisplayName());
		else
			mergedNotebookUnit.setDisplayName(notebook2.getDisplayName());

		// Stamping the current time makes the merged notebook newer than both inputs.
		mergedNotebookUnit.setLastModifiedTime(currentTimestamp.getTime());
		
		// The GUID, like the create time, comes from notebook1.
		mergedNotebookUnit.setGUID(notebook1.getGUID());
		mergedNotebookUnit.Words=new ArrayList<WordUnit>();
		for(WordUnit unit:WordDict.values())
		{
			mergedNotebookUnit.Words.add(unit);
		}
		
		return mergedNotebookUnit;
	}

	
	/*
	 * This function is to get the current status of sync.
	 */
	public boolean getIsSyncInProgress()
	{
		return mSyncInProgress;
	}
	
	/*
	 * This function is to cancel the sync by reporting it as failed.
	 */
	public void cancleSync()
	{
		// Only a SYNC_FAILED message is sent. No SyncAPI method is called and mSyncInProgress is
		// left unchanged.
		if(mHandler!=null)
			mHandler.obtainMessage(SyncController.SYNC_FAILED).sendToTarget();
	}
	
	// Callback for a completed sync.
		public interface SynCompletedCallback {
			public void SyncCompleted(boolean isSuccess);
		}
	
	public LoadUserProfileCompletedCallback loadUserProfileCompletedCallback=null;
	public ImageHeadCompletedListener onImageHeadCompleted;
}
