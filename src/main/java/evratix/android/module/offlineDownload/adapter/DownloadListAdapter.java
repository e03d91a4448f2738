/*
 * Binds each offline package row from a shared list of OfflineDownloadBean and routes taps to the
 * DownloadListener. onBindViewHolder reads the row's state, with 2 and 4 counting as in progress,
 * to choose the visible widgets and the label, then attaches click handlers only when a listener
 * exists. The adapter keeps the caller's list and never copies it, so the caller changes beans in
 * place and then asks for a redraw.
 */
package evratix.android.module.offlineDownload.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.offlineDownload.callback.DownloadListener;
import evratix.android.module.offlineDownload.entity.OfflineDownloadBean;

import java.util.List;

/**
 * Rows of offline packages. A row shows its name, size and state; in the downloadable list (which
 * has a listener) a tap on a not-downloaded row starts it and a tap on the pause button pauses or
 * resumes it. The downloaded list has no listener.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {
    /**
     * Used for inflating rows and for the label strings.
     */
    private final Context context;
    /**
     * The caller's own list, read on every bind and on every click.
     */
    private final List<OfflineDownloadBean> beans;
    /**
     * Null for the downloaded list; bind then stops before any click handler is set.
     */
    private final DownloadListener listener;

    public DownloadListAdapter(Context context, List<OfflineDownloadBean> beans, DownloadListener listener) {
        this.context = context;
        this.beans = beans;
        this.listener = listener;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offline_download, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, final int position) {
        OfflineDownloadBean bean = beans.get(position);
        holder.tv_download_name.setText(bean.getName());
        holder.tv_download_size.setText(bean.getSize());
        int state = bean.getDownloadState();
        // Downloading (2) and paused (4) both keep the bar visible, so a paused row still shows
        // how far it got.
        boolean inProgress = state == 2 || state == 4;
        holder.pb_download.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        holder.iv_pause_download.setVisibility(inProgress && listener != null ? View.VISIBLE : View.GONE);
        holder.pb_download.setProgress(bean.getProgress());
        // State 3 shows the success text, a progress of 45 in state 2 or 4 shows "45%", and any
        // other state shows the tap-to-download text.
        holder.tv_download_percent.setText(state == 3 ? context.getString(R.string.DownloadSuccessfully)
                : inProgress ? bean.getProgress() + "%" : context.getString(R.string.ClickToDownload));
        // A paused row (4) offers the play icon, and every other state offers the suspend icon.
        holder.iv_pause_download.setBackgroundResource(state == 4 ? R.drawable.download_play : R.drawable.download_suspend);
        if (listener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at tap time, so a row that started after binding ignores
                // further taps until it is bound again.
                if (beans.get(position).getDownloadState() == 1) {
                    listener.notifyProgress(position);
                }
            }
        });
        holder.iv_pause_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides between pause and resume, because this handler passes only
                // the row position.
                listener.notifyStateChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_download_name;
        public TextView tv_download_size;
        public TextView tv_download_percent;
        public ProgressBar pb_download;
        public ImageView iv_pause_download;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            tv_download_name = (TextView) itemView.findViewById(R.id.tv_download_name);
            tv_download_size = (TextView) itemView.findViewById(R.id.tv_download_size);
            tv_download_percent = (TextView) itemView.findViewById(R.id.tv_download_percent);
            pb_download = (ProgressBar) itemView.findViewById(R.id.pb_download);
            iv_pause_download = (ImageView) itemView.findViewById(R.id.iv_pause_download);
        }
    }
}
