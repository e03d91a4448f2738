/*
 * Renders suggestion rows from a list of string maps. Each map supplies two word parts and an
 * explanation under the keys wordPart1, wordPart2 and wordExp. Inflated rows cache their widgets
 * in a ViewHolder kept as the view tag. The divider image is made visible on every bind.
 */
package evratix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> suggestions;
	private LayoutInflater inflater = null;
	private Context context;

	public SuggestionAdapter(ArrayList<HashMap<String, String>> array, Context context) {
		this.context = context;
		// The list is held by reference; rows change once the caller updates it and calls
		// notifyDataSetChanged.
		suggestions = array;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView partOneView;

		public TextView partTwoView;

		public TextView expView;

		public ImageView splitView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.auto_item, null);
			holder.partOneView = (TextView) view.findViewById(R.id.auto_word_part1);
			holder.partTwoView = (TextView) view.findViewById(R.id.auto_word_part2);
			holder.expView = (TextView) view.findViewById(R.id.auto_exp);
			holder.splitView = (ImageView) view.findViewById(R.id.auto_splitimg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A map that lacks one of these keys gives null from get for that field.
		holder.partOneView.setText(suggestions.get(position).get("wordPart1"));
		holder.partTwoView.setText(suggestions.get(position).get("wordPart2"));
		holder.expView.setText(suggestions.get(position).get("wordExp"));
		// Visibility is set on every bind, not once at inflation, so a recycled row always shows
		// the divider.
		holder.splitView.setVisibility(View.VISIBLE);

		return view;
	}
}
