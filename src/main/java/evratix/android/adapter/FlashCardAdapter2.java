/*
 * Builds a multiple-choice list for one unit. Each row inflates a fresh item view, adds one option
 * per card in the list, and wires every option to score itself against that row's quick
 * definition. Answers live in PreferenceStore under the position key, not in the adapter, so a
 * redrawn row reads its status back and paints its result again. getUnitWords filters a word list
 * down to one unit and resets the status keys the cards will use. It has to run before the cards
 * are shown; otherwise answers from an earlier test appear already given.
 */
package evratix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.utility.PreferenceStore;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of a flash-card unit test. Each card shows a headword and, as choices, the quick
 * definitions of the unit's words; the chosen answer is scored at once and kept under
 * "fl_t_status_" plus the card's index ("1" right, "0" wrong), which FlashCardTestActivity counts
 * at the end of the unit.
 */
public class FlashCardAdapter2 extends BaseAdapter {
	/**
	 * Keys are this prefix plus the zero-based card position, so a unit of 3 cards uses
	 * fl_t_status_0 to fl_t_status_2. The unit index is not part of the key, so every unit writes
	 * the same keys.
	 */
	public static final String STATUS_KEY = "fl_t_status_";

	private List<WordUnit> cards;
	private LayoutInflater inflater;
	private PreferenceStore store;
	private int unitIndex;
	private boolean editable;

	public FlashCardAdapter2(List<WordUnit> cards, Context context, int unitIndex, boolean editable) {
		this.cards = cards;
		this.unitIndex = unitIndex;
		this.editable = editable;
		this.inflater = LayoutInflater.from(context);
		this.store = new PreferenceStore(context);
	}

	/**
	 * The words of the given unit that are not deleted, in notebook order. The answers kept from an
	 * earlier test of as many cards are cleared, so every card starts unanswered.
	 */
	public List<WordUnit> getUnitWords(List<WordUnit> words, int unitIndex, boolean readOnly) {
		List<WordUnit> unitWords = new ArrayList<WordUnit>();
		if (words != null) {
			for (WordUnit word : words) {
				// Example: for words in units 1, 2 and 1 with unitIndex 1, the first and third are
				// kept, unless either is flagged deleted.
				if (word.getUnit() == unitIndex && !word.isDeletedFlag()) {
					unitWords.add(word);
				}
			}
		}
		// Resets keys 0 to size minus 1 to the empty string. The empty string is what getView and
		// the click handler treat as unanswered.
		for (int i = 0; i < unitWords.size(); i++) {
			store.putString(STATUS_KEY + i, "");
		}
		return unitWords;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused, so each row's
		// options and listeners are built fresh.
		View view = inflater.inflate(R.layout.flashcard_test_item, parent, false);
		// Rows show their 1-based position over the total. For example, position 0 of 5 cards
		// shows "1/5".
		WordUnit card = cards.get(position);
		((TextView) view.findViewById(R.id.fc_test_headword)).setText(card.getHeadWord());
		((TextView) view.findViewById(R.id.fc_test_index)).setText((position + 1) + "/" + cards.size());
		final TextView resultView = (TextView) view.findViewById(R.id.fc_test_result);
		final String answer = card.getQuickDefinition();
		LinearLayout optionsLayout = (LinearLayout) view.findViewById(R.id.fc_test_options);
		final List<TextView> optionViews = new ArrayList<TextView>();
		// Every card in the list becomes an option, this row's own card included, so the right
		// answer is always present. Options keep list order.
		for (WordUnit option : cards) {
			TextView optionView = (TextView) inflater.inflate(R.layout.flashcard_test_option, optionsLayout, false);
			optionView.setText(option.getQuickDefinition());
			optionsLayout.addView(optionView);
			optionViews.add(optionView);
		}
		String status = store.getString(STATUS_KEY + position);
		// A stored "1" or "0" redraws the row as answered. Any non-empty value other than "1" is
		// shown as wrong.
		if (!status.isEmpty()) {
			showResult(optionViews, resultView, answer, status.equals("1"));
		}
		for (final TextView optionView : optionViews) {
			optionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the first answer of a card counts.
					if (!store.getString(STATUS_KEY + position).isEmpty()) {
						return;
					}
					// The answer is found by comparing the option's text with the row's quick
					// definition, so any option carrying equal text counts as right.
					boolean right = optionView.getText().toString().equals(answer);
					store.putString(STATUS_KEY + position, right ? "1" : "0");
					if (!right) {
						// Only a wrong pick gets the incorrect border. showResult then borders
						// every option whose text equals the answer.
						optionView.setBackgroundResource(R.drawable.border_incorrect);
					}
					showResult(optionViews, resultView, answer, right);
				}
			});
		}
		return view;
	}

	/**
	 * Never removes an incorrect border. Only "1" or "0" is stored, not which option was picked,
	 * so a redrawn row borders just the right option.
	 */
	private void showResult(List<TextView> optionViews, TextView resultView, String answer, boolean right) {
		for (TextView optionView : optionViews) {
			if (optionView.getText().toString().equals(answer)) {
				optionView.setBackgroundResource(R.drawable.border_correct);
			}
		}
		resultView.setText(right ? "回答正确" : "回答错误");
		resultView.setVisibility(View.VISIBLE);
	}
}
