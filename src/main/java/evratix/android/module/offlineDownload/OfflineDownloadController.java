/*
 * Runs a two-page offline package screen: the first page lists packages offered by a server, the
 * second lists packages already downloaded. show() inflates both pages, starts the package-list
 * request, gathers downloaded beans from the DAO and wires the list adapters. The list reply comes
 * back through UpdateHandler on the thread that called show(), which builds one bean and one
 * DownloadTask per entry and restores each bean's saved state. Row taps go through a
 * DownloadListener that starts, pauses or resumes a file download; a finished zip is unpacked on a
 * worker thread by DbExtractTask, which reports back to the handler so the bean can be recorded as
 * downloaded. Packages with a newer server version are downloaded again behind an update dialog,
 * and a CountDownLatch waits for their extractions before the done message.
 */
package evratix.android.module.offlineDownload;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.offlineDownload.activity.OfflineDownloadActivity;
import evratix.android.adapter.home.DividerItemDecoration2;
import evratix.android.module.offlineDownload.adapter.DownloadListAdapter;
import evratix.android.module.offlineDownload.adapter.DownloadPagerAdapter;
import evratix.android.module.offlineDownload.callback.DownloadListener;
import evratix.android.module.offlineDownload.callback.DownloadViewCallback;
import evratix.android.module.offlineDownload.db.OfflineDownloadDao;
import evratix.android.module.offlineDownload.entity.DownloadTask;
import evratix.android.module.offlineDownload.entity.OfflineDownloadBean;
import evratix.android.module.offlineDownload.entity.OfflineEntity;
import evratix.android.utility.AppConfig;
import evratix.android.utility.Analytics;
import evratix.android.utility.FileSizeFormatter;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.R;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.view.AutoHeightViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;
import com.vincestyling.netroid.request.StringRequest;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 离线下载功能的控制类
 * <p/>
 */
public class OfflineDownloadController {
    /**
     * Built once when the class loads, with the configured data version cast to int before it is
     * appended as the version parameter.
     */
    private static final String PACKAGE_LIST_URL = "https://packages.example/offlinepackage/getpackagelist?version=" + (int) AppConfig.dataVersion;
    /**
     * Message codes for UpdateHandler. Network callbacks and worker threads post these, so list,
     * bean and view changes happen on the handler's thread.
     */
    private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_DB_READY = 2;
    private static final int MSG_UPDATING = 3;
    private static final int MSG_UPDATE_DONE = 4;
    private static final int MSG_EXTRACT_FAILED = 5;
    /**
     * Set to true only after a reply with status 200 and at least one entry has been turned into
     * rows.
     */
    public boolean listLoaded = false;
    Context context;
    /**
     * Taken from AppConfig.offlineDataDir; the constructor creates the directory if it is missing.
     * Zips and extracted db files both live here.
     */
    private final String downloadDir;
    private final OfflineDownloadDao beanStore;
    private AutoHeightViewPager viewPager;
    private ProgressDialog loadingDialog;
    private RelativeLayout downloadablePage;
    private RelativeLayout downloadedPage;
    private ArrayList<RelativeLayout> pages;
    private DownloadPagerAdapter pagerAdapter;
    private RecyclerView downloadableList;
    private RecyclerView downloadedList;
    private DownloadListAdapter downloadableAdapter;
    private DownloadListAdapter downloadedAdapter;

    private RequestQueue requestQueue;
    private FileDownloader downloadQueue;
    /**
     * Per-position guard against queueing a second download from repeated taps. It is set to true
     * when a download starts, set back to false on a download error or a failed extraction, and
     * emptied by refreshDownloadList.
     */
    private SparseArray<Boolean> downloadingFlags = new SparseArray<Boolean>();

