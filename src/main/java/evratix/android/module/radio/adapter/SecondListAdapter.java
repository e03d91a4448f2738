/*
 * Binds downloaded DownloadItem entries into second_list_item rows. Each row shows the title, the
 * source name with a check icon, the 1-based position, a delete button and play markers from a
 * Radioservice.PlayerBinder. The delete button opens a confirmation dialog, and its positive
 * answer calls the binder's deleteItem with false. setService must be called before binding
 * because getView queries the binder on every row.
 */
package evratix.android.module.radio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import evratix.android.module.radio.service.Radioservice;

import java.util.ArrayList;

public class SecondListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DownloadItem> items;
	private Context context;
	private Radioservice.PlayerBinder radioService;

	public SecondListAdapter(Context context, ArrayList<DownloadItem> items) {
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
		// Views are looked up once per inflated row and cached in the ViewHolder tag.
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
			holder.sortPosition = (TextView) convertView
					.findViewById(R.id.article_sort_position);
			holder.playingIcon = (ImageView) convertView
					.findViewById(R.id.iv_bingradio_playingicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = items.get(position).getTitle();
		holder.titleView.setText(title);
		holder.sourceView.setText(items.get(position).getSourceName());

		// A new check drawable is loaded on each bind and given 20 by 20 pixel bounds.
		// setCompoundDrawables draws a drawable at the bounds it already has, so this sets its
		// size beside the source text.
		Drawable draw = context.getResources().getDrawable(
				R.drawable.check_normal);
		draw.setBounds(0, 0, 20, 20);

		holder.sortPosition.setText(position + 1 + "");
		holder.sourceView.setCompoundDrawables(draw, null, null, null);

		// The delete icon and a listener for this row's item replace whatever a recycled row held.
		holder.deleteButton.setImageResource(R.drawable.delete_recode_icon);
		holder.deleteButton.setOnClickListener(new DeleteClickListener(items.get(position)));
				
		
		// Colour and marker visibility are reset so that a recycled row does not keep the playing
		// highlight.
		holder.titleView.setTextColor(context.getResources().getColor(
				evratix.android.utility.R.color.txt_L2));
		holder.sortPosition.setTextColor(context.getResources().getColor(
				evratix.android.utility.R.color.txt_L2));
		holder.playingIcon.setVisibility(View.GONE);
		holder.sortPosition.setVisibility(View.VISIBLE);

		holder.titleView.setText(title);
		holder.sortPosition.setText(position + 1 + "");
		holder.playIcon.setVisibility(View.INVISIBLE);

		String playingTitle = radioService.getCurrentTitle();
		// In state 2 the row whose title equals the current title swaps its number for playingIcon
		// and takes the navigation colour. In other states that row shows playIcon. Matching uses
		// equals, so duplicate titles all get the marker.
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

		return convertView;
	}

	public void setItems(ArrayList<DownloadItem> items) {
		this.items = items;
	}

	public final class ViewHolder {

		public TextView titleView;
		public TextView sourceView;
		public ImageView playIcon;
		public ImageButton deleteButton;

		public TextView sortPosition;
		public ImageView playingIcon;

	}

	private class DeleteClickListener implements View.OnClickListener {

		private DownloadItem item;

		/**
		 * Keeps the item so the confirmation targets this row.
		 */
		public DeleteClickListener(DownloadItem article) {
			super();
			this.item = article;
		}

		@Override
		public void onClick(View v) {

			confirmDelete(item);
		}

	}

	public void setService(Radioservice.PlayerBinder service) {
		this.radioService = service;
	}

	public void setKeyword(String keyword) {
	}

	/**
	 * Confirmation dialog over LocalSecondActivity.instance. The positive button calls deleteItem
	 * with false when a binder is set. Both buttons dismiss the dialog.
	 */
	protected void confirmDelete(final DownloadItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalSecondActivity.instance);
		builder.setMessage("确定要删除该文件吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (radioService != null) {
					radioService.deleteItem(item, false);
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
