/*
 * Binds each ArticleLocal in the list to a download row showing its title, a progress bar, a
 * downloaded/total size text, a play marker and a delete button. For each row, getView asks the
 * shared Radioservice binder two things. The first is whether this row is the item downloading
 * right now; if so the row takes live progress from the binder, and otherwise it uses the stored
 * length. The second is whether this row is the item playing. setBinder must be called before rows
 * are drawn, because getView uses the binder without a null check. The delete button opens a
 * confirm dialog whose positive button asks the binder to remove that download.
 */
package evratix.android.radio.adapter;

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

import evratix.android.radio.R;
import evratix.android.radio.activity.LocalSecondActivity;
import evratix.android.radio.datamodel.ArticleLocal;
import evratix.android.radio.service.Radioservice;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<ArticleLocal> mData;
	private Radioservice.MyBinder binder;

	public DownloadListAdapter(Context context, ArrayList<ArticleLocal> mData) {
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
		// Rows are recycled: a new row is inflated and its child views are cached in a ViewHolder
		// tag once, and a reused row reads the holder back instead of looking the views up again.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_page_item,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.article_title_view_download);
			holder.proText = (TextView) convertView
					.findViewById(R.id.process_text);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progress_Bar);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.play_icon_view_download);
			holder.button = (ImageButton) convertView
					.findViewById(R.id.download_delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position outside the list leaves the recycled row showing whatever it showed before.
		if (position < mData.size()) {
			String currentTitle = mData.get(position).getTitle();
			holder.title.setText(currentTitle);
			// Both lengths are narrowed to int because ProgressBar and getProText work in int.
			int totalLen = (int) mData.get(position).getTotal_len();
			int download_len = (int) mData.get(position).getDownload_len();
			holder.progressBar.setMax(totalLen);
			// Only the row whose title matches the binder's current download name shows the
			// binder's live byte count; every other row uses the length stored in its own
			// ArticleLocal.
			if (currentTitle.equals(binder.getDownloadName())) {
				holder.progressBar.setProgress(binder.getDownloadProcess());
				holder.proText.setText(getProText(binder.getDownloadProcess(),
						totalLen));
			} else {
				holder.progressBar.setProgress(download_len);
				holder.proText.setText(getProText(download_len, totalLen));
			}
			String playTitle = binder.getTitle();
			// The marker is visible only when isPlay is nonzero, a play title exists and it equals
			// this row's title; each other case hides it, so a recycled row never keeps a marker
			// from its previous item.
			if (binder.isPlay() != 0 && playTitle != null) {
				if (playTitle.equals(currentTitle)) {
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			// A new listener is bound on every call, so the delete button refers to this
			// position's article and not the one the recycled row held before.
			holder.button.setOnClickListener(new MyOnclick(mData
					.get(position)));
		}
		return convertView;
	}

	/**
	 * Click listener that carries one row's article to showDeleteDialog.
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

	/**
	 * Formats bytes as downloaded/total text, with values under 1 MB (1048576 bytes) in K and the
	 * rest in M, cut rather than rounded to one decimal; e.g. download 512000 gives 500.0K and
	 * total 3145728 gives 3.0M, so the result is "500.0K/3.0M".
	 */
	private String getProText(int download, int total) {
		String download_temp = null;
		String total_temp = null;
		float download_f = download / (float) (1024 * 1024);
		float total_f = total / (float) (1024 * 1024);
		if (download_f < 1.0f) {
			float download_f2 = (float) download / 1024.0f;
			// Cutting at the point plus two characters keeps one decimal digit: "500.0" + "00"
			// becomes "500.000", which is cut to "500.0".
			download_temp = download_f2 + "00";
			download_temp = download_temp.substring(0,
					download_temp.indexOf(".") + 2);
			download_temp = download_temp + "K";
		} else {
			download_temp = download_f + "";
			download_temp = download_temp.substring(0,
					download_temp.indexOf(".") + 2);
			download_temp = download_temp + "M";
		}
		if (total_f < 1.0f) {
			// Totals under 1 MB use integer division and so carry no decimal: 512000 bytes becomes
			// "500K".
			int total_f2 = total / 1024;
			total_temp = total_f2 + "K";
		} else {
			total_temp = total_f + "";
			total_temp = total_temp.substring(0,
					total_temp.indexOf(".") + 2);
			total_temp = total_temp + "M";
		}

		return download_temp + "/" + total_temp;
	}

	/**
	 * Only swaps the list reference and does not notify the view, so the caller decides when rows
	 * are redrawn.
	 */
	public void setData(ArrayList<ArticleLocal> mData) {
		this.mData = mData;
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView proText;
		public ProgressBar progressBar;
		public ImageView imageView;
		public ImageButton button;
	}

	public void setSelectItem(String title) {

	}

	/**
	 * The dialog takes LocalSecondActivity's static activityInstance as its context, not this
	 * adapter's context, so that instance must exist when delete is pressed. Confirming calls
	 * deleteDownloading only if a binder is set; both buttons then dismiss the dialog.
	 */
	protected void showDeleteDialog(final ArticleLocal articleLocal) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LocalSecondActivity.activityInstance);
		builder.setMessage("确定要删除该文件吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (binder != null) {
							binder.deleteDownloading(articleLocal);
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
