/*
 * Backs a list view with one row per Record taken from the list given to the constructor. Each row
 * view is filled from the Record at its position, and a row the list view hands back for reuse is
 * refilled rather than inflated again. Item ids are simply the row positions.
 */
package valnevia.android.wordchallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;
import valnevia.android.wordchallenge.data.Record;

import java.util.List;

/**
 * One row per played round: its day, its level and the percent of players it beat.
 */
public class RecordListAdapter extends BaseAdapter {

	private Context context;
	private List<Record> records;

	public RecordListAdapter(Context context, List<Record> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list view has none to recycle; a recycled row
		// already holds the three text views and just gets new texts.
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.record_item, null);
		}
		Record record = records.get(position);
		((TextView) v.findViewById(R.id.tv_dateTime)).setText(record.TimeStr);
		((TextView) v.findViewById(R.id.tv_level)).setText(record.Level);
		((TextView) v.findViewById(R.id.tv_rankScore)).setText(String.valueOf(record.Rank) + "%");
		return v;
	}
}
