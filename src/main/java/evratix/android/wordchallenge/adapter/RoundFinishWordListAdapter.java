/*
 * Binds each Question of a finished round to a list row showing the word, its short definition and
 * an icon telling whether the word is already in the default word list. getView reuses rows
 * through a ViewHolder kept in the view's tag. On every bind it looks the definition up through
 * DictQueryClient and asks WordListProxy about the notebook, using a WordUnit built from those two
 * values. The adapter reads the caller's list directly.
 */
package evratix.android.wordchallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.data.Question;
import evratix.android.wordlist.WordListProxy;

import valnevia.android.query.DictQueryClient;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;

public class RoundFinishWordListAdapter extends BaseAdapter
{
	/**
	 * Static, so every adapter instance shares this proxy, and each constructor call reassigns it.
	 */
	private static WordListProxy mWordListProxy = null;
	private Context context = null;
	private ArrayList<Question> mQuestionList = null;
	private DictQueryClient mQueryClient = null;
	public RoundFinishWordListAdapter(Context context,ArrayList<Question> qlist) {
		this.context = context;
		this.mQuestionList = qlist;
		mWordListProxy = 	WordListProxy.getInstance(context);
		mQueryClient = DictQueryClient.getInstance(context);
	}

	@Override
	public int getCount() {
		return mQuestionList.size();
		
	}

	@Override
	public Object getItem(int position) {
		return mQuestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id matches an item only while the list order stays
		// unchanged.
		return (long)position;
	}

	static class ViewHolder{
		public TextView tv_headword = null;
		public TextView tv_quickDefinition = null;
		public ImageView iv_image = null;
		public ViewHolder(TextView headword,TextView quickDefinition,ImageView image){
			tv_headword = headword;
			tv_quickDefinition =quickDefinition;
			iv_image = image;
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.word_roundfinish_item, null);
			holder = new ViewHolder((TextView) convertView
					.findViewById(R.id.tv_headword), (TextView)  convertView
					.findViewById(R.id.tv_quickDefinition),
					(ImageView)  convertView.findViewById(R.id.iv_wordlistbutton));
			convertView.setTag(holder);
		}else{
			// A recycled row already carries the holder set in the branch above, so no view
			// lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		String headWord = mQuestionList.get(position).getWordToAdd();
		// WordToAdd wins when set, and only an exact empty string falls back to the headword, so a
		// null WordToAdd is shown as it is.
		if("".equals(headWord)) headWord = mQuestionList.get(position).getHeadword();
		holder.tv_headword.setText(headWord);
		String quickDefinition = mQueryClient.getQuickDefinition(headWord);
		holder.tv_quickDefinition.setText(quickDefinition);
		WordUnit word = new WordUnit();
		word.setHeadWord(headWord);
		word.setQuickDefinition(quickDefinition);
		//根据是否已添加，判断图标的显示
		if(mWordListProxy.IsInDefaultNotebook(word))
		{
			holder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.in_wordlist));
		}
		else
		{
			holder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.add_to_wordlist));
		}
		return convertView;
	}
	


}
