/*
 * Stand-in for Netroid (com.vincestyling.netroid, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: requests run on a thread pool over
 * HttpURLConnection and the listener is called on the main thread.
 */
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;

import java.io.File;
import java.util.LinkedList;

/**
 * Queues file downloads, at most parallelTaskCount at once; each has a DownloadController to read
 * its state and pause, resume or discard it.
 */
public class FileDownloader {

    private final RequestQueue mRequestQueue;
    private final int mParallelTaskCount;
    private final LinkedList<DownloadController> mTaskQueue = new LinkedList<>();

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mRequestQueue = queue;
        // Netroid's FileDownloader throws IllegalArgumentException unless parallelTaskCount is
        // below the queue's thread pool size; this stub takes any count, and with zero or less,
        // schedule() never starts a download.
        mParallelTaskCount = parallelTaskCount;
    }

    /** Makes the request of one download; override to add headers. */
    public FileDownloadRequest buildRequest(File storeFile, String url) {
        return new FileDownloadRequest(storeFile, url);
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        synchronized (mTaskQueue) {
            mTaskQueue.add(controller);
        }
        schedule();
        return controller;
    }

    /** The queued download of this file and url, null when there is none. */
    public DownloadController get(String storeFilePath, String url) {
        synchronized (mTaskQueue) {
            for (DownloadController controller : mTaskQueue) {
                if (controller.mStoreFilePath.equals(storeFilePath) && controller.mUrl.equals(url)) {
                    return controller;
                }
            }
        }
        return null;
    }

    /** Stops and forgets all downloads. */
    public void clearAll() {
        synchronized (mTaskQueue) {
            for (DownloadController controller : new LinkedList<>(mTaskQueue)) {
                controller.discard();
            }
            mTaskQueue.clear();
        }
    }

    private void schedule() {
        synchronized (mTaskQueue) {
            int running = 0;
            for (DownloadController controller : mTaskQueue) {
                if (controller.isDownloading()) {
                    running++;
                }
            }
            for (DownloadController controller : mTaskQueue) {
                if (running >= mParallelTaskCount) {
                    return;
                }
                if (controller.deploy()) {
                    running++;
                }
            }
        }
    }

    private void remove(DownloadController controller) {
        synchronized (mTaskQueue) {
            mTaskQueue.remove(controller);
        }
        schedule();
    }

    public class DownloadController {
        public static final int STATUS_WAITING = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_PAUSE = 2;
        public static final int STATUS_SUCCESS = 3;
        public static final int STATUS_DISCARD = 4;

        private final String mStoreFilePath;
        private final String mUrl;
        private final Listener<Void> mListener;
        private FileDownloadRequest mRequest;
        private int mStatus = STATUS_WAITING;

        private DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            mStoreFilePath = storeFilePath;
            mUrl = url;
            mListener = listener;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getStoreFilePath() {
            return mStoreFilePath;
        }

        public String getUrl() {
            return mUrl;
        }

        boolean isDownloading() {
            return mStatus == STATUS_DOWNLOADING;
        }

        /** Starts the download when waiting; true when it started. */
        boolean deploy() {
            if (mStatus != STATUS_WAITING) {
                return false;
            }
            mStatus = STATUS_DOWNLOADING;
            mRequest = buildRequest(new File(mStoreFilePath), mUrl);
            mRequest.setListener(new Listener<Void>() {
                @Override
                public void onPreExecute() {
                    if (mListener != null) {
                        mListener.onPreExecute();
                    }
                }

                @Override
                public void onSuccess(Void response) {
                    mStatus = STATUS_SUCCESS;
                    if (mListener != null) {
                        mListener.onSuccess(response);
                    }
                    remove(DownloadController.this);
                }

                @Override
                public void onError(NetroidError error) {
                    mStatus = STATUS_DISCARD;
                    if (mListener != null) {
                        mListener.onError(error);
                    }
                    remove(DownloadController.this);
                }

                @Override
                public void onCancel() {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    if (mListener != null) {
                        mListener.onProgressChange(fileSize, downloadedSize);
                    }
                }
            });
            mRequestQueue.add(mRequest);
            return true;
        }

        /** Stops a waiting or running download; it keeps the bytes so far. */
        public boolean pause() {
            if (mStatus != STATUS_WAITING && mStatus != STATUS_DOWNLOADING) {
                return false;
            }
            mStatus = STATUS_PAUSE;
            if (mRequest != null) {
                mRequest.cancel();
                mRequest = null;
            }
            schedule();
            return true;
        }

        /** Puts a paused download back in the queue; it continues where it stopped. */
        public boolean resume() {
            if (mStatus != STATUS_PAUSE) {
                return false;
            }
            mStatus = STATUS_WAITING;
            schedule();
            return true;
        }

        /** Stops the download and removes it from the queue. */
        public boolean discard() {
            if (mStatus == STATUS_DISCARD || mStatus == STATUS_SUCCESS) {
                return false;
            }
            mStatus = STATUS_DISCARD;
            if (mRequest != null) {
                mRequest.cancel();
                mRequest = null;
            }
            remove(this);
            return true;
        }
    }
}