    /**
     * downloadableBeans and downloadTasks are filled together, one of each per non-null server
     * entry, and both are looked up by the adapter position that the listener passes in.
     */
    private ArrayList<OfflineDownloadBean> downloadableBeans;
    private ArrayList<OfflineDownloadBean> downloadedBeans;
    private LinkedList<DownloadTask> downloadTasks;
    //更新离线数据
    private ArrayList<Integer> updateIndexes = new ArrayList<Integer>();
    private boolean hasUpdates = false;
    private UpdateHandler handler;
    private UpdateOfflineDataDialog updateDialog;
    /**
     * Created by the waiter thread in showUpdateDialog with one count per update position.
     * DbExtractTask counts it down after writing an entry and also on failure, so a failed update
     * does not leave the waiter blocked.
     */
    private CountDownLatch downloadLatch;
    /**
     * animationTask is kept after its thread is interrupted, so refreshDownloadList can start it
     * on a new thread.
     */
    private Thread animationThread;
    private Runnable animationTask;

    /**
     * show() later casts this context to OfflineDownloadActivity, so it must be that activity.
     */
    public OfflineDownloadController(Context context, AutoHeightViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        beanStore = OfflineDownloadDao.getInstance();
        downloadDir = AppConfig.offlineDataDir;
        File destDir = new File(downloadDir);
        if (!destDir.exists()) destDir.mkdirs();
    }

