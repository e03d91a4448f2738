/*
 * Binds DownloadItem entries into download_page_item rows. Each row shows the title, a progress
 * bar with a "done/total" size label, a play marker and a delete button. For the item the
 * Radioservice binder is currently downloading, progress comes from the binder's live length;
 * other rows use the length stored on the item. The delete button opens a confirmation dialog, and
 * its positive answer passes the item to the binder's removeDownload. setService must be called
 * before rows are bound, since getView queries the binder on every row.
 */
package evratix.android.module.radio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.radio.activity.LocalSecondActivity;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.service.Radioservice;

import java.util.ArrayList;

public class DownloadListAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DownloadItem> items;
	private Context context;
	private Radioservice.PlayerBinder radioService;

	public DownloadListAdapter2(Context context,
			ArrayList<DownloadItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A new row is inflated once and its views are cached in a ViewHolder tag; recycled rows
		// reuse the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.download_page_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.article_title_view_download);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progress_Bar);
			holder.processText = (TextView) convertView
					.findViewById(R.id.process_text);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.play_icon_view_download);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.download_delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For positions past the end of the list, the row's views are returned without being
		// filled.
		if (position < items.size()) {
			String title = items.get(position).getTitle();
			holder.titleView.setText(title);
			// Stored lengths are long and are cast to int because ProgressBar takes int max and
			// progress values.
			int maxLength = (int) items.get(position).getTotalLen();
			int tempProgress = (int) items.get(position).getDownloadLen();
			holder.progressBar.setMax(maxLength);
			// The row whose title equals the binder's downloading title shows the binder's current
			// byte count rather than the length stored on its item.
			if (title.equals(radioService.getDownloadingTitle())) {
				holder.progressBar.setProgress(radioService.getDownloadLength());
				String sizeText = formatProgress(radioService.getDownloadLength(), maxLength);
				holder.processText.setText(sizeText);
			} else {
				holder.progressBar.setProgress(tempProgress);
				String sizeText = formatProgress(tempProgress, maxLength);
				holder.processText.setText(sizeText);
			}
			String playingTitle = radioService.getCurrentTitle();
			// The play marker shows only when the binder's state is not 0 and its current title
			// equals this row's title. A null current title hides it.
			if (radioService.getState() != 0) {
				if (playingTitle != null) {
					if (playingTitle.equals(title)) {
						// 当前正在播放
						holder.playIcon.setVisibility(View.VISIBLE);
					} else {
						// 未在播放
						holder.playIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					// 未在播放
					holder.playIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				// 未在播放
				holder.playIcon.setVisibility(View.INVISIBLE);
			}

			// Each bind attaches a listener for this row's item, replacing the one a recycled row
			// carried.
			holder.deleteButton
					.setOnClickListener(new DeleteClickListener(items
							.get(position)));
		}
		return convertView;
	}

	/**
	 * 格式化进度显示字符串
	 * 
	 * @param tempProgress
	 *            当前获取的进度
	 * @param maxLength
	 *            内容的总长度
	 */
	private String formatProgress(int tempProgress, int maxLength) {
		// Builds the "current/total" label from byte counts. Values under 1 MiB are shown in KiB
		// and larger ones in MiB. Decimals are cut after one digit rather than rounded. For 512000
		// of 3145728 bytes, 500.0 becomes "500.000" and then "500.0K", and 3.0 becomes "3.0M",
		// giving "500.0K/3.0M".
		float fCurrProgress = tempProgress / 1024f / 1024f;
		float fTotalLength = maxLength / 1024f / 1024f;
		String currProgress = "";
		String totalLength = "";
		if (fCurrProgress < 1) {
			currProgress = tempProgress / 1024f + "00";
			currProgress = currProgress.substring(0,
					currProgress.indexOf(".") + 2);
			currProgress += "K";
		} else {
			currProgress = fCurrProgress + "";
			currProgress = currProgress.substring(0,
					currProgress.indexOf(".") + 2);
			currProgress += "M";
		}

		if (fTotalLength < 1) {
			// A total under 1 MiB uses whole KiB from integer division, with no decimal. For
			// example, 700000 bytes gives 683K.
			totalLength = maxLength / 1024 + "K";
		} else {
			totalLength = fTotalLength + "";
			totalLength = totalLength.substring(0,
					totalLength.indexOf(".") + 2);
			totalLength += "M";
		}

		String sizeText = currProgress + "/" + totalLength;
		return sizeText;
	}

	public void setItems(ArrayList<DownloadItem> items) {
		this.items = items;
	}

	public final class ViewHolder {

		public TextView titleView;
		public TextView processText;
		public ProgressBar progressBar;
		public ImageView playIcon;
		public ImageButton deleteButton;

	}

	private class DeleteClickListener implements View.OnClickListener {

		private DownloadItem article;

		/**
		 * Holds the row's item so that the tap opens the confirmation for that item.
		 */
		public DeleteClickListener(DownloadItem article) {
			super();
			this.article = article;
		}

		@Override
		public void onClick(View v) {

			confirmDelete(article);
		}

	}

	public void setService(Radioservice.PlayerBinder service) {
		this.radioService = service;
	}

	public void setKeyword(String keyword) {
	}

	/**
	 * Confirmation dialog over LocalSecondActivity.instance. Only the positive button acts: it
	 * calls removeDownload, and skips the call when no binder is set. Both buttons dismiss the
	 * dialog.
	 */
	protected void confirmDelete(final DownloadItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalSecondActivity.instance);
		builder.setMessage("确定要删除该文件吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (radioService != null) {
					radioService.removeDownload(item);
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
