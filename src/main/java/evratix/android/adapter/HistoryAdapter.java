/*
 * Shows history entries as word and explanation pairs, with an optional pinned entry at row 0.
 * When a pinned item is present, getCount and getItem shift history indices by one. getView reads
 * every row through getItem, so it follows the same offset. setItems replaces the backing list,
 * and in its two-argument form also the pinned item, then redraws.
 */
package evratix.android.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<Pair<String, String>> historyItems = null;
	private Pair<String, String> pinnedItem = null;

	/**
	 * Without a pinned item the rows are exactly historyItems.
	 */
	public HistoryAdapter(Context context, ArrayList<Pair<String, String>> historyItems) {
		this.context = context;
		this.historyItems = historyItems;
	}

	public HistoryAdapter(Context context, ArrayList<Pair<String, String>> historyItems, Pair<String, String> pinnedItem) {
		this.context = context;
		this.historyItems = historyItems;
		this.pinnedItem = pinnedItem;
	}

	public Pair<String, String> getPinnedItem() {
		return pinnedItem;
	}

	public void setItems(ArrayList<Pair<String, String>> historyItems, Pair<String, String> pinnedItem) {
		this.historyItems = historyItems;
		this.pinnedItem = pinnedItem;
		notifyDataSetChanged();
	}
	/**
	 * Keeps the current pinned item, including one set earlier through the two-argument form.
	 */
	public void setItems(ArrayList<Pair<String, String>> historyItems ) {
		this.historyItems=historyItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: a pinned item plus three history entries gives four rows.
		return pinnedItem == null ? historyItems.size() : historyItems.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// With a pinned item, position 0 returns it and position 2 returns historyItems.get(1).
		return pinnedItem == null ? historyItems.get(position) : (position == 0 ? pinnedItem : historyItems.get(position - 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.history_item, null);
			holder = new ViewHolder((TextView) view.findViewById(R.id.tv_history_item_word), (TextView) view.findViewById(R.id.tv_history_item_exp));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The cast cannot be checked because getItem returns Object; both of its branches yield a
		// Pair<String, String>.
		@SuppressWarnings("unchecked")
		Pair<String, String> historyItem = (Pair<String, String>) getItem(position);
		holder.wordView.setText(historyItem.first);
		holder.expView.setText(historyItem.second);
		return view;
	}

	static class ViewHolder {
		public TextView wordView = null;
		public TextView expView = null;

		public ViewHolder(TextView wordView, TextView expView) {
			this.wordView = wordView;
			this.expView = expView;
		}
	}
}
