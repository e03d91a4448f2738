/*
 * Runs a screen that offers one downloadable offline resource: it fetches the resource's details
 * in the background, shows them, and on request starts a task that downloads and unpacks the
 * archive from the fetched URL. The downloading flag is the shared state that every path checks.
 * The download button either starts a download or asks to cancel one, and both the header back
 * arrow and the hardware back key ask for confirmation while the flag is set. Whether the resource
 * is installed depends only on whether the enhanced dictionary database file exists; refreshState
 * checks this on resume and after each download ends.
 */
package evratix.android.module.personalization.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.module.personalization.a.DownloadListener;
import evratix.android.module.personalization.a.DownloadUnzipTask;
import evratix.android.module.personalization.a.ManifestFetchTask;
import evratix.android.module.personalization.a.ManifestListener;
import evratix.android.module.personalization.a.ResourceInfo;
import evratix.android.utility.R;
import evratix.android.utility.ConfirmDialog;
import evratix.android.utility.ListenerHub;
import evratix.android.utility.StoragePaths;
import evratix.android.utility.ToastUtil;

import java.io.File;

public class setting_downloaditems_activity extends BaseActivity {
    private ManifestFetchTask itemLoader;
    /**
     * A new task is created by each startDownload, and cancelDownload reads this field, so it only
     * has meaning after a download has been started.
     */
    DownloadUnzipTask downloadTask;

    private TextView nameText = null;
    private TextView descriptionText = null;
    private TextView sizeText = null;
    private TextView downloadButton = null;
    private ProgressBar progressBar;
    private TextView indicatorText;
    private ImageView downloadedIcon = null;
    private LinearLayout indicatorLayout = null;

