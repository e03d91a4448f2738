/*
 * Binds a list of NotebookUnit objects to list-view rows, using one of two row layouts chosen once
 * by the constructor's fromWordRecite flag. In plain mode, each row shows the name and word count,
 * and the default notebook's name is coloured. In recite mode, the second line reports how many
 * words FlashCardStatus counts as learnt for that notebook's GUID. The default GUID is read once
 * at construction, so a caller that changes the default must pass the new one through
 * setDefaultGUID and then call notifyDataSetChanged to redraw.
 */
package evratix.android.wordlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.flashcard.data.FlashCardStatus;
import evratix.android.wordlist.WordListProxy;
import evratix.wordlist.R;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.ArrayList;
import java.util.List;

public class HomeWordListAdapter extends BaseAdapter {
	
	FlashCardStatus fcStatus = null;
	
	private LayoutInflater inflater = null;
	private List<NotebookUnit> list;
	private boolean mFromWordRecite = false;
	private Context mContext = null;
	/**
	 * Compared case-insensitively with each row's GUID; a null value matches no row, because
	 * equalsIgnoreCase returns false for null.
	 */
	private String DefaultGUID = null;
	
	public HomeWordListAdapter(List<NotebookUnit> list,Context context,boolean fromWordRecite) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mFromWordRecite = fromWordRecite;
		this.fcStatus = FlashCardStatus.getInstance(context);
		mContext = context;
		DefaultGUID = WordListProxy.getInstance(context).getDefaultNotebookGUID();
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
		// Ids are row positions, so a row's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in, and the ViewHolder stored in
		// the tag spares later findViewById calls. A recycled view is reused without checking
		// which layout it came from, so the mode must stay fixed for the adapter's lifetime.
		if (convertView == null) {
			holder = new ViewHolder();
			
			if(mFromWordRecite) {
				convertView = inflater.inflate(R.layout.wordrecite_home_item, null);
			} else {
				convertView = inflater.inflate(R.layout.wordlisthome_item, null);
			}
			
			holder.wordlistName = (TextView) convertView.findViewById(R.id.wordlist_name);
			holder.wordlistNum = (TextView) convertView.findViewById(R.id.wordlist_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.wordlistName.setText(list.get(position).getDisplayName());
		
		String currentGUID = list.get(position).getGUID();
		
		//highlight default notebook.
		if(!mFromWordRecite) {
			if(currentGUID.equalsIgnoreCase(DefaultGUID)) {
				holder.wordlistName.setTextColor(mContext.getResources().getColor(R.color.navigation));
			} else {
				// The colour is reset explicitly because a recycled row may still carry the
				// highlight colour from the default notebook.
				holder.wordlistName.setTextColor(Color.BLACK);
			}
		}
		
		if (mFromWordRecite) {
			int totalLearntNumber = fcStatus.getTotalLearntNumber(list.get(position).getGUID());
			// For example, 5 learnt out of 20 gives "已学习5个生词。共20 个单词" in the highlight colour,
			// while 0 learnt gives the not-started text followed by the total of 20.
			if(totalLearntNumber == 0) {
				holder.wordlistNum.setText("还未开始该生词本的学习。共" + list.get(position).getWordCount() + " 个单词");
			} else {
				holder.wordlistNum.setText("已学习" + totalLearntNumber + "个生词。共" + list.get(position).getWordCount() + " 个单词");
				holder.wordlistNum.setTextColor(mContext.getResources().getColor(R.color.navigation));
			}
		} else {
			holder.wordlistNum.setText(list.get(position).getWordCount() + " 个单词");
		}
		
		return convertView;
	}

	public class ViewHolder {
		public TextView wordlistName;
		public TextView wordlistNum;
	}
	
	public void setDefaultGUID(String guid) {
		this.DefaultGUID = guid;
	}
	
	public void notifyDataSetChanged() {
		// The contents are copied out and re-added, so the same list object keeps its elements in
		// the same order before observers are told to redraw.
		List<NotebookUnit> newlist = new ArrayList<NotebookUnit>();
		newlist.addAll(list);
		list.clear();
		list.addAll(newlist);
		super.notifyDataSetChanged();
	}

}