    /**
     * The order matters. The handler must exist before the list request can reply. loadPackageList
     * creates the two bean lists that the adapters receive. Each init method appends its page to
     * pages, so the pager shows the downloadable page first and the downloaded page second.
     */
    public void show() {
        handler = new UpdateHandler((OfflineDownloadActivity) context);
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(context.getString(R.string.download_loading));
        loadingDialog.show();
        pages = new ArrayList<RelativeLayout>();
        LayoutInflater inflater = LayoutInflater.from(context);
        downloadablePage = (RelativeLayout) inflater.inflate(evratix.android.activity.R.layout.rl_download_page, null, false);
        downloadedPage = (RelativeLayout) inflater.inflate(evratix.android.activity.R.layout.rl_download_page, null, false);
        loadPackageList();
        initDownloadPage();
        initDownloadedPage();
        pagerAdapter = new DownloadPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initDownloadPage() {
        downloadTasks = new LinkedList<DownloadTask>();
        requestQueue = BingDictionaryApplication.getRequestQueue();
        // Downloads go through the shared request queue that the list request also uses, and every
        // request the downloader builds comes from the buildRequest override below.
        downloadQueue = new FileDownloader(requestQueue, 3) {
            @Override
            public FileDownloadRequest buildRequest(File file, String s) {
                return new FileDownloadRequest(file, s) {
                    @Override
                    public void prepare() {
                        // Asks for the body without content encoding, so the bytes written to the
                        // file and the sizes passed to onProgressChange are those of the zip
                        // itself.
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };
        // Both callbacks index downloadTasks and downloadableBeans by the same position, so they
        // are valid only after the list reply has filled those lists.
        downloadableAdapter = new DownloadListAdapter(context, downloadableBeans, new DownloadListener() {
            @Override
            public void notifyItemAction(View parentView, String dataBundle) {
            }

            @Override
            public void notifyStateChanged(int position) {
                // When the task has no controller yet, it reuses one that the downloader already
                // holds for the same file path and URL.
                final DownloadTask task = downloadTasks.get(position);
                if (task.controller == null)
                    task.controller = downloadQueue.get(downloadDir + "/" + task.storeFileName, task.url);
                // Controller state 0 or 1 calls pause() and marks the bean 4 (paused, play icon).
                // State 2 calls resume() and marks it 2 (downloading, suspend icon with the saved
                // progress). Other states change nothing.
                switch (task.controller.getStatus()) {
                    case FileDownloader.DownloadController.STATUS_WAITING:
                    case FileDownloader.DownloadController.STATUS_DOWNLOADING:
                        task.controller.pause();
                        downloadableBeans.get(position).setDownloadState(4);
                        DownloadListAdapter.DownloadViewHolder viewHolder = getViewHolder(position);
                        if (viewHolder == null) {
                            break;
                        }
                        viewHolder.iv_pause_download.setBackgroundResource(evratix.android.activity.R.drawable.download_play);
                        break;
                    case FileDownloader.DownloadController.STATUS_PAUSE:
                        task.controller.resume();
                        downloadableBeans.get(position).setDownloadState(2);
                        DownloadListAdapter.DownloadViewHolder holder = getViewHolder(position);
                        if (holder == null) {
                            break;
                        }
                        holder.pb_download.setProgress(task.progress);
                        holder.tv_download_percent.setText(task.progress + "%");
                        holder.iv_pause_download.setBackgroundResource(evratix.android.activity.R.drawable.download_suspend);
                        break;
                }
            }

            @Override
            public void notifyProgress(final int position) {
                // A row that already has a download in flight ignores further taps.
                if (downloadingFlags.get(position) != null && downloadingFlags.get(position)) {
                    return;
                }
                // Without a network a toast is shown and the flag is left unset, so a later tap
                // can try again.
                if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(context)) {
                    ToastUtil.showToast(context.getString(R.string.NoNetworkError));
                    return;
                }
                downloadingFlags.put(position, true);

                final OfflineDownloadBean bean = downloadableBeans.get(position);
                final DownloadTask task = downloadTasks.get(position);
                // If the downloader already holds an entry for this path and URL, nothing new is
                // queued and the flag stays set.
                if (downloadQueue.get(downloadDir + "/" + task.storeFileName, task.url) != null)
                    return;
                // The controller is stored on the task so notifyStateChanged can pause or resume
                // this same download later.
                task.controller = downloadQueue.add(downloadDir + "/" + task.storeFileName, task.url, new Listener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        UmengEvents.logEvent("succeed", context, UmengEvents.extendWordListDownload);
                        ToastUtil.showToast(context.getString(R.string.DownloadSuccessfully));
                        // The bean is marked 3 and moved to the downloaded list before extraction;
                        // MSG_EXTRACT_FAILED takes it back out if unpacking fails.
                        bean.setDownloadState(3);
                        downloadedBeans.add(bean);
                        downloadableAdapter.notifyItemChanged(position);
                        downloadedAdapter.notifyDataSetChanged();

                        String zipName = downloadTasks.get(position).storeFileName;
                        // For example, "words.zip" gives "words.db" in the same directory.
                        // MSG_DB_READY deletes the zip once the db file is written.
                        String dbName = zipName.replace(".zip", ".db");
                        //开启子线程解压
                        Thread dbExtractThread = new Thread(new DbExtractTask(downloadDir + "/" + zipName, downloadDir + "/" + dbName, position));
                        dbExtractThread.start();
                    }

                    @Override
                    public void onError(NetroidError error) {
                        UmengEvents.logEvent("fail", context, UmengEvents.extendWordListDownload);
                        ToastUtil.showToast(context.getString(R.string.download_failed));
                        // Resets the row to state 1 with progress 0 and clears the guard flag, so
                        // tapping the row starts a fresh download.
                        bean.setDownloadState(1);
                        downloadableAdapter.notifyItemChanged(position);
                        task.progress = 0;
                        bean.setProgress(task.progress);
                        downloadingFlags.put(position, false);
                    }

                    @Override
                    public void onPreExecute() {
                        // A task that already has progress and is not paused, as on resume, is
                        // marked 2 and its visible row gets the saved percentage without a rebind.
                        // Otherwise a bean with no progress is rebound through notifyItemChanged,
                        // and a paused (4) or running (2) bean only has its visible progress
                        // refreshed.
                        if (task.progress > 0 && bean.getDownloadState() != 4) {
                            bean.setDownloadState(2);
                            // Rows that are not laid out at this child index give null and are
                            // skipped; the bean still carries the state for the next bind.
                            View itemView = downloadableList.getChildAt(position);
                            if (itemView == null || downloadableList.getChildViewHolder(itemView) == null) {
                                return;
                            }
                            DownloadListAdapter.DownloadViewHolder holder = (DownloadListAdapter.DownloadViewHolder) downloadableList.getChildViewHolder(itemView);
                            holder.pb_download.setProgress(task.progress);
                            holder.tv_download_percent.setText(task.progress + "%");
                            return;
                        }
                        if (bean.getProgress() == 0) {
                            bean.setDownloadState(2);
                            downloadableAdapter.notifyItemChanged(position);
                        } else if (bean.getDownloadState() == 4) {
                            DownloadListAdapter.DownloadViewHolder holder = getViewHolder(position);
                            if (holder == null) {
                                return;
                            }
                            holder.pb_download.setProgress(bean.getProgress());
                            holder.tv_download_percent.setText(bean.getProgress() + "%");
                        } else if (bean.getDownloadState() == 2) {
                            DownloadListAdapter.DownloadViewHolder holder = getViewHolder(position);
                            if (holder == null) {
                                return;
                            }
                            holder.pb_download.setProgress(bean.getProgress());
                            holder.tv_download_percent.setText(bean.getProgress() + "%");
                            holder.iv_pause_download.setBackgroundResource(evratix.android.activity.R.drawable.download_suspend);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onProgressChange(long totalSize, long transferredBytes) {
                        View itemView = downloadableList.getChildAt(position);
                        if (itemView == null || downloadableList.getChildViewHolder(itemView) == null) {
                            return;
                        }
                        DownloadListAdapter.DownloadViewHolder holder = (DownloadListAdapter.DownloadViewHolder) downloadableList.getChildViewHolder(itemView);
                        // Computed in float. For example, 1,500,000 of 3,000,000 bytes gives 0.5 ×
                        // 100 = 50.
                        int pro = (int) (transferredBytes * 1.0f / totalSize * 100);
                        holder.pb_download.setProgress(pro);
                        holder.tv_download_percent.setText(pro + "%");
                        // The percentage is kept on both the task and the bean; release() later
                        // writes each bean's progress to the DAO.
                        task.progress = pro;
                        bean.setProgress(task.progress);
                    }
                });

                // Logs an analytics event with the package name after each download is queued.
                Map<String, String> map = new HashMap<String, String>();
                map.put(Analytics.nameKey, bean.getName());
                Analytics.trackEvent(context, Analytics.code21B, Analytics.code0B, map);
            }
        });
        downloadableList = (RecyclerView) downloadablePage.findViewById(evratix.android.activity.R.id.recyclerView);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the list size itself to its rows inside the auto-height pager.
        layoutManager.setAutoMeasureEnabled(true);
        downloadableList.setLayoutManager(layoutManager);
        downloadableList.addItemDecoration(new DividerItemDecoration2(context, DividerItemDecoration2.VERTICAL));
        //设置adapter
        downloadableList.setAdapter(downloadableAdapter);
        pages.add(downloadablePage);
    }

    private void initDownloadedPage() {
        downloadedList = (RecyclerView) downloadedPage.findViewById(evratix.android.activity.R.id.recyclerView);
        // The downloaded page has no listener, so its rows trigger no download actions from this
        // class.
        downloadedAdapter = new DownloadListAdapter(context, downloadedBeans, null);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);
        downloadedList.setLayoutManager(layoutManager);
        downloadedList.addItemDecoration(new DividerItemDecoration2(context, DividerItemDecoration2.VERTICAL));
        //设置adapter
        downloadedList.setAdapter(downloadedAdapter);
        pages.add(downloadedPage);
    }

    /**
     * The request is asynchronous, while the DAO scan at the end runs at once. downloadedBeans
     * therefore holds the stored state-3 beans before any server reply arrives.
     */
    private void loadPackageList() {
        downloadableBeans = new ArrayList<OfflineDownloadBean>();
        downloadedBeans = new ArrayList<OfflineDownloadBean>();
        StringRequest request = new StringRequest(Request.Method.GET, PACKAGE_LIST_URL, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // An empty reply only hides the spinner; the downloadable list stays empty.
                if (TextUtils.isEmpty(response)) {
                    hideLoadingDialog();
                    return;
                }
                // The raw reply is passed to the handler, and parsing happens there, on the
                // handler's thread.
                Message msg = Message.obtain();
                msg.obj = response;
                msg.what = MSG_LIST_LOADED;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.showToast(context.getString(R.string.get_download_list_fail));
                hideLoadingDialog();
            }
        });
        BingDictionaryApplication.getRequestQueue().add(request);

        for (OfflineDownloadBean bean : beanStore.getOfflineDownloads()) {
            if (bean.getDownloadState() == 3) {
                downloadedBeans.add(bean);
            }
        }
    }

