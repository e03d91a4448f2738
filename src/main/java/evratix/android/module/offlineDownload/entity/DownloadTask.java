package evratix.android.module.offlineDownload.entity;

import com.vincestyling.netroid.d.e_2;

public class DownloadTask
{
    public String storeFileName;
    public String url;
    /**
     * Starts at 0 for every new task; the constructor leaves it unchanged.
     */
    public int progress = 0;
    public e_2.a_2 controller;

    public DownloadTask(String storeFileName, String url)
    {
        super();
        this.storeFileName = storeFileName;
        this.url = url;
    }
}
