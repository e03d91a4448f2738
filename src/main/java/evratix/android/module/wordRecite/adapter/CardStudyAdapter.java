/*
 * Binds a list of WordItem entries to flashcard views for a study screen, one card per word.
 * getView wraps out-of-range positions back into the list. It fills the headword and a US or UK
 * line, chosen by the selected book's recite index. It also wires three clicks: the pronunciation
 * icon plays audio keyed by a hash of the headword, the circle reveals the definition frame and
 * hands its quick-definition TextView to the StudyListener, and the result page text calls
 * onResultClick. The constructor and setItems copy the given list, so later changes to the
 * caller's list reach the adapter only through setItems. filterUnits is a standalone helper that
 * selects WordUnit entries to keep.
 */
package evratix.android.module.wordRecite.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.data.WordItem;
import evratix.android.module.wordRecite.model.ReciteBookList;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.FontManager;
import evratix.android.utility.HashUtils;
import evratix.android.utility.UmengEvents;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.List;

public class CardStudyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private Typeface typeface;
	/**
	 * The adapter owns this list; it is never replaced, only cleared and refilled by copying.
	 */
	private List<WordItem> items = new ArrayList<WordItem>();
	private View currentView;
	private StudyListener listener;
	private ReciteBookList session;

	public interface StudyListener {
		public void onQuickDefShown(TextView view);

		public void onResultClick();
	}

	public class ViewHolder {
		TextView headword;
		TextView pronunciation;
		ImageView pronIcon;
		LinearLayout exampleFrame;
		LinearLayout circleFrame;
		LinearLayout defFrame;
		TextView resultPage;
	}

	/**
	 * Copies items into the adapter's own list; a null list leaves the adapter empty.
	 */
	public CardStudyAdapter(List<WordItem> items, ReciteBookList session, Context context,
						    boolean isInternationalVer, StudyListener listener) {
		this.listener = listener;
		if(items != null){
			this.items.clear();
			for(WordItem item:items){
				this.items.add(item);
			}
		}
		this.context = context;
		this.session = session;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the contents with a copy of the given list but does not notify, so callers must
	 * call notifyDataSetChanged for the cards to refresh. A null list keeps the current items.
	 */
	public void setItems(List<WordItem> items) {
		if(items != null){
			this.items.clear();
			for(WordItem item:items){
				this.items.add(item);
			}
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no cards there is no view to return.
		if (items == null || items.size() == 0) return null;
		// wrap the position into the list range
		if (position >= items.size()) {
			// Example with 5 items: position 12 becomes 12 % 5 = 2.
			position = position % items.size();
		}
		// A negative position maps to the last card rather than wrapping: with 5 items, -3 gives
		// 4.
		if (position < 0) {
			position = items.size() - 1;
		}
		ViewHolder holder;
		// Only a fresh inflate sets up the holder and the phonetic font; a recycled view reuses
		// both through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wr_card_study_item, null);
			holder.headword = (TextView) convertView.findViewById(R.id.tv_study_headword);
			holder.pronunciation = (TextView) convertView.findViewById(R.id.tv_study_prons);
			holder.exampleFrame = (LinearLayout) convertView.findViewById(R.id.ll_expFrame);
			holder.pronunciation.setTypeface(FontManager.getInstance().getTypeface());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//update card item information
		if(items.size() > 0) {
			// Headword and phonetic are written on each bind, so a reused view shows the current word.
			holder.headword.setText(items.get(position).getHeadWord());
			// Cleared first, so a card with no matching value shows nothing instead of the
			// previous word's text.
			holder.pronunciation.setText("");
			ReciteSettings reciteBook = session.getSelectedBook();
			// No selected book or index 0 picks US, index 1 picks UK, and any other index picks
			// neither, leaving the line empty.
			boolean showUS = reciteBook == null || reciteBook.getReciteIndex() == 0;
			boolean showUK = reciteBook != null && reciteBook.getReciteIndex() == 1;
			//update pronunciation display
			if ((items.get(position).getQuickDefinition() != null && !items.get(position).getQuickDefinition().isEmpty()) && showUS) {
				// The US line shows the item's quick definition value in brackets.
				holder.pronunciation.setText("US:[" + items.get(position).getQuickDefinition() + "]");
			}
			if ((items.get(position).getWordListGuids() != null && !items.get(position).getWordListGuids().isEmpty()) && showUK) {
				// The UK line is built from the item's word-list GUIDs value. Only one of showUS
				// and showUK can be true, so at most one of these writes runs.
				holder.pronunciation.setText("UK:[" + items.get(position).getWordListGuids() + "]");
			}
		}
		// Looked up on every bind, because the holder is not given this view when it is inflated.
		holder.pronIcon = (ImageView) convertView.findViewById(R.id.iv_study_prons);
		//add play audio listener
		String headWord = items.size() > position ? items.get(position).getHeadWord() : "test";
		// The audio key is the MD5 hash of the lowercased headword, then uppercased.
		final String hash = HashUtils.md5UnicodeHash(headWord.toLowerCase()).toUpperCase();
		if (hash == null || hash.isEmpty()) {
			holder.pronIcon.setVisibility(View.GONE);
		}
		holder.pronIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book is read at click time, so changing the recite index after binding
				// changes which accent plays.
				ReciteSettings selectedBook = session.getSelectedBook();
				boolean isUS = selectedBook == null || selectedBook.getReciteIndex() == 0;
				AudioPlayer.getInstance(BingDictionaryApplication.getAppContext()).playAudio(hash, isUS, true);
				UmengEvents.logEvent(null, context, UmengEvents.flashcardWordProns);
			}
		});

		holder.circleFrame = (LinearLayout) convertView.findViewById(R.id.ll_wr_study_circle);
		holder.defFrame = (LinearLayout) convertView.findViewById(R.id.ll_wr_study_def);
		holder.resultPage = (TextView) convertView.findViewById(R.id.tv_wr_resultpage);
		// currentView holds the last view bound, and the circle click reads the definition frame
		// from the card it belongs to.
		currentView = convertView;
		final View cardView = convertView;
		// Each bind resets the card to its closed state: circle shown, definition hidden.
		if (holder.circleFrame != null) {
			holder.circleFrame.setVisibility(View.VISIBLE);
			holder.defFrame.setVisibility(View.GONE);
			holder.circleFrame.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Hiding the clicked circle and showing the definition is one-way; the card
					// closes again only when the view is rebound.
					v.setVisibility(View.GONE);
					LinearLayout defFrame = (LinearLayout) cardView.findViewById(R.id.ll_wr_study_def);
					defFrame.setVisibility(View.VISIBLE);
					TextView textView = (TextView) cardView.findViewById(R.id.tv_wr_quickDef);
					if (listener != null) {
						// The listener receives this card's quick-definition TextView, so filling
						// it is left to the caller.
						listener.onQuickDefShown(textView);
					}
				}
			});
		}
		if (holder.resultPage != null) {
			holder.resultPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onResultClick();
					}
				}
			});
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the list from a copy with the same elements in the same order, then notifies;
		// the contents end up unchanged.
		List<WordItem> copy = new ArrayList<WordItem>() {
		};
		copy.addAll(items);
		items.clear();
		items.addAll(copy);
		super.notifyDataSetChanged();
	}

	/**
	 * Keeps units that are not flagged deleted and have a non-empty quick definition; with
	 * isSaveAll true every unit is kept. Example: with isSaveAll false, a deleted unit or one with
	 * a null definition is skipped. The input order is kept in the new list.
	 */
	public List<WordUnit> filterUnits(List<WordUnit> units, boolean isSaveAll) {
		List<WordUnit> filteredUnits = new ArrayList<WordUnit>();
		for (WordUnit u : units) {
			// The non-short-circuit | evaluates the left side even when isSaveAll is true.
			boolean matchedCondition = (!u.isDeletedFlag() && (u.getQuickDefinition() != null && !u.getQuickDefinition().isEmpty())) | isSaveAll;
			if (!matchedCondition) continue;
			filteredUnits.add(u);
		}
		return filteredUnits;
	}

}
