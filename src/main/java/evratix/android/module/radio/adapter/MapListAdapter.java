/*
 * Binds a list of string maps, read by their "title" and "sourceName" keys, into second_list_item
 * rows. Each row has a position number, a download button and play markers driven by a
 * Radioservice.PlayerBinder. Titles already present in the binder's history list are drawn in the
 * disabled colour. Tapping an undownloaded row's button first notifies the DownloadCallback, then
 * passes the row map to the binder's addDownload, then logs an analytics event. Any exception
 * while binding a row is logged, and the row view is returned as far as it was filled.
 */
package evratix.android.module.radio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.radio.datamodel.PlayHistoryItem;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.UmengEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, String>> rows;
	private Radioservice.PlayerBinder radioService;
	/**
	 * The listener's onClick calls this without a null check, so it must be supplied whenever
	 * download buttons can be tapped.
	 */
	private DownloadCallback callback;

	public interface DownloadCallback {
		void onDownloadRequested();
	}

	public MapListAdapter(Context context, List<Map<String, String>> rows,
			DownloadCallback callback) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.rows = rows;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return rows.size();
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
		// The whole bind runs inside a try block. A row whose binding throws is logged with its
		// position instead of stopping the list.
		try {

			// The title is read before the row view exists because every later step matches on it.
			String title = this.rows.get(position).get("title");
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.second_list_item, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.article_title_view);

				holder.sourceView = (TextView) convertView
						.findViewById(R.id.source_title_view);
				holder.playIcon = (ImageView) convertView
						.findViewById(R.id.play_icon_view);
				holder.playingIcon = (ImageView) convertView
						.findViewById(R.id.iv_bingradio_playingicon);
				holder.deleteButton = (ImageButton) convertView
						.findViewById(R.id.second_list_done);
				holder.sortPosition = (TextView) convertView
						.findViewById(R.id.article_sort_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Defaults, including the unclickable button, are restored on every bind. This way a
			// recycled row drops the grey, highlight and button state of its previous title.
			holder.titleView.setTextColor(context.getResources().getColor(
					evratix.android.utility.R.color.txt_L2));
			holder.sortPosition.setTextColor(context.getResources().getColor(
					evratix.android.utility.R.color.txt_L2));
			holder.playingIcon.setVisibility(View.GONE);
			holder.sortPosition.setVisibility(View.VISIBLE);
			holder.titleView.setText(title);
			holder.sortPosition.setText(position + 1 + "");
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.deleteButton.setClickable(false);
			// A linear scan of the history list: the first entry with an equal title greys the row
			// and ends the loop. A null list leaves the default colours.
			ArrayList<PlayHistoryItem> list = this.radioService.getHistoryList();
			if (list != null) {
				// 已在列表中的条目显示为灰色
				for (PlayHistoryItem item :list ) {
					if (item.getTitle().equals(title)) {
						holder.titleView.setTextColor(context.getResources().getColor(
								evratix.android.utility.R.color.txt_disabled));
						holder.sortPosition.setTextColor(context.getResources().getColor(
								evratix.android.utility.R.color.txt_disabled));
						break;
					}
				}
			}

			holder.sourceView.setText(this.rows.get(position).get("sourceName"));
			// Download state decides the button. A finished download is checked first; idle titles
			// then get a clickable download button; titles that are downloading or unfinished get
			// the in-progress icon.
			if (radioService.isDownloaded(title)) {
				// 已下载
				holder.deleteButton
						.setImageResource(R.drawable.radio_down_complete);
				holder.deleteButton.setClickable(false);
			} else if (!radioService.isDownloading(title)
					&& !radioService.isUnfinished(title)) {
				// 未下载
				holder.deleteButton.setImageResource(R.drawable.downloadli_black);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.sourceView.setCompoundDrawables(null, null, null, null);
				holder.deleteButton.setClickable(true);
				// The row map itself is handed to the listener and later passed to addDownload.
				holder.deleteButton
						.setOnClickListener(new DownloadClickListener(
								rows.get(position)));
			} else {
				// 下载中
				holder.deleteButton
						.setImageResource(R.drawable.downloadli_tapping_2);
				holder.sourceView.setCompoundDrawables(null, null, null, null);
				holder.deleteButton.setClickable(false);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}

			String playingTitle = radioService.getCurrentTitle();
			// This runs after the history scan, so in state 2 the navigation colour replaces the
			// disabled grey on the matching row. In other states the matching row only gains
			// playIcon.
			if (radioService.getState() == 2) {
				if (playingTitle != null) {
					if (playingTitle.equals(title)) {
						holder.playingIcon.setVisibility(View.VISIBLE);
						holder.sortPosition.setVisibility(View.GONE);
						holder.titleView.setTextColor(context.getResources()
								.getColor(evratix.android.utility.R.color.navigation));
					}
				}
			}
			if (radioService.getState() != 2) {
				if (playingTitle != null) {
					if (playingTitle.equals(title)) {
						// 当前正在播放
						holder.playIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception ex) {
			Log.e("MapListAdapter", "getView failed at position " + position, ex);
		}

		return convertView;

	}

	public void setRows(List<Map<String, String>> rows) {
		this.rows = rows;
	}

	public final class ViewHolder {

		public TextView titleView;
		public TextView sourceView;
		public ImageView playIcon;
		public ImageView playingIcon;
		public ImageButton deleteButton;
		public TextView sortPosition;

	}

	private class DownloadClickListener implements View.OnClickListener {

		private Map<String, String> params;

		public DownloadClickListener(Map<String, String> params) {
			super();
			this.params = params;
		}

		@Override
		public void onClick(View v) {
			// The button is set to in-progress and made unclickable first. The callback then runs
			// before addDownload, so the owner learns of the request before the binder receives
			// it.
			ImageButton pb = (ImageButton) v;
			pb.setImageResource(R.drawable.downloadli_tapping_2);
			pb.setClickable(false);
			callback.onDownloadRequested();
			radioService.addDownload(params);
			// Logs the radioItemDownload event through UmengEvents, using the adapter's context.
			UmengEvents.logEvent(null, context, UmengEvents.radioItemDownload);

		}
	}

	public void setService(Radioservice.PlayerBinder service) {
		this.radioService = service;
	}

	public void setKeyword(String keyword) {

	}
}
