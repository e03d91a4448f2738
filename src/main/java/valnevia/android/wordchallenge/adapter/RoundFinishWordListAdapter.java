/*
 * Feeds a list view with one row per question from a finished round, showing the word, its short
 * definition from a local dictionary, and an icon telling whether the word is already in the
 * default notebook. The constructor keeps the question list and stores a word-list proxy in a
 * static field shared by all instances. getView reuses recycled rows through a holder, then picks
 * the word, looks up its definition and asks the proxy which icon to show.
 */
package valnevia.android.wordchallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

import valnevia.android.dataMng.LocalDictionary;
import valnevia.android.wordchallenge.data.Question;
import valnevia.android.wordlist.obj.WordUnit;
import evratix.android.wordlist.WordListProxy;

import java.util.ArrayList;

public class RoundFinishWordListAdapter extends BaseAdapter {
	
	private Context context=null;
	private ArrayList<Question> mQuestionList=null;
	
	/**
	 * Static, so every adapter instance uses the proxy set by the most recently constructed
	 * adapter.
	 */
	private static WordListProxy mWordListProxy = null;
	
	public RoundFinishWordListAdapter(Context context,ArrayList<Question> questionList){
		this.context=context;
		this.mQuestionList=questionList;
		
		RoundFinishWordListAdapter.mWordListProxy = WordListProxy.getInstance(context);
	}

	@Override
	public int getCount() {
		return this.mQuestionList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mQuestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position and is not tied to the question itself.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A row is inflated only when none is recycled; the holder stored in the view tag caches
		// the three child views so recycled rows skip findViewById.
		if(convertView==null){
			convertView=LayoutInflater.from(this.context).inflate(R.layout.word_roundfinish_item, null);
			TextView tv_headword=(TextView)convertView.findViewById(R.id.tv_headword);
			TextView tv_quickDefinition=(TextView)convertView.findViewById(R.id.tv_quickDefinition);
			ImageView iv_image=(ImageView)convertView.findViewById(R.id.iv_wordlistbutton);
			holder=new ViewHolder(tv_headword,tv_quickDefinition,iv_image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		final Question question=this.mQuestionList.get(position);
		// Prefers the question's WordToAdd; the check below switches to Headword when that field
		// still holds the empty-string default set by the Question constructor.
		String headword=question.getWordToAdd();
		
		if(headword=="")
			headword=this.mQuestionList.get(position).getHeadword();
		holder.tv_headword.setText(headword);
		String quickDefinition=LocalDictionary.getQuickDefinition(context, headword);
		holder.tv_quickDefinition.setText(quickDefinition);
		
		// The WordUnit serves only as a lookup key for the notebook check; the result just chooses
		// between the two drawables.
		WordUnit wordUnit = new WordUnit();
		wordUnit.setHeadWord(headword);
		wordUnit.setQuickDefinition(quickDefinition);
		
		if(RoundFinishWordListAdapter.mWordListProxy.IsInDefaultNotebook(wordUnit)){
			holder.iv_image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.in_wordlist));
		}else{
			holder.iv_image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.add_to_wordlist));
		}
		return convertView;
	}
	
	static class ViewHolder{
		public TextView tv_headword=null;
		public TextView tv_quickDefinition=null;
		public ImageView iv_image=null;
		
		public ViewHolder(TextView tv_headword,TextView tv_quickDefinition,ImageView iv_image){
			this.tv_headword=tv_headword;
			this.tv_quickDefinition=tv_quickDefinition;
			this.iv_image=iv_image;
		}
	}
}
