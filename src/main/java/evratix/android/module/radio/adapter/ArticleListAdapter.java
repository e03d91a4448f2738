/*
 * Binds a list of PlayHistoryItem entries into second_list_item rows. Each row shows the title,
 * the source name, its 1-based position, a download button whose icon and click behaviour follow
 * the download state, and play markers that follow the current title and state. All of this state
 * comes from the Radioservice.PlayerBinder given to setService, so setService must run before the
 * list first calls getView. Tapping the download button builds a parameter map from the row's item
 * and passes it to the binder's addDownload. confirmDelete instead asks the user before calling
 * deleteItem.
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
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.radio.activity.LocalSecondActivity;
import evratix.android.module.radio.datamodel.DownloadItem;
import evratix.android.module.radio.datamodel.PlayHistoryItem;
import evratix.android.module.radio.service.Radioservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArticleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PlayHistoryItem> items;
	/**
	 * Binder used for every download and playback query in getView; it stays null until setService
	 * is called.
	 */
	private Radioservice.PlayerBinder radioService;

	public ArticleListAdapter(Context context, ArrayList<PlayHistoryItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The row count follows whichever list was last given to the constructor or to setItems.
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
		// A new row is inflated once and its child views are cached in a ViewHolder tag. Recycled
		// rows reuse that tag instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.second_list_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.article_title_view);

			holder.sourceView = (TextView) convertView
					.findViewById(R.id.source_title_view);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.play_icon_view);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.second_list_done);
			holder.playingIcon = (ImageView) convertView
					.findViewById(R.id.iv_bingradio_playingicon);
			holder.sortPosition = (TextView) convertView
					.findViewById(R.id.article_sort_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = items.get(position).getTitle();

		// Colour and visibility are reset on every bind because rows are recycled. Without this, a
		// row reused from the playing title would keep its highlight and its hidden position
		// number.
		holder.titleView.setTextColor(context.getResources().getColor(
				evratix.android.utility.R.color.txt_L2));
		
		holder.sortPosition.setTextColor(context.getResources().getColor(
				evratix.android.utility.R.color.txt_L2));
		holder.playingIcon.setVisibility(View.GONE);
		holder.sortPosition.setVisibility(View.VISIBLE);
		holder.playIcon.setVisibility(View.INVISIBLE);
		holder.titleView.setText(title);
		holder.sourceView.setText(items.get(position).getSourceName());
		// The position is shown 1-based, so the first row reads 1.
		holder.sortPosition.setText(position+1+"");
		// The branches are checked in order. A finished download comes first; then a title that is
		// neither downloading nor unfinished gets a live download button; anything else shows the
		// in-progress icon with clicks disabled.
		if (radioService.isDownloaded(title)) {
			// 已下载
			holder.deleteButton.setImageResource(R.drawable.radio_down_complete);
			holder.deleteButton.setClickable(false);
		} else if (!radioService.isDownloading(title)
				&& !radioService.isUnfinished(title)) {
			// 未下载
			holder.deleteButton.setImageResource(R.drawable.downloadli_black);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.sourceView.setCompoundDrawables(null, null, null, null);
			holder.deleteButton.setClickable(true);
			// A fresh listener carrying this row's parameters is attached on each bind, replacing
			// whatever listener a recycled row had.
			holder.deleteButton
					.setOnClickListener(new DownloadClickListener(
							buildArticleParams(items.get(position))));
		} else {
			// 下载中
			holder.deleteButton
					.setImageResource(R.drawable.downloadli_tapping_2);
			holder.sourceView.setCompoundDrawables(null, null, null, null);
			holder.deleteButton.setClickable(false);
			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		// Titles are compared with equals, so every row whose title matches the current one gets
		// the marker, duplicates included.
		String playingTitle = this.radioService.getCurrentTitle();
		// In state 2 the matching row swaps its position number for playingIcon and takes the
		// navigation colour. In any other state the matching row only shows playIcon.
		if (this.radioService.getState() == 2) {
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
				} else {
					// 未在播放
					holder.playIcon.setVisibility(View.INVISIBLE);
				}
			}
		}

		return convertView;
	}

	public void setItems(ArrayList<PlayHistoryItem> items) {
		this.items = items;
	}

	public final class ViewHolder {

		public TextView titleView;
		public TextView sourceView;
		public ImageView playIcon;
		public ImageButton deleteButton;
		public ImageView playingIcon;
		public TextView sortPosition;

	}

	/**
	 * Starts a download for one row when its button is tapped.
	 */
	private class DownloadClickListener implements View.OnClickListener {

		private Map<String, String> params;

		public DownloadClickListener(Map<String, String> params) {
			super();
			this.params = params;
		}

		@Override
		public void onClick(View v) {
			// The button switches to the in-progress icon and stops taking clicks before the
			// request is sent, so repeated taps do not add the same parameters again.
			ImageButton pb = (ImageButton) v;
			pb.setImageResource(R.drawable.downloadli_tapping_2);
			pb.setClickable(false);
			radioService.addDownload(this.params);
		}

	}

	/**
	 * Builds the map handed to addDownload: title, source name, article text, the original URL
	 * with every "?download" removed, and a start position of "0". For example, a URL ending in
	 * "a.mp3?download" becomes one ending in "a.mp3".
	 */
	private Map<String, String> buildArticleParams(PlayHistoryItem item) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", item.getTitle());
		params.put("sourceName", item.getSourceName());
		String originalurl = item.getOriginalUrl();
		originalurl = originalurl.replace("?download", "");
		params.put("originalurl", originalurl);
		params.put("articletext", item.getArticleText());
		params.put("startPo", 0 + "");
		return params;
	}

	public void setService(Radioservice.PlayerBinder service) {
		this.radioService = service;
	}

	public void setKeyword(String keyword) {
		
	}

	/**
	 * Shows a confirmation dialog over LocalSecondActivity.instance. Only the positive button
	 * deletes: it calls deleteItem with true, and skips the call when no binder has been set. Both
	 * buttons dismiss the dialog.
	 */
	protected void confirmDelete(final DownloadItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalSecondActivity.instance);
		builder.setMessage("确定要删除该文件吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (radioService != null) {
					radioService.deleteItem(item, true);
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
