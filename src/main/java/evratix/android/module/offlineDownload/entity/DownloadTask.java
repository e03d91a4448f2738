/*
 * Mutable record pairing a download URL with its target file name, a progress value that starts at
 * 0, and the downloader's controller.
 */
package evratix.android.module.offlineDownload.entity;

import com.vincestyling.netroid.toolbox.FileDownloader;

public class DownloadTask
{
    public String storeFileName;
    public String url;
    public int progress = 0;
    public FileDownloader.DownloadController controller;

    public DownloadTask(String storeFileName, String url)
    {
        super();
        this.storeFileName = storeFileName;
        this.url = url;
    }
}
