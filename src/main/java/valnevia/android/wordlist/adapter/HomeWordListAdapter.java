/*
 * Feeds notebook rows to a list view: each row shows a notebook's display name and a word-count
 * line. With the recite flag set, it uses a different row layout and adds how many words have been
 * learnt, read from the shared flash-card status by notebook GUID. The adapter keeps the caller's
 * list by reference, so callers change that list and then call notifyDataSetChanged to redraw.
 */
package valnevia.android.wordlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;

import evratix.android.flashcard.data.FlashCardStatus;
import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.ArrayList;
import java.util.List;

public class HomeWordListAdapter extends BaseAdapter {
	
	private List<NotebookUnit> list;
	private LayoutInflater inflater = null;
	/**
	 * Set once in the constructor; it picks both the row layout and the text of the count line for
	 * every row.
	 */
	private boolean mFromWordRecite = false;
	private Context mContext = null;
	FlashCardStatus fcStatus = null;
	
	public HomeWordListAdapter(List<NotebookUnit> data,Context appContext,boolean fromWordRecite)
	{
		this.list = data;
		this.inflater = LayoutInflater.from(appContext);
		mFromWordRecite = fromWordRecite;
		fcStatus = FlashCardStatus.getInstance(appContext);
		mContext = appContext;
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
		// Only a new row is inflated and has its two text views cached in a tag; recycled rows
		// reuse the holder, so both row layouts must contain the same two view ids.
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			if (mFromWordRecite)
				convertView = inflater.inflate(R.layout.wordrecite_home_item, null);
			else
				convertView = inflater.inflate(R.layout.wordlisthome_item, null);
			
			holder.wordlistName = (TextView)convertView.findViewById(R.id.wordlist_name);
			holder.wordlistNum = (TextView)convertView.findViewById(R.id.wordlist_number);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.wordlistName.setText(list.get(position).getDisplayName());
		if (mFromWordRecite)
		{
			int learnCount = fcStatus.getTotalLearntNumber(list.get(position).getGUID());
			// Zero learnt words gives the not-started message with the total, e.g. 0 learnt of 25
			// words; any other count shows the learnt number as well as the total.
			if (learnCount == 0) {
				holder.wordlistNum.setText(
						"还未开始该生词本的学习。" + "共" + list.get(position).getWordCount()
						+ " 个单词");
			}else {
				holder.wordlistNum.setText(
						"已学习" + learnCount + "个生词。" + "共" + list.get(position).getWordCount()
						+ " 个单词");
				//set navigation color to word number
				holder.wordlistNum.setTextColor(mContext.getResources().getColor(R.color.navigation));
			}
		}else
			holder.wordlistNum.setText(list.get(position).getWordCount() + " 个单词");
		
		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged(){ 
		// The elements are copied out, the same list is cleared and refilled in the same order,
		// and only then is the base notify called; the list object the caller holds stays the one
		// in use.
		List<NotebookUnit> newlist = new ArrayList<NotebookUnit>();
		newlist.addAll(list);
		list.clear();
		list.addAll(newlist); 
		super.notifyDataSetChanged();
  }

	public class ViewHolder{
		public TextView wordlistName;
		public TextView wordlistNum;
	}
}
