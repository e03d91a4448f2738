/*
 * Binds downloaded ArticleLocal entries to rows with a title, a source name with a check icon, a
 * play marker and a delete button. getView reads the Radioservice binder given through setBinder
 * to show the marker only on the title now playing. The binder is used there without a null check,
 * so it must be set before rows are drawn. The delete button opens a confirm dialog whose positive
 * button calls the binder's deleteDownload for that row's article.
 */
package evratix.android.radio.adapter;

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

import evratix.android.radio.R;
import evratix.android.radio.activity.LocalSecondActivity;
import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.service.Radioservice;

import java.util.ArrayList;

public class LocalListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<ArticleLocal> mData;
	private Radioservice.MyBinder binder;

	public LocalListAdapter(Context context, ArrayList<ArticleLocal> mData) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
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

		// A new row is inflated and its child views are cached in a ViewHolder tag once; a
		// recycled row reads the holder back.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.second_list_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.article_title_view);
			holder.sourceTitle = (TextView) convertView
					.findViewById(R.id.source_title_view);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.play_icon_view);
			holder.button = (ImageButton) convertView
					.findViewById(R.id.second_list_done);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must lie within mData, since mData.get throws otherwise.
		String ptitle = mData.get(position).getTitle();
		holder.title.setText(ptitle);
		holder.sourceTitle.setText(mData.get(position).getSourceName());
		// setCompoundDrawables uses the drawable's existing bounds, which start empty, so they are
		// set to 20 by 20 pixels first or the icon would not show.
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.check_normal);
		drawable.setBounds(0, 0, 20, 20);
		holder.sourceTitle.setCompoundDrawables(drawable, null, null, null);
		// The icon and listener are reset on every bind, so a recycled row always deletes its own
		// article.
		holder.button.setImageResource(R.drawable.delete_recode_icon);
		holder.button.setOnClickListener(new MyOnclick(mData.get(position)));
		String playTitle = binder.getTitle();
		// The marker shows only when isPlay is nonzero and the binder's title equals this row's
		// title; otherwise it is hidden.
		if (binder.isPlay() != 0 && playTitle != null) {
			if (playTitle.equals(ptitle)) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Replaces the list reference without notifying the view.
	 */
	public void setData(ArrayList<ArticleLocal> mData) {
		this.mData = mData;
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView sourceTitle;
		public ImageView imageView;
		public ImageButton button;
	}

	public void setSelectItem(String title) {

	}

	/**
	 * Built on LocalSecondActivity's static activityInstance. Confirming calls deleteDownload only
	 * when a binder is set; both buttons dismiss.
	 */
	protected void showDeleteDialog(final ArticleLocal articleLocal) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LocalSecondActivity.activityInstance);
		builder.setMessage("确定要删除该文件吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (binder != null) {
							binder.deleteDownload(articleLocal);
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Holds one row's article so the click opens the delete dialog for that article.
	 */
	private class MyOnclick implements View.OnClickListener {

		private ArticleLocal articleLocal;

		public MyOnclick(ArticleLocal articleLocal) {
			this.articleLocal = articleLocal;
		}

		@Override
		public void onClick(View v) {
			showDeleteDialog(articleLocal);
		}

	}
}
