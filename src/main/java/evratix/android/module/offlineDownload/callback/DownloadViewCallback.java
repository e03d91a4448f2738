/*
 * Callback that receives a TextView to bind and a cancel notification.
 */
package evratix.android.module.offlineDownload.callback;

import android.widget.TextView;

public interface DownloadViewCallback
{
    public void bindTextView(TextView textView);

    public void onCancel();
}
