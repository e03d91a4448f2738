/*
 * Binds sentences to list rows in one of two display modes chosen by the public chineseShown flag,
 * and tints each row whose entry in the public selectionMap is true. selectionMap is keyed by each
 * sentence's key, and every sentence present at construction or on resetSelection gets a false
 * entry. getView reads both fields for every row, so a change to either one shows on the next
 * redraw.
 */
package evratix.android.module.sentence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentenceListAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private List<Sentence> sentences;
	private Context context;
	/**
	 * Sentences that share a key, meaning the same signature and related word, share one entry, so
	 * selecting one of them marks both.
	 */
	public Map<String, Boolean> selectionMap;
	public boolean chineseShown = true;

	public SentenceListAdapter(List<Sentence> sentences, Context context)
	{
		this.sentences = sentences;
		this.context = context;
		inflater = LayoutInflater.from(context);
		selectionMap = new HashMap<String, Boolean>();
		resetSelection();
	}

	/**
	 * Adds or overwrites a false entry for each current sentence; entries for sentences no longer
	 * in the list are kept.
	 */
	public void resetSelection()
	{
		for (Sentence s : sentences)
		{
			selectionMap.put(s.getSentenceKey(), false);
		}
	}

	@Override
	public int getCount()
	{
		return this.sentences.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.sentences.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class SentenceViewHolder
	{
		public TextView relatedWordView;
		public TextView englishView;
		public TextView chineseView;
		public TextView englishHiddenView;
		public TextView noteView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		SentenceViewHolder holder;
		Sentence sentence = this.sentences.get(position);

		String relatedWord = sentence.getRelatedWord();
		String english = sentence.getEnglish();
		String chinese = sentence.getChinese();
		String key = sentence.getSentenceKey();
		String userNote = sentence.getUserNote();

		if (convertView == null)
		{
			holder = new SentenceViewHolder();
			view = inflater.inflate(R.layout.sentence_dailysentence, null);
			holder.relatedWordView = (TextView) view.findViewById(R.id.sentencelist_relatedword);
			holder.englishView = (TextView) view.findViewById(R.id.sentencelist_english);
			holder.chineseView = (TextView) view.findViewById(R.id.sentencelist_chinese);
			holder.englishHiddenView = (TextView) view.findViewById(R.id.sentencelist_englishShownWhenHiddingChinese);
			holder.noteView = (TextView) view.findViewById(R.id.sentencelist_usernote);
			view.setTag(holder);
		} else
		{
			holder = (SentenceViewHolder) convertView.getTag();
			view = convertView;
		}

		holder.relatedWordView.setText(relatedWord);
		holder.englishView.setText(english);
		holder.englishHiddenView.setText(english);
		holder.chineseView.setText(chinese);
		// The note text is set before the null check below, so a null note produces the prefix
		// followed by "null", but that view is then hidden.
		holder.noteView.setText("附注: " + userNote);

		// Shown mode displays the related word, the English text, and the Chinese text and note
		// when they are non-empty. Hidden mode shows only the second English view, so the two
		// English views are never visible together.
		if (chineseShown)
		{
			holder.relatedWordView.setVisibility(View.VISIBLE);
			holder.englishView.setVisibility(View.VISIBLE);
			holder.englishHiddenView.setVisibility(View.GONE);
			holder.chineseView.setVisibility(View.VISIBLE);

			if (!holder.chineseView.getText().toString().isEmpty())
				holder.chineseView.setVisibility(View.VISIBLE);
			else
				holder.chineseView.setVisibility(View.GONE);

			if (userNote == null)
				userNote = "";
			if (!userNote.isEmpty())
				holder.noteView.setVisibility(View.VISIBLE);
			else
				holder.noteView.setVisibility(View.GONE);
		} else
		{
			holder.relatedWordView.setVisibility(View.GONE);
			holder.englishView.setVisibility(View.GONE);
			holder.englishHiddenView.setVisibility(View.VISIBLE);
			holder.chineseView.setVisibility(View.GONE);
			holder.noteView.setVisibility(View.GONE);
		}

		// Unboxing needs an entry for this key; resetSelection supplies one for every sentence
		// that was in the list when it last ran.
		boolean selected = selectionMap.get(key);

		if (selected == true)
			view.setBackgroundColor(context.getResources().getColor(evratix.android.utility.R.color.setting_selected));
		else
			view.setBackgroundColor(context.getResources().getColor(evratix.android.utility.R.color.transparent));

		return view;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Refills the same list object so the reference passed in stays shared, and the list must
		// support clear and addAll. Sentences added to the list get no selectionMap entry here.
		List<Sentence> copy = new ArrayList<Sentence>();
		copy.addAll(sentences);
		sentences.clear();
		sentences.addAll(copy);

		super.notifyDataSetChanged();
	}
}
