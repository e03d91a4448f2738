/*
 * Synchronises the user's notebooks with a remote file store through a chain of callbacks and
 * reports each stage to an optional Handler as numbered messages, with 14 on most failure paths.
 * startSync logs in, fills in the profile if no user name is known, then finds or creates a
 * Documents folder and a notebook folder inside it, and keeps that folder's id in cachedData. Each
 * later step is a separate public call that posts a message when it finishes. uploadNotebook
 * downloads the remote files, mergeLocalNotebooks merges each downloaded file with the local
 * notebook of the same name, and exportNotebooks writes each live notebook as XML and uploads it.
 * The getInstance overloads share one instance, and the syncing flag tracks whether a run is in
 * progress.
 */
package evratix.android.widget;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.HomepageActivity;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.onedrive.UserInfo;
import evratix.android.utility.NotebookXmlCodec;
import evratix.android.utility.NotebookXmlReader;
import evratix.android.utility.DateUtil;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class NotebookSyncManager {
    public BitmapCallback bitmapCallback;
    public StringCallback stringCallback = null;
    /**
     * Shared instance returned by the getInstance overloads; the overloads that take a dispose
     * flag replace it when the flag is true.
     */
    private static NotebookSyncManager instance;//singleton

    public interface BitmapCallback {
        void onBitmap(Bitmap image);
    }
    public interface StringCallback {
        void onString(String cid);
    }
    public interface BooleanCallback {
        void onBoolean(boolean hasdata);
    }

    private OneDriveHelper fileStore = null;
    private String folderName = "BingDictionary";
    private Handler handler;
    /**
     * Id of the notebook folder in the remote store, set once that folder is found or created.
     * Downloads and uploads target it, so it stays empty until a startSync run has got that far.
     */
    private String cachedData = "";
    /**
     * Id of the Documents folder, needed when the notebook folder has to be created inside it.
     */
    private String documentPath = "";
    private NotebookManager notebookManager = null;
    /**
     * Read by mergeNotebooks to drop deleted words older than this interval.
     */
    private long wordExpiryMillis = 2592000000L;//expiry interval for deleted word, 30 days
    private boolean syncing = false;

    /**
     * No handler is set, so no progress or failure messages are posted, and fetchNotebook clears
     * syncing itself once the folder id is known.
     */
    public NotebookSyncManager(BaseActivity activity)
    {
        fileStore = new OneDriveHelper(activity);
        notebookManager = NotebookManager.getInstance(activity);
    }

    /**
     * A null handler leaves the field unset, so no progress messages are posted. The file store
     * of a WordlistHomepageActivity is the one that can download the notebook files.
     */
    public NotebookSyncManager(BaseActivity activity, Handler handler) {
        fileStore = activity instanceof WordlistHomepageActivity
                ? new OneDriveHelper((WordlistHomepageActivity) activity) : new OneDriveHelper(activity);
        if(handler != null)
            this.handler = handler;
        notebookManager = NotebookManager.getInstance(activity);
    }
    /**
     * Creates the instance only on first use; an existing instance keeps its old activity, unlike
     * the HomepageActivity overload, which re-points the file store at the given activity.
     */
    public static NotebookSyncManager getInstance(WordlistHomepageActivity activity)
    {
        if(instance == null)
        {
            instance = new NotebookSyncManager(activity);
        }

        return instance;
    }

     public void updateActivity(BaseActivity activity)
    {
        if(fileStore != null)
            fileStore.setActivity(activity);
    }

    public static NotebookSyncManager getInstance(HomepageActivity activity)
    {
        if(instance == null)
        {
            instance = new NotebookSyncManager(activity);
        }
        else
        {
            instance.updateActivity(activity);
        }

        return instance;
    }

    /**
     * With dispose true, a fresh instance without a handler replaces the shared one, whatever
     * handler the old instance had.
     */
    public static NotebookSyncManager getInstance(WordlistHomepageActivity activity, boolean dispose)
    {
        if(instance == null || dispose)
        {
            instance = new NotebookSyncManager(activity);
        }
        else
        {
            instance.updateActivity(activity);
        }

        return instance;
    }

    /**
     * The handler is used only when this call creates the instance; an existing instance is
     * returned with its old handler and activity.
     */
    public static NotebookSyncManager getInstance(BaseActivity activity, Handler handler)
    {
        if(instance == null)
        {
            instance = new NotebookSyncManager(activity, handler);
        }

        return instance;
    }

    /**
     * With dispose true, the shared instance is rebuilt around this activity and handler;
     * otherwise the existing one is returned unchanged.
     */
    public static NotebookSyncManager getInstance(WordlistHomepageActivity activity, boolean dispose, Handler handler)
    {
        if(instance == null || dispose)
        {
            instance = new NotebookSyncManager(activity, handler);
        }
        return instance;
    }

    /**
     * Logs in and, if no user name is stored yet, fetches the profile to fill the shared settings
     * and the given views, any of which may be null. Here syncing is only cleared on a failed
     * login and is never set.
     */
    public void loadProfile(final TextView username, final CircleImageView userimg, final RelativeLayout personInfoLayout)
    {
        if(handler != null)
            handler.obtainMessage(1).sendToTarget();

        fileStore.login(new OneDriveHelper.LoginCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // The profile fetch is skipped when a user name is already stored, so the
                    // views are left untouched in that case.
                    if (PersonalizationSettings.userName.isEmpty()) {
                        fileStore.fetchProfile(new OneDriveHelper.ProfileCallback() {
                            @Override
                            public void onProfile(UserInfo userInfo) {
                                if (userInfo == null)
                                    return;
                                PersonalizationSettings.userName = userInfo.getName();
                                PersonalizationSettings.userEmail = userInfo.getEmail();
                                if(username != null)
                                    username.setText(PersonalizationSettings.userName);
                                // A hidden info layout is shown once a profile arrives.
                                if(personInfoLayout!=null && personInfoLayout.getVisibility()==RelativeLayout.GONE)
                                    personInfoLayout.setVisibility(RelativeLayout.VISIBLE);
                            }

                            @Override
                            public void onPicture(String picurl) {
                                PersonalizationSettings.userImage = picurl;
                                if(userimg != null)
                                    userimg.setImageURI(Uri.parse(picurl));
                            }
                        });
                    }
                }
                else {
                    syncing = false;
                    if(handler != null)
                        handler.obtainMessage(14).sendToTarget();
                }
            }
        });
    }

    public void startSync() {
        if(handler != null)
            handler.obtainMessage(1).sendToTarget();
        // Stays true until a failure path or an upload callback resets it, or, with no handler to
        // carry the sync on, until the notebook folder is found. isSyncing reports it.
        syncing = true;
        fileStore.login(new OneDriveHelper.LoginCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    if (PersonalizationSettings.userName.isEmpty()) {
                        fileStore.fetchProfile(new OneDriveHelper.ProfileCallback() {
                            @Override
                            public void onProfile(UserInfo userInfo) {
                                if (userInfo == null)
                                    return;
                                PersonalizationSettings.userName = userInfo.getName();
                                PersonalizationSettings.userEmail = userInfo.getEmail();
                            }

                            @Override
                            public void onPicture(String picurl) {
                                PersonalizationSettings.userImage = picurl;
                            }
                        });
                    }

                    // The folder search starts right after the profile fetch is started, without
                    // waiting for it.
                    syncDocuments();
                }
                else{
                    syncing = false;
                    if(handler != null)
                        handler.obtainMessage(14).sendToTarget();
                }
            }
        });
    }

    private void syncDocuments(){
        // An empty parent id searches the store's root. A successful search that returns an empty
        // id means the folder is missing, so it is created; otherwise its id is kept and the
        // notebook folder is looked up inside it.
        fileStore.findFolderId("", "Documents", new OneDriveHelper.FindFolderCallback() {
            @Override
            public void onFound(String fid, boolean isSuccess) {
                if(isSuccess){
                    if("".equals(fid)){
                        downloadDocuments();
                    }
                    else {
                        documentPath = fid;
                        fetchNotebook(fid);
                    }
                }
                else {
                    if(handler != null){
                        syncing = false;
                        handler.obtainMessage(14).sendToTarget();
                    }
                }
            }
        });
    }

    private void fetchNotebook(String root)
    {
        fileStore.findFolderId(root, folderName, new OneDriveHelper.FindFolderCallback() {
            @Override
            public void onFound(String id, boolean isSuccess) {
                if(isSuccess)
                {
                    if("".equals(id))
                    {
                        downloadFromPath();
                    }
                    else
                    {
                        // The found folder's id becomes the download and upload target. With a
                        // handler, message 5 is posted and syncing stays true for the later steps;
                        // without one the run ends here.
                        cachedData = id;
                        if(handler != null)
                            handler.obtainMessage(5).sendToTarget();
                        else
                            syncing = false;
                    }
                }
                else
                {
                    syncing = false;
                    if(handler != null)
                        handler.obtainMessage(14).sendToTarget();
                }
            }
        });
    }

    /**
     * Creates the Documents folder at the root and continues to fetchNotebook with the new
     * folder's id.
     */
    private void downloadDocuments()
    {
        fileStore.createFolder("", "Documents", new OneDriveHelper.CreateFolderCallback() {
            @Override
            public void onCreated(String id, boolean isSuccess) {
                if (isSuccess) {
                    documentPath = id;
                    fetchNotebook(id);
                } else {
                    syncing = false;
                    if(handler != null)
                        handler.obtainMessage(14).sendToTarget();
                }
            }
        });
    }

    /**
     * Creates the notebook folder inside the Documents folder. If documentPath is empty, no
     * callback runs, so no message is posted and syncing is not cleared.
     */
    private void downloadFromPath()
    {
        if(!documentPath.equals(""))
            fileStore.createFolder(documentPath, folderName, new OneDriveHelper.CreateFolderCallback() {
                @Override
                public void onCreated(String id, boolean isSuccess) {
                    if (isSuccess) {
                        cachedData = id;
                        if(handler != null)
                            handler.obtainMessage(5).sendToTarget();
                        else
                            syncing = false;
                    } else {
                        syncing = false;
                        if(handler != null)
                            handler.obtainMessage(14).sendToTarget();
                    }
                }
            });
    }

    public void uploadNotebook()
    {
        try {
            if(handler != null)
                handler.obtainMessage(2).sendToTarget();
            // Fetches every file in the folder named by cachedData; message 11 is posted on
            // success.
            fileStore.downloadAllFiles(cachedData, new OneDriveHelper.DownloadCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        handler.obtainMessage(11).sendToTarget();
                    } else {
                        syncing = false;
                        if(handler != null)
                            handler.obtainMessage(14).sendToTarget();
                    }
                }
            });
        }
        catch (Exception e)
        {
            if(handler != null)
                handler.obtainMessage(14).sendToTarget();
        }

    }

    public void mergeLocalNotebooks()
    {
        try {
            if(handler != null)
                handler.obtainMessage(3).sendToTarget();
            // Each downloaded file is treated as one remote notebook, and its file name is used to
            // load the local notebook that matches it.
            File root = fileStore.getDownloadDir();
            File[] filelist = root.listFiles();
            // A missing or empty listing still posts 13, so the run moves on as if the merge had
            // finished.
            if((filelist == null) || (filelist.length <= 0))
            {
                handler.obtainMessage(13).sendToTarget();
                return;
            }

            InputStream notebookStream = null;
            List<String> deletefiles = new ArrayList<String>();
            for (int i = 0; i < filelist.length; i++) {
                NotebookUnit local = notebookManager.loadNotebook(filelist[i].getName());
                notebookStream = new BufferedInputStream(new FileInputStream(filelist[i]));
                NotebookUnit remote = NotebookXmlReader.parseNotebook(notebookStream);
                notebookStream.close();

                if(remote.isDeletedFlag()){
                    // Remote notebooks flagged deleted more than seven days ago (604800000 ms) are
                    // collected, and their remote files are deleted once after the loop.
                    long currentTime = DateUtil.getCurrentTimeMillis();
                    long lastModifyTime = remote.getLastModifiedTime();
                    if(currentTime - lastModifyTime > 604800000L)//deleted for more than 7 days
                        deletefiles.add(remote.getGUID());
                }

                if (local != null) {
                    // mergeNotebooks decides which side wins, by notebook modify time and then
                    // word by word.
                    NotebookUnit mergedNotebookUnit = mergeNotebooks(remote, local);
                    // A merge that yields a deleted notebook also marks the local copy deleted. A
                    // deletion that the cloud copy already holds leaves the live list, so it is
                    // neither shown nor exported again. A notebook with no local copy is stored
                    // even when it is flagged deleted, and kept off the live list the same way.
                    notebookManager.saveNotebook(mergedNotebookUnit);
                    if (mergedNotebookUnit.isDeletedFlag() && remote.isDeletedFlag())
                        notebookManager.getNotebooks().remove(mergedNotebookUnit);

                } else {//notebook does not exist in local device
                    notebookManager.addNotebook(remote);
                    if (remote.isDeletedFlag())
                        notebookManager.getNotebooks().remove(remote);
                }
            }

            // A single delete call covers every collected id, after all files have been merged.
            fileStore.deleteFiles(deletefiles);
            handler.obtainMessage(13).sendToTarget();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            syncing = false;
            if(handler != null)
                handler.obtainMessage(14).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
            syncing = false;
            if(handler != null)
                handler.obtainMessage(14).sendToTarget();
        }
    }

    /**
     * Writes and uploads every notebook in the live list, so notebooks taken off it during the
     * merge are not uploaded. A write failure inside writeNotebook posts 14 but does not stop the
     * loop, and an exception that escapes posts 10 instead.
     */
    public void exportNotebooks() {
        try {
            if(handler != null)
                handler.obtainMessage(4).sendToTarget();

            List<NotebookUnit> notebooklist = notebookManager.getNotebooks();
            for (NotebookUnit unit : notebooklist) {
                writeNotebook(unit);
            }
            fileStore.clearDownloadDir();
            // Message 12 is posted once every upload has been started, not when they complete; the
            // upload callbacks clear syncing later.
            handler.obtainMessage(12).sendToTarget();
        } catch (Exception e) {
            if(handler != null)
                handler.obtainMessage(10).sendToTarget();
        }
    }

    private void writeNotebook(NotebookUnit unit) {

        // A notebook that yields no XML is skipped without any message.
        String xml = NotebookXmlCodec.toXml(unit);
        if (xml == null)
            return;

        // An existing local file for the same GUID is deleted first, so the new XML fully replaces
        // it.
        File notebook = fileStore.getLocalFile(unit.getGUID());
        if (notebook.exists())
            notebook.delete();

        try {
            FileOutputStream fos = new FileOutputStream(notebook);
            fos.write(xml.getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            syncing = false;
            if(handler != null)
                handler.obtainMessage(14).sendToTarget();
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            syncing = false;
            if(handler != null)
                handler.obtainMessage(14).sendToTarget();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            syncing = false;
            if(handler != null)
                handler.obtainMessage(14).sendToTarget();
            return;
        }

        // Uploads into the notebook folder. Every callback clears syncing, so the flag drops when
        // the first upload finishes, whatever its result.
        fileStore.uploadFile(cachedData, notebook, new OneDriveHelper.UploadCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(!isSuccess)
                    if(handler != null)
                        handler.obtainMessage(14).sendToTarget();
                syncing = false;
            }
        });
    }

    /*
     * merge policy:
     * a deleted notebook is returned as it is when it is the newer one (the remote one on a tie).
     * otherwise the words of both notebooks are combined by head word and the later modified word wins;
     * deleted words older than the expiry interval are dropped.
     */
    private NotebookUnit mergeNotebooks(NotebookUnit remote/*as data source*/, NotebookUnit local) {
        // A remote notebook with no display name yields the local notebook unchanged.
        if (remote.getDisplayName() == null)
            return local;

        // A missing modify time counts as 1000 ms, so two notebooks without times tie, and a later
        // recorded time wins over a missing one.
        long remoteNotebookModifyTime = remote.getLastModifiedTime() == null ? 1000L : remote.getLastModifiedTime();
        long localNotebookModifyTime = local.getLastModifiedTime() == null ? 1000L : local.getLastModifiedTime();
        // Worked case: a remote deleted at 5000 against a local edited at 4000 returns the remote,
        // and so does a tie with the remote deleted; a local deletion wins only when it is
        // strictly newer.
        if (remoteNotebookModifyTime >= localNotebookModifyTime && remote.isDeletedFlag())
            return remote;
        else if (remoteNotebookModifyTime < localNotebookModifyTime && local.isDeletedFlag())
            return local;

        HashMap<String/*word head*/, WordUnit> wordsMap = new HashMap<String, WordUnit>();

        // One timestamp is taken for the whole merge and used both for the expiry checks and as
        // the merged notebook's modify time.
        Timestamp currentTime = new Timestamp(Calendar.getInstance().getTime().getTime());

        for (WordUnit wordunit : remote.Words) {
            currentTime.getTime();
            wordunit.getLastModefiedTime().longValue();
            // Remote words go in first; when the remote list repeats a head word, the later entry
            // replaces the earlier one.
            if (wordunit.isDeletedFlag() && ((currentTime.getTime() - wordunit.getLastModefiedTime()) > wordExpiryMillis))
                continue;

            wordsMap.put(wordunit.getHeadWord(), wordunit);
        }

        for (WordUnit unit : local.Words)
        {
            if (unit.isDeletedFlag() && ((currentTime.getTime() - unit.getLastModefiedTime()) > wordExpiryMillis))//outdated deleted word
                continue;

            // A local word replaces the remote one only when it is strictly newer, so the remote
            // word is kept on equal times; e.g. a remote "run" at 100 and a local "run" at 200
            // keeps the local one.
            if (!wordsMap.containsKey(unit.getHeadWord())) {
                wordsMap.put(unit.getHeadWord(), unit);
            } else if (wordsMap.get(unit.getHeadWord()).getLastModefiedTime() < unit.getLastModefiedTime()) {
                wordsMap.put(unit.getHeadWord(), unit);
            }
        }
        NotebookUnit mergedResult = new NotebookUnit();
        mergedResult.setCreateTime(remote.getCreateTime());
        // The strictly newer side's display name is used, and a tie takes the local name, while
        // the GUID and create time always come from the remote.
        if (remoteNotebookModifyTime > localNotebookModifyTime)
            mergedResult.setDisplayName(remote.getDisplayName());
        else
            mergedResult.setDisplayName(local.getDisplayName());
        mergedResult.setLastModifiedTime(currentTime.getTime());
        mergedResult.setGUID(remote.getGUID());
        mergedResult.Words = new ArrayList<WordUnit>();

        // Word order follows the HashMap, so neither source's order is kept.
        Collection<WordUnit> words = wordsMap.values();
        for (WordUnit word : words)
            mergedResult.Words.add(word);
        return mergedResult;
    }

    public boolean isSyncing()
    {
        return syncing;
    }

    /**
     * Posts message 14 directly, so a handler must have been set before this is called.
     */
    public void sendErrorMessage()
    {
        handler.obtainMessage(14).sendToTarget();
    }
}
