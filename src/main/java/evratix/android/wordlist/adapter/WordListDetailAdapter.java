/*
 * Binds a WordUnit list to rows that show the headword, quick definition and user note. The public
 * toggleExp flag switches between a full view and a headword-only view. The public checkedMap,
 * keyed by headword, marks selected rows with a highlight background. The constructor seeds every
 * headword as unchecked; callers flip entries in checkedMap or change toggleExp and then call
 * notifyDataSetChanged, and getView reads both on every redraw. Because the map is keyed by
 * headword, two entries with the same headword share one checked flag.
 */
package evratix.android.wordlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.wordlist.R;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordListDetailAdapter extends BaseAdapter {

	public boolean toggleExp = true;
	private LayoutInflater inflater = null;
	private List<WordUnit> list;
	private Context context;
	
	/**
	 * Every headword shown needs an entry here, because getView unboxes the Boolean for each row.
	 * initMap supplies entries only for the words in the list at the time it runs.
	 */
	public Map<String, Boolean> checkedMap;

	public WordListDetailAdapter(List<WordUnit> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		checkedMap = new HashMap<String, Boolean>();
		initMap();
	}
	
	/**
	 * Puts false for every headword currently in the list, which clears any selection of those
	 * words. Keys for headwords no longer in the list are left in place.
	 */
	public void initMap() {
		for (WordUnit wordUnit : list) {
			checkedMap.put(wordUnit.getHeadWord(), false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final WordUnit wu = list.get(position);
		final String headWord = wu.getHeadWord();
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wordlist_item, null);
			holder.word1 = (TextView) convertView.findViewById(R.id.wordlist_word1);
			holder.wordexp = (TextView) convertView.findViewById(R.id.wordlist_exp);
			holder.word2 = (TextView) convertView.findViewById(R.id.wordlist_word2);
			holder.userNote = (TextView) convertView.findViewById(R.id.wordlist_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.word1.setText(headWord);
		holder.word2.setText(headWord);
		holder.wordexp.setText(list.get(position).getQuickDefinition());
		String note = wu.getUserNote();
		holder.userNote.setText("附注: " + note);
		
		// In expanded mode, word1 is shown and word2 hidden. The definition and the note are shown
		// only when they have text, so an empty definition, or a null or empty note, collapses its
		// line.
		if (toggleExp == true) {
			holder.word1.setVisibility(View.VISIBLE);
			holder.word2.setVisibility(View.GONE);
			holder.wordexp.setVisibility(View.VISIBLE); // 初始化时候，需要重设查词的可见性..
			
			if (!holder.wordexp.getText().toString().isEmpty()) {
				holder.wordexp.setVisibility(View.VISIBLE);
			} else {
				holder.wordexp.setVisibility(View.GONE);
			}
			
			if (note == null) {
				note = "";
			}
			
			if (!note.isEmpty()) {
				holder.userNote.setVisibility(View.VISIBLE);
			} else {
				holder.userNote.setVisibility(View.GONE);
			}
		} else {
			holder.word1.setVisibility(View.GONE);
			holder.word2.setVisibility(View.VISIBLE);
			holder.wordexp.setVisibility(View.GONE);
			holder.userNote.setVisibility(View.GONE);
		}
		
		//set background color according to current checked flag in checkedMap
		if(checkedMap.get(headWord) == true) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.setting_selected));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView word1;
		public TextView wordexp;
		public TextView word2;
		public TextView userNote;
	}
	
	public void notifyDataSetChanged() {
		List<WordUnit> newlist = new ArrayList<WordUnit>();
		newlist.addAll(list);
		list.clear();
		list.addAll(newlist);
		super.notifyDataSetChanged();
	}
}
