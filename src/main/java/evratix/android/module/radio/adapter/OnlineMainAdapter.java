/*
 * Binds a list of maps into online_main_item rows. Each row shows only the value stored under
 * "title", with the TextView cached in a ViewHolder tag.
 */
package evratix.android.module.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;

import java.util.List;
import java.util.Map;

public class OnlineMainAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> rows;
	/**
	 * Starts at -1 and changes only when setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public OnlineMainAdapter(Context context, List<Map<String, Object>> rows) {
		this.inflater = LayoutInflater.from(context);
		this.rows = rows;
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.online_main_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.online_main_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// The "title" value must be a String or null; any other type fails the cast.
		String title = (String) this.rows.get(position).get("title");

		holder.titleView.setText(title);

		return convertView;

	}

	/**
	 * Replaces the row list; the count and the titles follow the new list the next time rows are
	 * bound.
	 */
	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;

	}

	public final class ViewHolder {

		public TextView titleView;

	}
}