    /**
     * description:解压至数据库目录
     */
    private class DbExtractTask implements Runnable {
        /**
         * Unzips a downloaded archive into a db file off the main thread. Every entry is written
         * to the same dbPath, so with several entries the last one written is what remains.
         */
        private String zipPath;
        private String dbPath;
        private int position;

        public DbExtractTask(String zipPath, String dbPath, int position) {
            this.zipPath = zipPath;
            this.dbPath = dbPath;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                FileInputStream fis = new FileInputStream(zipPath);
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry ze;
                // Each entry opens a new output stream on dbPath, which replaces whatever the
                // previous entry wrote.
                while ((ze = zis.getNextEntry()) != null) {
                    try {
                        byte data[] = new byte[4096];
                        File decompressDataBase = new File(dbPath);
                        FileOutputStream fos = new FileOutputStream(decompressDataBase);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                4096);
                        long maxBytes = ze.getSize();
                        long currentPos = 0;
                        int count;
                        while ((count = zis.read(data, 0, 4096)) != -1) {
                            currentPos += count;
                            long percent = 100L * currentPos / maxBytes;
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                        // After each entry the handler gets the position and the full db path, and
                        // the update latch is counted down once.
                        Message msg = Message.obtain();
                        msg.what = MSG_DB_READY;
                        Bundle data1 = new Bundle();
                        data1.putInt("position", position);
                        data1.putString("dbName", dbPath);
                        msg.setData(data1);
                        handler.sendMessage(msg);
                        if (downloadLatch != null) {
                            downloadLatch.countDown();
                        }
                    } catch (Exception ex) {
                        // A failure while writing an entry reports the failure and ends the task,
                        // so no further entries are read.
                        ex.printStackTrace();
                        notifyExtractFailed();
                        return;
                    }
                }//end of while
                zis.close();
            } catch (Exception e) {
                e.printStackTrace();
                notifyExtractFailed();
            }
        }

