/*
 * Shows a list of WordUnit entries in either a detailed or a single-line layout, chosen by the
 * public showDetails flag. Rows whose head word maps to true in selectionMap are tinted. The map
 * is keyed by head word, so units sharing a head word share one selection flag. The list passed to
 * the constructor is kept, not copied, and notifyDataSetChanged refills that same list object
 * before refreshing.
 */
package evratix.android.adapter;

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

public class WordListAdapter2 extends BaseAdapter {
	/**
	 * Callers flip entries here and call notifyDataSetChanged to repaint the highlight.
	 */
	public Map<String ,Boolean> selectionMap;
	public boolean showDetails = true;

	private List<WordUnit> wordUnits = null;
	private Context context = null;
	private LayoutInflater inflater = null;

	public class WordListViewHolder {
		public TextView wordView;
		public TextView expView;
		public TextView secondWordView;	// 单行模式下显示的单词
		public TextView noteView;
	}
	
	public WordListAdapter2(List<WordUnit> wordUnits, Context context) {
		super();
		this.wordUnits = wordUnits;
		this.context = context;
		this.inflater = LayoutInflater.from(context);		
		this.selectionMap = new HashMap<String, Boolean>();
		resetSelection();
	}

	// 重置全部选择
	public void resetSelection() {
		// Only sets keys for units now in the list; keys for words no longer present keep their
		// old value.
		for (WordUnit wordUnit : wordUnits) {
			String key = wordUnit.getHeadWord();
			selectionMap.put(key, false);
		}
	}

	public int getCount() {
		return wordUnits.size();
	}

	public Object getItem(int position) {
		return wordUnits.get(position);
	}	

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WordUnit wordUnit = wordUnits.get(position);
		String word = wordUnit.getHeadWord();

		WordListViewHolder holder = null;
		if (convertView == null) {
			holder = new WordListViewHolder();
			convertView = inflater.inflate(R.layout.wordlist_item, null);

			holder.wordView = (TextView) convertView.findViewById(R.id.wordlist_word1);
			holder.expView = (TextView) convertView.findViewById(R.id.wordlist_exp);
			holder.secondWordView = (TextView) convertView.findViewById(R.id.wordlist_word2);
			holder.noteView = (TextView) convertView.findViewById(R.id.wordlist_note);
			
			convertView.setTag(holder);
		} else {
			holder = (WordListViewHolder) convertView.getTag();
		}

		holder.wordView.setText(word);
		holder.secondWordView.setText(word);
		holder.expView.setText(wordUnits.get(position).getQuickDefinition());
		
		String note = wordUnit.getUserNote();
		holder.noteView.setText("附注: " + note);
		// A null note counts as empty, so in detailed mode the note row is hidden.
		if (note == null) {
			note = "";
		}
		
		if(showDetails) {
			holder.wordView.setVisibility(View.VISIBLE);
			holder.secondWordView.setVisibility(View.GONE);
			holder.expView.setVisibility(View.VISIBLE);
			
			// 若无释义则隐藏相关控件
			if (!holder.expView.getText().toString().isEmpty()) {
				holder.expView.setVisibility(View.VISIBLE);
			} else {
				holder.expView.setVisibility(View.GONE);
			}
			if(!note.isEmpty())
				holder.noteView.setVisibility(View.VISIBLE);
			else
				holder.noteView.setVisibility(View.GONE);
		} else {
			// Single-line mode shows only the second word view; the definition and note stay
			// hidden.
			holder.wordView.setVisibility(View.GONE);
			holder.secondWordView.setVisibility(View.VISIBLE);
			holder.expView.setVisibility(View.GONE);
			holder.noteView.setVisibility(View.GONE);
		}
		
		// 根据selectionMap设置背景
		if(selectionMap.get(word)) {
			// Reaching this needs a selectionMap entry for word, since the check above unboxes it;
			// resetSelection supplies one for every unit listed when it runs.
			convertView.setBackgroundColor(context.getResources().getColor(evratix.android.utility.R.color.setting_selected));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(evratix.android.utility.R.color.transparent));
		}
		
		return convertView;
	}
	
	public void notifyDataSetChanged() {
		// Copies the units out, clears the list and re-adds them in the same order, so the
		// caller's list object keeps identical contents before the base class notifies observers.
		List<WordUnit> temp = new ArrayList<WordUnit>();
		temp.addAll(wordUnits);
		wordUnits.clear();
		wordUnits.addAll(temp);
		super.notifyDataSetChanged();
	}
	
}
