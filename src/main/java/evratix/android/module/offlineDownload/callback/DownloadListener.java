/*
 * Callback contract for reporting download progress as a length, view actions named by an action
 * string, and integer state changes.
 */
package evratix.android.module.offlineDownload.callback;

import android.view.View;

public interface DownloadListener
{
    /**
     * 通知每当我们的返回数据进度
     * 
     * @param currentLength
     */
    void notifyProgress(int currentLength);

    /**
     * 通知事件
     */
    void notifyItemAction(View view, String action);

    /**
     * 通知状态改变
     * 
     * @param state
     */
    void notifyStateChanged(int state);

}
