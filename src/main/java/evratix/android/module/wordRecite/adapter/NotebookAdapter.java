/*
 * Binds notebook entries to grid cards, where an entry with a null GUID becomes an add card that
 * opens WRCardListAddActivity with the footer flag set. Other entries are inflated once per
 * position and kept in viewCache. Later calls for that position return the cached view and ignore
 * convertView. A GUID lookup in the ReciteBookList decides whether a card shows progress or an add
 * icon. notifyDataSetChanged clears viewCache, so after any data change, including through
 * updateItems, every card is rebuilt from current session data.
 */
package evratix.android.module.wordRecite.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordRecite.activity.WRCardListAddActivity;
import evratix.android.module.wordRecite.common.NotebookConstants;
import evratix.android.module.wordRecite.model.ReciteBookList;
import evratix.android.module.wordRecite.model.ReciteSettings;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.ArrayList;
import java.util.List;

public class NotebookAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private List<NotebookUnit> items;
	private ReciteBookList session;
	private SelectionListener listener;

	public interface SelectionListener {
		public void onSelected(boolean isSelected);
	}

	/**
	 * Cards by position; filled only by getView and emptied on every notifyDataSetChanged.
	 */
	private SparseArray<View> viewCache = new SparseArray<>();

	/**
	 * Copies the given entries; null or empty input gives an empty adapter.
	 */
	public NotebookAdapter(List<NotebookUnit> items, ReciteBookList session, Context context) {
		this.session = session;
		if(this.items == null){
			this.items = new ArrayList<NotebookUnit>();
		}
		if(items != null && items.size() > 0){
			this.items.addAll(items);
		}
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * data must not be null; the contents are replaced, then the cached cards are dropped through
	 * notifyDataSetChanged.
	 */
	public void updateItems(List<NotebookUnit> data) {
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Returns null for a position not bound since the last notifyDataSetChanged, and for add-card
	 * positions, which are never cached.
	 */
	public View getCachedView(int position) {
		return viewCache.get(position);
	}

	@Override
	public int getCount() {
		if(items != null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 无GUID的项为"+"按钮

		if (items.get(position).getGUID() == null) {

			// The add card is inflated fresh on each call and is not cached.
			convertView = inflater.inflate(R.layout.wr_card_add, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent_add = new Intent(context, WRCardListAddActivity.class);
					intent_add.putExtra(NotebookConstants.FOOTER_DISPLAY_KEY, true);
					context.startActivity(intent_add);
				}
			});
		}

		else {

			// A cached card is returned as built, so its name, progress and icon are not refreshed
			// until the cache is cleared.
			if (viewCache.get(position) == null) {

				convertView = inflater.inflate(R.layout.wr_card_item, null);

				// 缓存convertView

				viewCache.put(position, convertView);

				// 初始化

				TextView nameView = (TextView) convertView.findViewById(R.id.tv_card_name);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_wr_card_image);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_wr_card_progress);
				TextView textView = (TextView) convertView.findViewById(R.id.tv_card_count);

				if (nameView != null) {

					// 单词本名称

					nameView.setText(items.get(position).getDisplayName());

				}

				// A non-null result means the notebook is part of the recite session.
				ReciteSettings settings = session.findBook(items.get(position).getGUID());

				// 在学习单词本 ...

				if (settings != null) {

					// 单词本进度

					if (progressBar != null) {

						progressBar.setVisibility(View.VISIBLE);

						if (settings.getWordCount() > 0) {

							// Percent reviewed by integer division: 30 of 120 gives 25, and 1 of 3
							// gives 33. A word count of 0 skips this step, which avoids division
							// by zero and leaves the bar at its current value.
							progressBar.setProgress(settings.getReviewedCount() * 100 / settings.getWordCount());

						}
					}

					// 单词本进度数

					if (textView != null) {

						textView.setVisibility(View.VISIBLE);
						// Shows reviewed over total, for example 30/120.
						textView.setText(String.format("%1$s/%2$s", settings.getReviewedCount(), settings.getWordCount()));

					}

					if(imageView != null) {

						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wr_btn_unselected));

					}
				}

				// 未在学习单词本 ...

				else {

					if(imageView != null) {

						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.wr_btn_add));

					}

					if (progressBar != null) {

						progressBar.setVisibility(View.GONE);

					}

					if (textView != null) {

						textView.setVisibility(View.GONE);

					}

				}

			}

			else {

				// 使用缓存的convertView

				convertView = viewCache.get(position);

			}

		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Refills items with the same entries in the same order. Clearing viewCache here is what
		// makes getView build new cards.
		List<NotebookUnit>tmp = new ArrayList<NotebookUnit>();
		if(items != null && items.size() > 0){
			tmp.addAll(items);
			items.clear();
			items.addAll(tmp);
		}
		viewCache.clear();
		super.notifyDataSetChanged();
	}


}