    /**
     * True from the click that starts a download until the task reports success or error or the
     * user cancels; onResume skips refreshState while it is set, so the progress display is not
     * reset during a download.
     */
    private boolean downloading = false;
    /**
     * Empty until the manifest fetch succeeds; the download button is made visible only in that
     * success callback, after this field is set.
     */
    private String downloadUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(evratix.android.activity.R.layout.activity_setting_offlinedata);
        initViews();
        loadItemInfo();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (!downloading) {
            refreshState();
        }
    }

    private void initViews() {
        ((TextView) findViewById(evratix.android.activity.R.id.tv_navi_header)).setText(R.string.OfflineResources);

        ((ImageView)findViewById(evratix.android.activity.R.id.iv_navi_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // During a download, leaving needs confirmation. In this dialog the negative
                // callback resets the views, cancels the task and closes the screen, and the
                // positive callback does nothing, so the download goes on.
                if (downloading) {
                    ConfirmDialog dlg = new ConfirmDialog();
                    dlg.negativeCallback = new ConfirmDialog.NegativeCallback() {
                        @Override
                        public void onCallback() {
                            resetDownloadState();
                            cancelDownload();
                            finish();
                        }
                    };

                    dlg.positiveCallback = new ConfirmDialog.PositiveCallback() {
                        @Override
                        public void onCallback() {
                        }
                    };


                    dlg.show("退出将中止离线文件下载", "继续下载", "立即退出", setting_downloaditems_activity.this);
                } else {
                    finish();
                }
            }
        });

        nameText = (TextView)findViewById(evratix.android.activity.R.id.tv_displayName);
        descriptionText = (TextView)findViewById(evratix.android.activity.R.id.tv_description);
        sizeText = (TextView)findViewById(evratix.android.activity.R.id.tv_size);
        downloadButton = (TextView) findViewById(evratix.android.activity.R.id.tv_downloadbutton);
        downloadedIcon = (ImageView)findViewById(evratix.android.activity.R.id.iv_downloadable);
        downloadButton.setOnClickListener(downloadClickListener);
        progressBar = (ProgressBar)findViewById(evratix.android.activity.R.id.pb_indicator);
        progressBar.setVisibility(View.VISIBLE);
        indicatorLayout = (LinearLayout)findViewById(evratix.android.activity.R.id.ll_indicator);
        indicatorText = (TextView)findViewById(evratix.android.activity.R.id.tv_indicator);
    }

    @TargetApi(3)
    private void loadItemInfo() {
        // On success the listener fills in the name, description and size and stores the download
        // URL; on failure it only shows a toast.
        itemLoader = new ManifestFetchTask(new ManifestListener() {
            @Override
            public void onSuccess(ResourceInfo info) {
                nameText.setText(info.displayName);
                descriptionText.setText(info.description);
                sizeText.setText(info.size);
                downloadButton.setVisibility(View.VISIBLE);
                downloadUrl = info.downloadUrl;
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });

        // API level 10 and below only have execute(). On later levels, executeOnExecutor with the
        // thread pool lets the task run alongside other AsyncTasks instead of waiting behind them
        // on the default serial executor.
        if (Build.VERSION.SDK_INT <= 10) {
            itemLoader.execute();
        } else {
            itemLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void cancelDownload() {
        // Only a task still in the RUNNING state is cancelled, with interruption allowed; a
        // finished task is left alone, but the flag is cleared in both cases.
        if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }

        downloading = false;
    }

    /**
     * Returns the views to the not-downloaded look: the button text goes back to the download
     * prompt, the progress bar is visible at zero and the indicator row is hidden. It also clears
     * the downloading flag.
     */
    private void resetDownloadState() {
        downloadButton.setText(getString(R.string.ClickToDownload));
        downloading = false;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        indicatorText.setText("");
        indicatorLayout.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("NewApi")
    private void startDownload() {
        DownloadListener webListener = new DownloadListener() {
            @Override
            public void onSuccess() {
                // On success the flag is cleared before refreshState, so the check icon and
                // re-download label appear; then the shared click listener in ListenerHub is
                // notified.
                ToastUtil.showToast(getString(R.string.DownloadSuccessfully));
                downloading = false;
                refreshState();
                ListenerHub.getInstance().clickListener.onClick();
            }

            @Override
            public void onError(String error) {
                // On error the views are reset and then refreshState runs, which brings back the
                // installed look if an earlier copy of the database file is still present.
                ToastUtil.showToast(error);
                resetDownloadState();
                refreshState();
                downloading = false;
            }
        };
        // The task is given the progress bar and the indicator text along with the listener.
        downloadTask = new DownloadUnzipTask(webListener, progressBar, indicatorText);
        if (Build.VERSION.SDK_INT <= 10) {
            downloadTask.execute(downloadUrl);
        } else {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key during a download is intercepted; returning true consumes the key, so
        // the activity stays open until the dialog is answered.
        if (keyCode == KeyEvent.KEYCODE_BACK && downloading) {
            ConfirmDialog dlg = new ConfirmDialog();
            dlg.negativeCallback = new ConfirmDialog.NegativeCallback() {
                @Override
                public void onCallback() {
                }
            };

            // Compared with the back-arrow dialog, both the two labels and the exit callback are
            // swapped, so each label stays paired with the same action as in that dialog.
            dlg.positiveCallback = new ConfirmDialog.PositiveCallback() {
                @Override
                public void onCallback() {
                    resetDownloadState();
                    cancelDownload();
                    finish();
                }
            };

            dlg.show("退出将中止离线文件下载", "立即退出", "继续下载", this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void refreshState() {
        // Installed means a regular file named StoragePaths.enhancedDictDbName inside the app
        // directory; a directory with that name counts as not installed.
        File enhancedDbFile = new File(StoragePaths.getAppDirectory(), StoragePaths.enhancedDictDbName);
        if (enhancedDbFile.exists() && !enhancedDbFile.isDirectory()) {
            downloadedIcon.setImageDrawable(getResources().getDrawable(evratix.android.activity.R.drawable.downloadable_check));
            downloadButton.setText(getString(R.string.ClickToDownloadAg));
            // The progress bar is hidden rather than reset, because nothing is in progress.
            progressBar.setVisibility(View.INVISIBLE);
            indicatorText.setText("");
            indicatorLayout.setVisibility(View.INVISIBLE);
        } else {
            resetDownloadState();
        }
    }

    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first click starts a download: the label changes to the cancel prompt, the flag
            // is set and the indicator row is shown before the task is launched.
            if (!downloading) {
                downloadButton.setText(getString(R.string.ClickToCancel));
                downloading = true;
                indicatorLayout.setVisibility(View.VISIBLE);
                startDownload();
            } else {
                // A click during a download only asks first; here the negative callback resets the
                // views and cancels the task but keeps the screen open.
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.negativeCallback = new ConfirmDialog.NegativeCallback() {
                    @Override
                    public void onCallback() {
                        resetDownloadState();
                        cancelDownload();
                    }
                };

                dialog.positiveCallback = new ConfirmDialog.PositiveCallback() {
                    @Override
                    public void onCallback() {
                    }
                };

                dialog.show("中止离线文件下载?", "继续", "立即中止", setting_downloaditems_activity.this);
            }
        }
    };
}