        /**
         * Sends the position in arg1 and also counts down the latch, so the update waiter's count
         * still drops for a failed package.
         */
        private void notifyExtractFailed() {
            Message msg = Message.obtain();
            msg.what = MSG_EXTRACT_FAILED;
            msg.arg1 = position;
            handler.sendMessage(msg);
            if (downloadLatch != null) {
                downloadLatch.countDown();
            }
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isVisible()) {
            updateDialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly; once it has been collected, every message is dropped before any
     * case runs.
     */
    class UpdateHandler extends Handler {
        WeakReference<OfflineDownloadActivity> activityRef;

        public UpdateHandler(OfflineDownloadActivity activity) {
            activityRef = new WeakReference<OfflineDownloadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineDownloadActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_LIST_LOADED:
                    //防止更新时重复添加进来
                    downloadableBeans.clear();
                    downloadTasks.clear();
                    Gson gson = new Gson();
                    OfflineEntity entity;
                    try {
                        // A reply that Gson cannot parse is treated the same as a missing message
                        // type: the spinner is hidden and no rows are built.
                        entity = gson.fromJson((String) msg.obj, OfflineEntity.class);
                    } catch (JsonParseException e) {
                        entity = null;
                    }
                    if (entity == null || entity.getMessageType() == null) {
                        hideLoadingDialog();
                        return;
                    }
                    List<OfflineEntity.ResultBean> result = entity.getResult();
                    if (entity.getMessageType().getStatusCode() == 200 && result != null && result.size() != 0) {
                        for (int i = 0; i < result.size(); i++) {
                            OfflineEntity.ResultBean resultBean = result.get(i);
                            if (resultBean != null) {
                                int itemCount = resultBean.getItemCount();
                                // The row label is the localized size caption followed by the
                                // formatted byte count from the server.
                                String size = context.getString(R.string.download_file_size) + "： " + FileSizeFormatter.formatFileSize(resultBean.getSize());
                                String name = resultBean.getName();
                                String downloadUrl = resultBean.getUrl();
                                OfflineDownloadBean downloadBean = new OfflineDownloadBean(name, itemCount, size, downloadUrl);
                                downloadBean.setVersionNo(String.valueOf(resultBean.getVersionNo()));
                                downloadBean.setServerId(String.valueOf(resultBean.getId()));
                                // The last path segment of the URL names the zip under
                                // downloadDir; for example, ".../pkg/words_v2.zip" gives
                                // "words_v2.zip".
                                String[] split = downloadUrl.split("/");
                                String storeName = split[split.length - 1];
                                downloadableBeans.add(downloadBean);
                                downloadingFlags.append(i, false);
                                //检查下载状态（暂停/已下载、已更新）
                                restoreDownloadState(downloadBean, i);
                                DownloadTask downloadTask = new DownloadTask(storeName, downloadUrl);
                                downloadTasks.add(downloadTask);
                            }
                        }
                        listLoaded = true;
                        hideLoadingDialog();
                        downloadableAdapter.notifyDataSetChanged();
                        // Does nothing unless restoreDownloadState found at least one newer
                        // version.
                        showUpdateDialog();
                    } else {
                        hideLoadingDialog();
                        return;
                    }
                    break;
                // The old local path is read in checkLocalPath before updateDownload stores the
                // new one; reversing the two steps would make the old and new paths equal and
                // leave the old db on disk.
                case MSG_DB_READY:
                    Bundle bundle = msg.getData();
                    int position = bundle.getInt("position");
                    String dbName = bundle.getString("dbName");
                    //设置下载路径
                    OfflineDownloadBean offlineDownloadBean = downloadableBeans.get(position);
                    offlineDownloadBean.setLocalPath(dbName);
                    // Keeps only the file name; for example, "dir/words.db" gives the db name
                    // "words.db".
                    String[] split = dbName.split("/");
                    String dbSimpleName = split[split.length - 1];
                    offlineDownloadBean.setDbName(dbSimpleName);
                    //删除压缩包
                    String zipName = downloadTasks.get(position).storeFileName;
                    deleteFile(downloadDir + "/" + zipName);
                    if (updateIndexes.contains(position)) {
                        checkLocalPath(downloadableBeans.get(position), dbName);
                    }
                    offlineDownloadBean.setDownloadState(3);
                    beanStore.updateDownload(offlineDownloadBean);
                    break;
                case MSG_UPDATING:
                    int i = msg.arg1;
                    TextView textView = (TextView) msg.obj;
                    // The counter cycles through one to three dots. For example, i = 1 gives
                    // offset 1 and two dots, i = 2 gives three dots, and i = 3 gives offset 0 and
                    // one dot.
                    int offset = i % 3;
                    if (offset == 0) {
                        textView.setText(context.getString(R.string.updating) + ".");
                    } else if (offset == 1) {
                        textView.setText(context.getString(R.string.updating) + "..");
                    }
                    if (offset == 2) {
                        textView.setText(context.getString(R.string.updating) + "...");
                    }
                    break;
                case MSG_EXTRACT_FAILED:
                    int failedPosition = msg.arg1;
                    // A failed update extraction closes the whole screen with the reset message
                    // instead of resetting just that row.
                    if (updateIndexes.contains(failedPosition)) {
                        ToastUtil.showToast(context.getString(R.string.download_reset));
                        activity.finish();
                        break;
                    }
                    // The zip is deleted, the bean leaves the downloaded list and goes back to
                    // state 1 with progress 0, and its guard is cleared, so the row can be
                    // downloaded again.
                    OfflineDownloadBean failedBean = downloadableBeans.get(failedPosition);
                    deleteFile(downloadDir + "/" + downloadTasks.get(failedPosition).storeFileName);
                    downloadedBeans.remove(failedBean);
                    failedBean.setDownloadState(1);
                    downloadTasks.get(failedPosition).progress = 0;
                    failedBean.setProgress(0);
                    downloadingFlags.put(failedPosition, false);
                    downloadableAdapter.notifyItemChanged(failedPosition);
                    downloadedAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(context.getString(R.string.download_failed));
                    break;
                // Stops the dot animation before anything else, so no further MSG_UPDATING arrives
                // after the dialog closes.
                case MSG_UPDATE_DONE:
                    if (animationThread != null) {
                        animationThread.interrupt();
                        animationThread = null;
                    }
                    // A failed extraction has already closed the screen with its own message.
                    if (activity.isFinishing()) break;
                    dismissUpdateDialog();
                    ToastUtil.showToast(context.getString(R.string.update_success));
                    break;
            }
        }
    }

