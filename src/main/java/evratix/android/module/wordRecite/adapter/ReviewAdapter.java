/*
 * Binds WordUnit entries to review rows that show the headword, one phonetic chosen by the
 * selected book's recite index, and a quick definition that a row tap opens or closes. The open
 * state is kept per position in checkedStates and reapplied on each bind, so a recycled row shows
 * the state of its current position. A tap on the pronunciation area plays audio through this
 * adapter's own AudioPlayer. The audio is keyed by the MD5 hash of the lowercased headword, and
 * the accent is read from the session at tap time.
 */
package evratix.android.module.wordRecite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordRecite.model.ReciteBookList;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.HashUtils;
import evratix.android.utility.UmengEvents;

import valnevia.android.wordlist.obj.PhoneticUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<WordUnit> items;
	/**
	 * Maps a position to the open state of its quick definition, and a missing key means closed.
	 * Keys are positions, so they stay as they are when setItems changes the list.
	 */
	private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
	private ReciteBookList session;
	private AudioPlayer player;

	public ReviewAdapter(List<WordUnit> items, ReciteBookList session, Context context) {
		this.session = session;
		if(this.items == null){
			this.items = new ArrayList<WordUnit>();
		}
		if(items != null && items.size() > 0){
			this.items.addAll(items);
		}
		inflater = LayoutInflater.from(context);
		this.context = context;
		player = new AudioPlayer(context);
	}

	/**
	 * items must not be null; replaces the whole list and notifies.
	 */
	public void setItems(List<WordUnit> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = (LinearLayout) inflater.inflate(R.layout.wr_review_list_item, null);
		}
		((ImageView)convertView.findViewById(R.id.iv_card_status)).setAlpha(0f);
		// Captured for the click listener below, so each row plays the word it was last bound to.
		final String headWord = items.get(position).getHeadWord();

		TextView headWordTV = (TextView) convertView.findViewById(R.id.tv_review_item_hw);
		headWordTV.setText(headWord);
		TextView pronTV = (TextView) convertView.findViewById(R.id.tv_review_item_pron);
		List<PhoneticUnit> prons = items.get(position).getPhoneticList();
		LinearLayout wrPron = (LinearLayout)convertView.findViewById(R.id.ll_wr_pron);
		wrPron.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReciteSettings selectedBook = session.getSelectedBook();
				boolean isUS = selectedBook == null || selectedBook.getReciteIndex() == 0;

				player.playAudio(HashUtils.md5UnicodeHash(headWord.toLowerCase()), isUS, true);
				UmengEvents.logEvent(null, context, UmengEvents.flashcardWordProns);
			}
		});
		final TextView quickDefTV = (TextView) convertView.findViewById(R.id.tv_wr_quickDef);
		quickDefTV.setText(items.get(position).getQuickDefinition());
		quickDefTV.setVisibility(checkedStates.containsKey(position)
				? checkedStates.get(position) ? View.VISIBLE : View.GONE
				: View.GONE);
		// With no selected book the US phonetic is shown, as the pronunciation click plays US then.
		int reciteIndex = session.getSelectedBook() == null ? 0 : session.getSelectedBook().getReciteIndex();

		pronTV.setText("");
		// A null phonetic list hides the line. A non-null list shows it even when no entry
		// matches, leaving it empty.
		if(prons != null){
			pronTV.setVisibility(View.VISIBLE);
			for(PhoneticUnit p:prons){
				// Entries with an empty value are skipped, and if several entries match, the last
				// one wins. Index 0 shows US, index 1 shows UK, and any other index leaves the
				// line empty.
				if(!p.getV().isEmpty()) {
					if (p.getPhoneticType().equals("US") == true && reciteIndex == 0){
						pronTV.setText(p.getV());
					}
					if (p.getPhoneticType().equals("UK") == true && reciteIndex == 1){
						pronTV.setText(p.getV());
					}
				}
			}
		}else{
			pronTV.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isOpen is true when the definition was hidden, so each tap flips it and records
				// the new state for this position.
				boolean isOpen = quickDefTV.getVisibility() == View.GONE;
				quickDefTV.setVisibility(isOpen ? View.VISIBLE : View.GONE);
				checkedStates.put(position, isOpen);
			}
		});
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Refills items with the same entries in the same order before notifying.
		List<WordUnit>tmp = new ArrayList<WordUnit>();
		if(items != null && items.size() > 0){
			tmp.addAll(items);
			items.clear();
			items.addAll(tmp);
			super.notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}
}
