/*
 * Wraps the Live Connect SDK to sign in, read the user's profile and picture, find and create
 * drive folders, upload one file, and download every file of a folder into a local temp directory.
 * Each network call is asynchronous and reports back only through the small callback interfaces
 * declared at the end, so callers chain steps inside those callbacks. login hands the session and
 * a LiveConnectClient to the activity through applySession, and every request method except
 * downloadProfilePicture reads that client back from the activity, so login must succeed first.
 * downloadAllFiles fills the name-to-id map that deleteFiles later reads.
 */
package evratix.android.widget;

import android.graphics.Bitmap;
import android.util.Log;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.WordlistHomepageActivity;
import evratix.android.onedrive.DriveItem;
import evratix.android.onedrive.LiveConfig;
import evratix.android.onedrive.UserInfo;
import evratix.android.query.dictionary.AppDirs;
import evratix.android.utility.AppConfig;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;

import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.microsoft.live.LiveUploadOperationListener;
import com.microsoft.live.OverwriteOption;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneDriveHelper {
    public PictureCallback pictureCallback;
    final Object lock = new Object();
    /**
     * Supplies resources for toasts and holds the session and LiveConnectClient that the request
     * methods share; setActivity can swap it after construction.
     */
    private BaseActivity activity;
    private LiveAuthClient authClient;
    /**
     * Maps each file's name to its drive item id for the folder last listed by downloadAllFiles,
     * and deleteFiles resolves names through it. Only the WordlistHomepageActivity constructor
     * creates the map.
     */
    private HashMap<String, String> fileIds;

    /**
     * Builds the auth client for a generic activity. It does not create the name-to-id map or pass
     * the auth client to the activity.
     */
    public OneDriveHelper(BaseActivity activity) {
        this.authClient = new LiveAuthClient(activity, "YOUR_LIVE_CLIENT_ID");
        this.activity = activity;
    }

    /**
     * Also gives the auth client to the activity and creates the name-to-id map used by
     * downloadAllFiles and deleteFiles.
     */
    public OneDriveHelper(WordlistHomepageActivity activity) {
        this.authClient = new LiveAuthClient(activity, "YOUR_LIVE_CLIENT_ID");
        activity.setAuthClient(this.authClient);
        this.activity = activity;
        this.fileIds = new HashMap<String, String>();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Tries initialize first, which connects without user interaction when a stored session is
     * usable. Only when that reports a status other than CONNECTED does it show a not-logged-in
     * toast and open the interactive login. callback receives true once either path connects, and
     * false on an auth error or a non-connected interactive result.
     */
    public void login(final LoginCallback callback) {
        this.authClient.initialize(Arrays.asList(LiveConfig.SCOPES), new LiveAuthListener() {

            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                if (status == LiveStatus.CONNECTED) {
                    // Runs before callback so the activity already holds a working connect client
                    // when the callback starts its next request.
                    applySession(session);
                    callback.onResult(true);
                } else {
                    if (activity != null) {
                        ToastUtil.showToast(activity.getResources().getString(R.string.SyncNotLoginInfo));
                    }

                    try {
                        authClient.login(activity, Arrays.asList(LiveConfig.SCOPES), new LiveAuthListener() {
                            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                                if (status == LiveStatus.CONNECTED) {
                                    applySession(session);
                                    callback.onResult(true);
                                } else {
                                    ToastUtil.showToast("Login did not connect. Status is " + status + ".");
                                    callback.onResult(false);
                                }
                            }

                            @Override
                            public void onAuthError(LiveAuthException exception, Object userState) {
                                ToastUtil.showToast(exception.getMessage());
                                callback.onResult(false);
                            }
                        });
                    } catch (IllegalStateException ise) {
                        // already logging in
                        if (ise.getMessage().equals("Another login operation is already in progress.")) {
                            // Compares against the SDK's exact message for a login already in
                            // progress; any other state error gets a generic failure toast.
                            // Neither branch calls callback, so a caller waiting on it gets no
                            // result in this case.
                            ToastUtil.showToast("正在登录，请稍后查看。");
                        } else {
                            ToastUtil.showToast("登录失败，请稍后重试.");
                        }
                    }
                }
            }

            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                // An initialization error ends here with false and does not fall back to the
                // interactive login.
                callback.onResult(false);
            }
        });
    }

    /**
     * Sends two independent requests, one for the profile and one for the picture, so onProfile
     * and onPicture can arrive in either order. onProfile gets null on an exception or when the
     * response carries an error object. A failed picture request calls neither method.
     */
    public void fetchProfile(final ProfileCallback callback) {
        final LiveConnectClient connectClient = this.activity.getConnectClient();
        connectClient.getAsync("me", new LiveOperationListener() {
            @Override
            public void onError(LiveOperationException exception, LiveOperation state) {
                ToastUtil.showToast(exception.getMessage());
                if (callback != null)
                    callback.onProfile(null);
            }

            @Override
            public void onComplete(LiveOperation result) {
                JSONObject jsonResult = result.getResult();
                // 是否有error字段
                if (jsonResult.has("error")) {
                    JSONObject error = jsonResult.optJSONObject("error");
                    ToastUtil.showToast(error.optString("code") + ": " + error.optString("message"));
                    if (callback != null)
                        callback.onProfile(null);
                } else {
                    UserInfo userInfo = new UserInfo(jsonResult);
                    if (callback != null)
                        callback.onProfile(userInfo);
                }
            }
        });

        connectClient.getAsync("me/picture", new LiveOperationListener() {
            public void onError(LiveOperationException exception, LiveOperation userInfo) {
                return;
            }

            public void onComplete(LiveOperation result) {
                // 返回location字段作为照片地址
                String picturePath = result.getResult().optString("location");
                // optString returns an empty string rather than null when location is absent, so
                // the isEmpty test is what keeps a missing picture from reaching onPicture.
                if (picturePath == null || picturePath.isEmpty())
                    return;

                if (callback != null)
                    callback.onPicture(picturePath);
            }
        });
    }

    /**
     * Returns the local target path at once, before the download has finished; the file is
     * complete only when onPicture fires with that same path. With no client it returns an empty
     * string and starts nothing.
     */
    public String downloadProfilePicture(String picturePath, LiveConnectClient connectClient, final ProfileCallback callback) {
        final String localPath = AppDirs.getProfileImagePath();
        if (connectClient == null)
            return "";
        connectClient.downloadAsync(picturePath, new LiveDownloadOperationListener() {

            @Override
            public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation state) {

            }

            @Override
            public void onDownloadProgress(int total, int bytesRemaining, LiveDownloadOperation state) {

            }

            @Override
            public void onDownloadCompleted(LiveDownloadOperation r) {
                InputStream input = r.getStream();
                try {
                    // The buffer is sized from the reported content length and readFully fills it
                    // exactly. A stream that ends early throws EOFException, which the catch below
                    // absorbs, so onPicture is not called.
                    byte[] buff = new byte[r.getContentLength()];
                    new DataInputStream(input).readFully(buff);
                    // FileOutputStream truncates any earlier file at this path, so each download
                    // replaces the previous profile image.
                    DataOutputStream out = new DataOutputStream(new FileOutputStream(localPath));
                    out.write(buff);
                    out.flush();
                    out.close();
                    if (callback != null)
                        callback.onPicture(localPath);
                } catch (IOException e) {

                }
            }

        });
        return localPath;
    }

    /**
     * Lists the direct children of rootId, where an empty rootId means the drive root, and passes
     * on the id of the first item whose name matches folderName. A listing with no match still
     * reports success with an empty id, so callers test the id, not just isSuccess, to tell found
     * from absent.
     */
    public void findFolderId(String rootId, final String folderName, final FindFolderCallback callback) {
        if (rootId.equals(""))
            rootId = "me/skydrive";
        final LiveConnectClient connectClient = this.activity.getConnectClient();
        connectClient.getAsync(rootId + "/files", new LiveOperationListener() {
            @Override
            public void onError(LiveOperationException exception, LiveOperation state) {
                ToastUtil.showToast(exception.getMessage());
                callback.onFound("", false);
            }

            @Override
            public void onComplete(LiveOperation result) {
                JSONObject jsonResult = result.getResult();

                // 是否有error字段
                if (jsonResult.has("error")) {
                    JSONObject error = jsonResult.optJSONObject("error");
                    String message = error.optString("message");
                    ToastUtil.showToast(error.optString("code") + ": " + message);
                    callback.onFound("", false);
                } else {
                    ArrayList<DriveItem> files = new ArrayList<DriveItem>();
                    files.clear();
                    JSONArray jsonFiles = jsonResult.optJSONArray("data");
                    String folderId = "";
                    for (int i = 0; i < jsonFiles.length(); i++) {
                        try {
                            DriveItem file = DriveItem.fromJson(jsonFiles.optJSONObject(i));
                            // The name comparison is case-sensitive and does not check the item
                            // type, so a file with the folder's name also matches. Entries that
                            // fail to parse are skipped.
                            if (file != null && file.getName().equals(folderName)) {
                                folderId = file.getId();
                                break;
                            }

                        } catch (Exception e) {

                        }
                    }
                    callback.onFound(folderId, true);
                }
            }
        });
    }

    /**
     * POSTs a body holding only the name to parentPath itself, where an empty path means the drive
     * root, and reports the id field of the created folder. An exception or an error object both
     * report an empty id with false.
     */
    public void createFolder(String parentPath, String folderName, final CreateFolderCallback callback) {
        String jsonPath = parentPath.equals("") ? "me/skydrive" : parentPath;
        Map<String, String> folderAttributes = new HashMap<String, String>();
        folderAttributes.put("name", folderName);
        final LiveConnectClient connectClient = this.activity.getConnectClient();
        connectClient.postAsync(jsonPath, new JSONObject(folderAttributes), new LiveOperationListener() {

            @Override
            public void onError(LiveOperationException exception, LiveOperation state) {
                ToastUtil.showToast(exception.getMessage());
                callback.onCreated("", false);
            }

            @Override
            public void onComplete(LiveOperation result) {
                JSONObject jsonResult = result.getResult();
                // 是否有error字段
                if (jsonResult.has("error")) {
                    JSONObject error = jsonResult.optJSONObject("error");
                    String message = error.optString("message");
                    ToastUtil.showToast(error.optString("code") + ":" + message);
                    callback.onCreated("", false);
                } else {
                    String folderId = jsonResult.optString("id");
                    callback.onCreated(folderId, true);
                }
            }
        });
    }

    /**
     * Empties the local download directory and the name-to-id map, lists the children of parentId
     * (empty meaning the drive root), and pushes each entry of type file onto a stack. Subfolders
     * are not descended into. downloadNext then drains the stack one download at a time.
     */
    public void downloadAllFiles(final String parentId, final DownloadCallback callback) {
        ToastUtil.showToast(activity.getResources().getString(R.string.startDownload));
        final LiveConnectClient connectClient = this.activity.getConnectClient();
        final String fileListPath = parentId.equals("") ? "me/skydrive" : parentId;
        final Stack<DriveItem> stack = new Stack<DriveItem>();
        // 开始下载前初始化下载目录
        clearDownloadDir();

        // Clearing here means a later deleteFiles resolves only names from this listing. If two
        // files share a name, the map keeps the id of the later entry in the data array.
        fileIds.clear();
        connectClient.getAsync(fileListPath + "/files", new LiveOperationListener() {
            @Override
            public void onError(LiveOperationException exception, LiveOperation state) {
                // An exception reports false without a toast, unlike the error-object path below.
                if (callback != null)
                    callback.onResult(false);
                return;
            }

            @Override
            public void onComplete(LiveOperation result) {
                JSONObject jsonResult = result.getResult();
                // 是否有error字段
                if (jsonResult.has("error")) {
                    JSONObject error = jsonResult.optJSONObject("error");
                    String message = error.optString("message");
                    ToastUtil.showToast(error.optString("code") + ": " + message);
                    if (callback != null)
                        callback.onResult(false);
                    return;
                }

                JSONArray jsonFiles = jsonResult.optJSONArray("data");
                for (int i = 0; i < jsonFiles.length(); i++) {
                    try {
                        DriveItem file = DriveItem.fromJson(jsonFiles.optJSONObject(i));
                        // Entries of any other type, such as folders, get neither a download nor a
                        // map entry.
                        if (file != null && file.getType().equals("file")) {
                            stack.add(file);
                            fileIds.put(file.getName(), file.getId());
                        }
                    } catch (Exception e) {

                    }
                }

                // 开始递归循环
                downloadNext(connectClient, stack, callback);
            }
        });
    }

    /**
     * Downloads one file per call and starts the next only from onDownloadCompleted, so downloads
     * run strictly one after another. Popping makes the order last-in first-out; for example, a
     * listing of a, b, c downloads c, then b, then a. An empty stack ends the chain with
     * onResult(true). A failed download reports false and stops the chain, so later items are not
     * attempted.
     */
    private void downloadNext(final LiveConnectClient connectClient, final Stack<DriveItem> fileListStack, final DownloadCallback callback) {
        if (fileListStack.isEmpty()) {
            if (callback != null)
                callback.onResult(true);
            return;
        }

        DriveItem file = fileListStack.pop();
        Log.i("download", file.getName() + " start download!");
        final String objId = file.getId();
        final File downloadFile = getLocalFile(file.getName());
        // getLocalFile joins the remote name without checking it, so a name such as ../x would
        // resolve outside the download directory. Such a file is skipped and the chain moves on to
        // the next item.
        if (!isInDownloadDir(downloadFile)) {
            Log.i("download", file.getName() + " skipped!");
            downloadNext(connectClient, fileListStack, callback);
            return;
        }
        try {
            // The /content suffix addresses the file bytes rather than the item's metadata, and
            // the SDK writes them straight to downloadFile.
            connectClient.downloadAsync(objId + "/content", downloadFile, new LiveDownloadOperationListener() {
                @Override
                public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation state) {
                    Log.i("download", "download " + downloadFile.getName() + " fail!");
                    if (callback != null)
                        callback.onResult(false);
                }

                @Override
                public void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation state) {
                    Log.i("download", "downloading...");
                }

                @Override
                public void onDownloadCompleted(LiveDownloadOperation r) {
                    Log.i("download", "content length: " + r.getContentLength());
                    Log.i("download", downloadFile.getName() + " download complete!");
                    try {
                        // An exception from the next step is only logged here, and in that case
                        // callback receives no result.
                        downloadNext(connectClient, fileListStack, callback);
                    } catch (Exception e) {
                        Log.i("download", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously by downloadAsync end the chain with false.
            Log.i("download", e.getMessage());
            if (callback != null)
                callback.onResult(false);
        }

    }

    public void uploadFile(String parentId, File uploadFile, final UploadCallback callback) {
        final LiveConnectClient connectClient = activity.getConnectClient();
        // OverwriteOption.Overwrite replaces a file of the same name in parentId. Unlike the other calls, an
        // empty parentId is not mapped to the root.
        connectClient.uploadAsync(parentId, uploadFile.getName(), uploadFile, OverwriteOption.Overwrite, new LiveUploadOperationListener() {
            @Override
            public void onUploadFailed(LiveOperationException exception, LiveOperation state) {
                ToastUtil.showToast(exception.getMessage());
                callback.onResult(false);
            }

            @Override
            public void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation state) {

            }

            // Success is reported only when the completed response carries no error object. The
            // empty string passed last is the user state the SDK hands back to the listener.
            @Override
            public void onUploadCompleted(LiveOperation result) {
                // 获取成功
                JSONObject jsonResult = result.getResult();
                // 是否有error字段
                if (jsonResult.has("error")) {
                    JSONObject error = jsonResult.optJSONObject("error");
                    String message = error.optString("message");
                    ToastUtil.showToast(error.optString("code") + ": " + message);
                    callback.onResult(false);
                } else {
                    callback.onResult(true);
                }
            }
        }, "");

    }

    /**
     * Fixed path inside the app's private data directory. A File is returned whether or not the
     * file exists.
     */
    public File getWordFile() {
        String path = "/data/data/evratix.android.activity/1000.word";
        return new File(path);
    }

    /**
     * Does not check the name; downloadNext calls isInDownloadDir before writing to the result.
     */
    public File getLocalFile(String fileName) {
        File fullPath = getDownloadDir();
        return new File(fullPath, fileName);
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. A separator is
     * appended to the directory so a sibling does not match: with the directory /t/w, the path
     * /t/w2/a fails because it does not start with /t/w/. The directory itself also fails, since
     * its canonical path has no trailing separator. An IOException counts as outside.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String dir = getDownloadDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Upload counterpart of getWordFile, a separate file in the same directory.
     */
    public File getUploadWordFile() {
        String path = "/data/data/evratix.android.activity/1000upload.word";
        return new File(path);
    }

    /**
     * Creates the directory and any missing parents on first use, so callers normally receive a
     * File for an existing directory.
     */
    public File getDownloadDir() {
        File downloadDir = new File(AppConfig.Paths.tempWordListDir);
        // check dir
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
            return downloadDir;
        }
        return downloadDir;
    }

    /**
     * Despite its name, this signs the user out and passes listener to the SDK to receive the
     * logout result.
     */
    public void setAuthListener(LiveAuthListener listener) {
        this.authClient.logout(listener);
    }

    /**
     * Stores the session and a new LiveConnectClient built from it on the activity, where
     * fetchProfile, findFolderId, createFolder, downloadAllFiles, uploadFile and deleteFiles read
     * the client.
     */
    private void applySession(LiveConnectSession session) {
        assert (session != null);
        activity.setSession(session);
        activity.setConnectClient(new LiveConnectClient(session));
    }

    /**
     * Deletes only the entries directly inside the directory. File.delete fails on a subdirectory
     * that is not empty, so such a subdirectory stays.
     */
    public void clearDownloadDir() {
        File downloadDir = getDownloadDir();
        // 删除已有文件
        if (downloadDir.exists()) {
            File[] files = downloadDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Resolves each name through the map from the last downloadAllFiles and deletes the matching
     * remote item; nothing is reported back. It does nothing for a null or empty list or when the
     * map was never created. Any exception ends the remaining deletes silently.
     */
    public void deleteFiles(List<String> fileList) {
        try {
            if (fileIds != null && fileList != null && fileList.size() > 0) {
                final LiveConnectClient connectClient = activity.getConnectClient();
                for (String file : fileList) {
                    String fileId = fileIds.get(file);
                    if (!fileId.isEmpty()) {
                        connectClient.delete(fileId);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * true means a session has already been stored on the activity.
     */
    public interface LoginCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Has two methods because fetchProfile sends independent requests. onPicture gets a remote
     * location from fetchProfile but a local file path from downloadProfilePicture.
     */
    public interface ProfileCallback {
        void onProfile(UserInfo userInfo);

        void onPicture(String picturePath);
    }

    public interface PictureCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * An empty id with isSuccess true means the listing worked but no child had that name.
     */
    public interface FindFolderCallback {
        void onFound(String folderId, boolean isSuccess);
    }

    /**
     * The id is empty whenever isSuccess is false.
     */
    public interface CreateFolderCallback {
        void onCreated(String folderId, boolean isSuccess);
    }

    /**
     * true only after every stacked file has downloaded or been skipped.
     */
    public interface DownloadCallback {
        void onResult(boolean isSuccess);
    }

    public interface UploadCallback {
        void onResult(boolean isSuccess);
    }
}