    /**
     * Compares the DAO's stored path for the bean with the newly extracted path. For example,
     * "dir/words_v1.db" against "dir/words_v2.db" deletes the v1 file, while an unchanged name
     * keeps the file that extraction has just overwritten.
     */
    private void checkLocalPath(OfflineDownloadBean offlineDownloadBean, String newName) {
        String path = beanStore.getLocalPath(offlineDownloadBean);
        if (!path.equals(newName)) {//更新名字
            deleteFile(path);
        }
    }

    /**
     * Started from the dialog's bindTextView. It runs the dot animation, a waiter thread for the
     * update latch, and one download per update position, and all of them report back through the
     * handler.
     */
    private void showUpdateDialog() {
        if (!hasUpdates) return;
        updateDialog = new UpdateOfflineDataDialog();
        updateDialog.setListener(new DownloadViewCallback() {

            @Override
            public void bindTextView(final TextView textView) {
                animationTask = new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (true) {
                            i++;
                            Message msg = Message.obtain();
                            msg.what = MSG_UPDATING;
                            msg.obj = textView;
                            msg.arg1 = i;
                            handler.sendMessage(msg);
                            try {
                                // Posts a new dot step every 2000 ms; an interrupt ends the loop.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                };
                animationThread = new Thread(animationTask);
                animationThread.start();

                Thread doneListener = new Thread() {
                    public void run() {
                        // The count equals the number of update positions, and MSG_UPDATE_DONE is
                        // sent only when every one of them has counted down.
                        downloadLatch = new CountDownLatch(updateIndexes.size());
                        try {
                            downloadLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(MSG_UPDATE_DONE);
                    }
                };

                doneListener.start();
                for (int index : updateIndexes) {
                    DownloadTask task = downloadTasks.get(index);
                    // The return leaves bindTextView, so any update positions after an already
                    // queued one are not queued here.
                    if (downloadQueue.get(downloadDir + "/" + task.storeFileName, task.url) != null)
                        return;
                    task.controller = downloadQueue.add(downloadDir + "/" + task.storeFileName, task.url, new Listener<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            // The extraction uses the same index, so MSG_DB_READY and
                            // MSG_EXTRACT_FAILED see it in updateIndexes and take the update
                            // paths.
                            String zipName = downloadTasks.get(index).storeFileName;
                            String dbName = zipName.replace(".zip", ".db");
                            //开启子线程解压
                            Thread dbExtractThread = new Thread(new DbExtractTask(downloadDir + "/" + zipName, downloadDir + "/" + dbName, index));
                            dbExtractThread.start();
                        }

                        @Override
                        public void onError(NetroidError error) {
                            // Any failed update download shows the reset message and closes the
                            // screen.
                            ToastUtil.showToast(context.getString(R.string.download_reset));
                            ((OfflineDownloadActivity) context).finish();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                ((OfflineDownloadActivity) context).finish();
            }
        });
        // The dialog is added as a fragment under the tag "MSADialog" through the activity's
        // fragment manager.
        FragmentTransaction transaction = (((OfflineDownloadActivity) context).getFragmentManager()).beginTransaction();
        transaction.add(updateDialog, "MSADialog");
        transaction.commit();
    }

    /**
     * 下载状态：未下载、已下载、下载中、下载暂停
     * 数据更新状态：已是最新、可更新
     */
    private void restoreDownloadState(OfflineDownloadBean bean, int index) {
        boolean hasNewerVersion = false;
        if (!beanStore.hasServerId(bean.getServerId())) {
            bean.setDownloadState(1);
            beanStore.insertDownload(bean);
            return;
        } else if (Integer.valueOf(beanStore.getDownloadState(bean.getServerId())) == 3) {//是已下载状态
            //检查版本更新情况
            hasNewerVersion = beanStore.hasNewerVersion(bean);
            bean.setDownloadState(3);
        } else if (Integer.valueOf(beanStore.getDownloadState(bean.getServerId())) == 4) {//是暂停状态
            //检查版本更新情况
            hasNewerVersion = beanStore.hasNewerVersion(bean);
            bean.setProgress(beanStore.getProgress(bean));
            bean.setDownloadState(4);
        } else if (Integer.valueOf(beanStore.getDownloadState(bean.getServerId())) == 2) {
            //检查版本更新情况
            hasNewerVersion = beanStore.hasNewerVersion(bean);
            bean.setDownloadState(2);
        }
        // Only a newer version adds the position to updateIndexes and turns hasUpdates on; a false
        // result never resets hasUpdates.
        if (hasNewerVersion) {
            hasUpdates = hasNewerVersion;
            updateIndexes.add(index);
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Saves each bean's progress to the DAO, clears every download in the downloader and
     * interrupts the dot thread. animationThread is left non-null, which refreshDownloadList
     * relies on to restart the dots.
     */
    public void release() {
        hideLoadingDialog();
        //更新进度到数据库
        for (OfflineDownloadBean bean : downloadableBeans) {
            beanStore.updateProgress(bean);
        }
        //停止下载
        downloadQueue.clearAll();
        if (animationThread != null && animationThread.isAlive()) {
            animationThread.interrupt();
        }
    }

    /**
     * Returns true only when a regular file existed and was deleted; a missing path or a directory
     * gives false.
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public void refreshDownloadList() {
        if (downloadableAdapter != null) {
            // Clearing every guard lets rows start downloads again after release() cleared the
            // downloader.
            downloadingFlags.clear();
            downloadableAdapter.notifyDataSetChanged();
        }
        // release() stopped the dots of an update still running; they start again here.
        if (animationThread != null) {
            animationThread = new Thread(animationTask);
            animationThread.start();
        }
    }

    /**
     * Looks up a row by child index among the views currently laid out, returning null when no
     * view or holder is there, so callers skip the view update and rely on the bean's state.
     */
    private DownloadListAdapter.DownloadViewHolder getViewHolder(int position) {
        View itemView = downloadableList.getChildAt(position);
        if (itemView == null) {
            return null;
        }
        if (downloadableList.getChildViewHolder(itemView) == null) {
            return null;
        }
        return (DownloadListAdapter.DownloadViewHolder) downloadableList.getChildViewHolder(itemView);
    }
}
