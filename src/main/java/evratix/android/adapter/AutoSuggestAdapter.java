/*
 * Supplies list rows for autocomplete suggestions, each a pair of word and explanation, and splits
 * the word into the part covered by the current query and the rest. updateSuggestions swaps in a
 * new list and query together and then triggers a redraw. getView reads both of them, so the query
 * has to be set before any row is drawn. Inflated rows keep their three TextViews in a ViewHolder
 * stored as the view tag, so recycled rows skip the lookups.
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

public class AutoSuggestAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<Pair<String, String>> suggestions = null;
	/**
	 * Stays null until updateSuggestions is first called; query.length() in getView would then
	 * throw, and the catch there blanks the row.
	 */
	private String query;

	public AutoSuggestAdapter(Context context) {
		this.suggestions = new ArrayList<Pair<String, String>>();
		this.context = context;
	}

	public void updateSuggestions(ArrayList<Pair<String, String>> newSuggestions, String q) {
		// The caller's list is kept by reference, so later changes to it show up on the next
		// redraw.
		this.suggestions = newSuggestions;
		query = q;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.autosugg_item, null);
			holder = new ViewHolder((TextView) view.findViewById(R.id.tv_auto_word_part1),
					(TextView) view.findViewById(R.id.tv_auto_word_part2), (TextView) view.findViewById(R.id.tv_auto_exp));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		try {
			Pair<String, String> suggestion = suggestions.get(position);
			// Example: with query "ap" and suggestion "apple", the first part is "ap" and the
			// second part is "ple"; a word no longer than the query goes whole into the first
			// part.
			if (suggestion.first.length() > query.length())
				holder.firstPartView.setText(suggestion.first.substring(0, query.length()));
			else
				holder.firstPartView.setText(suggestion.first);
			if (suggestion.first.length() > 1)
				holder.secondPartView.setText(suggestion.first.substring(query.length()));
			else
				holder.secondPartView.setText("");
			holder.expView.setText(suggestion.second);
		} catch (Exception e) {
			holder.firstPartView.setText("");
			holder.secondPartView.setText("");
			holder.expView.setText("");
		}
		return view;
	}

	static class ViewHolder {
		public TextView firstPartView = null;
		public TextView secondPartView = null;
		public TextView expView = null;

		public ViewHolder(TextView firstPartView, TextView secondPartView, TextView expView) {
			this.firstPartView = firstPartView;
			this.secondPartView = secondPartView;
			this.expView = expView;
		}
	}
}
