/*
 * A mutable holder for one package's display data, its download bookkeeping and its storage
 * details, filled through setters or through the four-argument constructor. The list adapter reads
 * name, size, state and progress, and the other fields travel with the bean for storage.
 */
package evratix.android.module.offlineDownload.entity;

/**
 * One offline package as the download list shows it and OfflineDownloadDao stores it.
 * Download state: 1 not downloaded, 2 downloading, 3 downloaded, 4 paused.
 */
public class OfflineDownloadBean {
    private String name;
    /**
     * Filled from the constructor's int itemCount, which is widened to long.
     */
    private long number;
    /**
     * Display text handed straight to a TextView, not a byte count.
     */
    private String size;
    private String url;
    private String serverId;
    private String versionNo;
    /**
     * Stays 0 after the no-argument constructor; the list then shows the tap-to-download text, but
     * a tap does nothing, because only 1 starts a download.
     */
    private int downloadState;
    /**
     * Shown as a percentage and used as ProgressBar progress; nothing here limits its range.
     */
    private int progress;
    private String localPath;
    private String dbName;

    public OfflineDownloadBean() {
    }

    /**
     * Leaves state, progress and the storage fields at their defaults (0 or null).
     */
    public OfflineDownloadBean(String name, int itemCount, String size, String url) {
        this.name = name;
        this.number = itemCount;
        this.size = size;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }
}
