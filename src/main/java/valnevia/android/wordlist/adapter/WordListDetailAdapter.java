/*
 * Feeds a notebook's words to a list view, one row per word with its headword, quick definition
 * and user note. The public toggleExp flag switches every row between a detailed form (headword,
 * definition and note, the last two hidden when empty) and a headword-only form. The public
 * checkedMap, keyed by headword, marks selected rows with a highlight background. The constructor
 * seeds every headword as unchecked; callers flip the flag or map entries and then call
 * notifyDataSetChanged to redraw.
 */
package valnevia.android.wordlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 
 * show the particular notebook content.
 */

public class WordListDetailAdapter extends BaseAdapter{
	
	/**
	 * Keyed by headword, not position, so two words with the same headword share one checked
	 * state.
	 */
	public Map<String, Boolean> checkedMap;
	private List<WordUnit> list;
	private LayoutInflater inflater = null;
	public boolean toggleExp = true;
	private Context context;
	
	public WordListDetailAdapter(List<WordUnit> data,Context appContext)
	{
		this.list = data;
		this.context = appContext;
		inflater = LayoutInflater.from(appContext);
		checkedMap = new HashMap<String, Boolean>();
		initMap();
	}
	
	/**
	 * Puts false for each headword and resets any existing entry; getView unboxes the entry for
	 * each row's headword, so words added to the list later need an entry before they are drawn.
	 */
	public void initMap() {
		for (WordUnit wordUnit : list) {
			String word = wordUnit.getHeadWord();
			checkedMap.put(word,false);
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
		
		WordUnit wu = list.get(position);
		String headWord = wu.getHeadWord();
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wordlist_item, null);
			holder.word1 = (TextView)convertView.findViewById(R.id.wordlist_word1);
			holder.wordexp = (TextView)convertView.findViewById(R.id.wordlist_exp);
			holder.word2 = (TextView)convertView.findViewById(R.id.wordlist_word2);
			holder.userNote = (TextView)convertView.findViewById(R.id.wordlist_note);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.word1.setText(headWord);
		// Both headword views get the text; the toggle below only decides which one is visible.
		holder.word2.setText(headWord);
		
		holder.wordexp.setText(list.get(position).getQuickDefinition());
		
		// set user note to adapter.
		String note = wu.getUserNote();
		holder.userNote.setText("附注: " + note);

		if (toggleExp)
		{
			holder.word1.setVisibility(View.VISIBLE);
			holder.word2.setVisibility(View.GONE);
			holder.wordexp.setVisibility(View.VISIBLE);
			if (!holder.wordexp.getText().toString().isEmpty()) {
				holder.wordexp.setVisibility(View.VISIBLE);
			}else {
				holder.wordexp.setVisibility(View.GONE);
			}
			
			// toggle user note UI, if user has no note set
			// user note TextView to no visibility.
			if (note == null) {
				note = "";
			}
			if (!note.isEmpty()) {
				holder.userNote.setVisibility(View.VISIBLE);
			}else {
				holder.userNote.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.word1.setVisibility(View.GONE);
			holder.word2.setVisibility(View.VISIBLE);
			holder.wordexp.setVisibility(View.GONE);
			holder.userNote.setVisibility(View.GONE);
		}
		
		// Checked rows get the selection color; every other row is set back to transparent, since
		// a recycled view may still carry the highlight from a row it showed before.
		if (checkedMap.get(headWord)) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.setting_selected));
		}else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		
		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged(){ 
		// The same list object stays in place, so the caller's reference still points at the data
		// the adapter draws.
		List<WordUnit> newlist = new ArrayList<WordUnit>();
		newlist.addAll(list);
		list.clear();
		list.addAll(newlist); 
		super.notifyDataSetChanged();
  }
	
	public class ViewHolder{
		public TextView word1;
		public TextView wordexp;
		public TextView word2;
		public TextView userNote;
	}

}
