/*
 * Feeds an autocomplete list in which each entry pairs a suggested word with its explanation. Each
 * word is drawn in two parts: a prefix as long as the typed query, then the remainder. Callers
 * push new results and the query through update, which triggers a redraw. Rows are recycled
 * through a view holder kept in each view's tag.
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

/**
 * This class is for list view adapter of auto sugg.
 *
 */
public class AutosuggListViewAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<Pair<String, String>> mAutoSuggList = null;
	private String mQuery;

	public AutosuggListViewAdapter(Context context) {
		mAutoSuggList = new ArrayList<Pair<String, String>>();
		this.context = context;
	}

	public void update(ArrayList<Pair<String, String>> autoSuggList, String query) {
		// An empty result is ignored, so the previous suggestions and query stay on screen instead
		// of the list being cleared.
		if (autoSuggList.size() != 0) {
			mAutoSuggList = autoSuggList;
			mQuery = query;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mAutoSuggList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAutoSuggList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.autosugg_item, null);
			viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.tv_auto_word_part1),
										(TextView) convertView.findViewById(R.id.tv_auto_word_part2),
										(TextView) convertView.findViewById(R.id.tv_auto_exp));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try
		{
			Pair<String, String> autoSuggItem = mAutoSuggList.get(position);
			// With query "ap" and word "apple", part1 is "ap" and part2 is "ple". For the word
			// "ap", part1 is the whole word and part2 is the empty remainder.
			if(autoSuggItem.first.length() > mQuery.length())
				viewHolder.tv_auto_word_part1.setText(autoSuggItem.first.substring(0, mQuery.length()));
			else
				viewHolder.tv_auto_word_part1.setText(autoSuggItem.first);

			if(autoSuggItem.first.length() > 1)
				viewHolder.tv_auto_word_part2.setText(autoSuggItem.first.substring(mQuery.length()));
			else
				viewHolder.tv_auto_word_part2.setText("");

			viewHolder.tv_definition.setText(autoSuggItem.second);
		}
		catch (Exception e) {
			viewHolder.tv_auto_word_part1.setText("");
			viewHolder.tv_auto_word_part2.setText("");
			viewHolder.tv_definition.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_auto_word_part1 = null;
		public TextView tv_auto_word_part2 = null;
		public TextView tv_definition = null;

		public ViewHolder(TextView auto_word1, TextView auto_word2, TextView definition) {
			tv_auto_word_part1 = auto_word1;
			tv_auto_word_part2 = auto_word2;
			tv_definition = definition;
		}
	}
}
