/*
 * Lists notebooks with a name and a count, using one of three row layouts chosen by displayMode.
 * In WORDLISTHOMEPAGE mode, the notebook whose GUID matches currentGuid is drawn in the navigation
 * color, and its count reads as a word total. currentGuid comes from NotebookManager's default at
 * construction and can be replaced with setCurrentGuid. In WORDRECITE mode, the count line reports
 * studied words, read from IntSettings under the notebook's GUID. ADDTOWORDLIST mode draws names
 * in black and leaves the count text as inflated.
 */
package evratix.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;

import valnevia.android.wordlist.obj.NotebookUnit;

import evratix.android.data.IntSettings;

import evratix.android.widget.NotebookManager;

import java.util.List;

public class WordListAdapter extends BaseAdapter {
	private List<NotebookUnit> wordLists;
	private LayoutInflater inflater = null;
	private IntSettings dataStore = null;
	/**
	 * This default is always replaced by the constructor argument.
	 */
	private WordOpenSource displayMode = WordOpenSource.WORDLISTHOMEPAGE;
	private Context context = null;
	private String currentGuid = null;
	/**
	 * Used for the string templates; colors are read through context instead.
	 */
	private Resources resources = null;

	public WordListAdapter(List<NotebookUnit> list, Context context, WordOpenSource displayMode, Resources resources) {
		wordLists = list;
		inflater = LayoutInflater.from(context);
		this.displayMode = displayMode;
		dataStore = IntSettings.getInstance(context);
		this.context = context;
		currentGuid = NotebookManager.getInstance(context).getDefaultGuid();
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return wordLists.size();
	}

	@Override
	public Object getItem(int position) {
		return wordLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {

		public TextView nameView;

		public TextView countView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// The layout is chosen only at inflation; displayMode is fixed in the constructor, so a
		// recycled view always has the layout of the current mode.
		if (view == null) {
			holder = new ViewHolder();
			if (WordOpenSource.WORDRECITE == displayMode) {
				view = inflater.inflate(R.layout.wordrecite_home_item, null);
			} else if (WordOpenSource.ADDTOWORDLIST == displayMode) {
				view = inflater.inflate(R.layout.wordlist_name_item, null);
			} else {
				view = inflater.inflate(R.layout.wordlisthome_item, null);
			}
			holder.nameView = (TextView) view.findViewById(R.id.wordlist_name);
			holder.countView = (TextView) view.findViewById(R.id.wordlist_number);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.nameView.setText(wordLists.get(position).getDisplayName());
		String guid = wordLists.get(position).getGUID();
		if (WordOpenSource.WORDLISTHOMEPAGE == displayMode) {
			// GUIDs are compared without regard to case; guid must be non-null, and a null
			// currentGuid highlights no row.
			if (guid.equalsIgnoreCase(currentGuid)) {
				holder.nameView.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.navigation));
			} else {
				holder.nameView.setTextColor(Color.BLACK);
			}
		}
		if (WordOpenSource.ADDTOWORDLIST == displayMode) {
			holder.nameView.setTextColor(Color.BLACK);
		}
		if (WordOpenSource.WORDRECITE == displayMode) {
			int recited = dataStore.getInt(wordLists.get(position).getGUID());
			// Zero studied uses the not-studied template with the word total; otherwise, for
			// example, 12 studied of 50 formats the already-studied template with 12 and 50.
			if (recited == 0) {
				holder.countView.setText(String.format(resources.getString(evratix.android.utility.R.string.WordListNotStudyTemplate),
						wordLists.get(position).getWordCount()));
			} else {
				holder.countView.setText(String.format(resources.getString(evratix.android.utility.R.string.WordListAlreadyStudyTemplate), recited,
						wordLists.get(position).getWordCount()));
				holder.countView.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.navigation));
			}

		} else {
			if (WordOpenSource.WORDLISTHOMEPAGE == displayMode) {
				// A notebook of 30 words shows 30 followed by the Words string.
				holder.countView.setText(wordLists.get(position).getWordCount() + resources.getString(evratix.android.utility.R.string.Words));
			}
		}
		return view;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged afterwards to move the highlight.
	 */
	public void setCurrentGuid(String currentGuid) {
		this.currentGuid = currentGuid;
	}
}
