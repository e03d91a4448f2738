/*
 * Feeds a ListView with rows of two text sections, each taken from a Pair of strings. An optional
 * header pair, when set, sits at position 0 and shifts every list item down by one, and getCount,
 * getItem and getView all follow that offset. Rows reuse recycled views through a holder stored in
 * the view tag. Both setters replace the backing list and refresh the view.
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

public class HistoryAdapter2 extends BaseAdapter {

	/**
	 * Caches the two TextViews of a row so a recycled row skips findViewById.
	 */
	static class HistoryViewHolder {
		public TextView firstSection = null;
		public TextView secondSection = null;
		public HistoryViewHolder(TextView first, TextView second) {
			this.firstSection = first;
			this.secondSection = second;
		}
	}
	private Context context = null;
	private ArrayList<Pair<String, String>> items = null;
	private Pair<String, String> headerItem = null;

	public HistoryAdapter2(Context context,  ArrayList<Pair<String, String>> results) {
		this.context = context;
		this.items = results;
	}

	public HistoryAdapter2(Context context,  ArrayList<Pair<String, String>> results,
							  Pair<String, String> headItem) {
		this.context = context;
		this.items = results;
		this.headerItem = headItem;
	}

	public Pair<String, String> getHeaderItem() {
		return headerItem;
	}

	/**
	 * Replaces list and header together; passing null as the header removes the header row.
	 */
	public void setData(ArrayList<Pair<String, String>> items, Pair<String, String> headItem) {
		this.items = items;
		this.headerItem = headItem;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the current header, so any header row stays at position 0.
	 */
	public void setItems(ArrayList<Pair<String, String>> newItems) {
		this.items = newItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With a header, 3 items give a count of 4.
		if (headerItem == null) {
			return items.size();
		} else {
			return items.size() + 1;
		}
	}
	
	/**
	 * With a header, position 0 returns it and position 2 maps to items.get(1).
	 */
	@Override
	public Object getItem(int position) {
		if (headerItem == null) {
			return items.get(position);
		} else {
			if (position == 0) {
				return headerItem;
			}
			return items.get(position - 1);
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_translate_history, null);
			viewHolder = new HistoryViewHolder((TextView)convertView.findViewById(R.id.tv_history_first_section),
					(TextView)convertView.findViewById(R.id.tv_history_second_section));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
		}
		// The header row goes through getItem like any other row, so it renders with the same
		// layout.
		Pair<String, String> result = (Pair<String, String>)getItem(position);
		viewHolder.firstSection.setText(result.first);
		viewHolder.secondSection.setText(result.second);
		return convertView;
	}
	
}
