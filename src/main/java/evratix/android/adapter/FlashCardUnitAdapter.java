/*
 * Lists the flash-card units of one book, one row per distinct unit number, showing the unit's
 * ordinal, its head word and a lock or progress state. The constructor folds the WordUnit list
 * into a map from unit number to head word. Each row's state is kept in PreferenceStore under the
 * key bookId_position. A row with no stored value whose predecessor holds "1" is promoted to 2 and
 * written back. getView stores the row's widgets in fields and then calls updateUnitView, which
 * works on those fields, so that method only works after getView has set them for the same row.
 */
package evratix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import valnevia.android.wordlist.obj.WordUnit;

import evratix.android.utility.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashCardUnitAdapter extends BaseAdapter {
	private List<WordUnit> units;
	private LayoutInflater inflater = null;
	private String bookId;
	public boolean showExplanations = true;
	/**
	 * These four widgets belong to the row most recently bound in getView and are overwritten on
	 * every bind.
	 */
	private TextView noteView;
	private TextView stateView;
	private ImageView lockIcon;
	private LinearLayout itemLayout;

	/**
	 * Maps unit number to head word; its size, not the size of units, is the row count.
	 */
	private Map<Integer, String> unitHeadWords;

	private Context context;

	public FlashCardUnitAdapter(List<WordUnit> list, Context context, String id) {
		units = list;
		bookId = id;
		this.context = context;
		inflater = LayoutInflater.from(context);
		unitHeadWords = new HashMap<Integer, String>();
		buildUnitHeadWords();
	}

	public void buildUnitHeadWords() {
		for (WordUnit unit : units) {
			// Only the first WordUnit with a given unit number sets the head word, so units
			// numbered 0, 0, 1 give two rows with the head words of the first and third entries.
			if (unitHeadWords.get(unit.getUnit()) == null) {
				unitHeadWords.put(Integer.valueOf(unit.getUnit()), unit.getHeadWord());
			}
		}
	}

	@Override
	public int getCount() {
		return unitHeadWords.size();
	}

	@Override
	public Object getItem(int position) {
		return unitHeadWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView titleView;

		public TextView firstWordView;

		public TextView noteView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row position is used as the unit number, so a position with no matching unit shows
		// "null ...".
		String headWord = unitHeadWords.get(position);
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.flashcard_unit_item, null);
			holder.titleView = (TextView) view.findViewById(R.id.fc_unit_word1);
			holder.firstWordView = (TextView) view.findViewById(R.id.fc_unit_firstWord);
			holder.noteView = (TextView) view.findViewById(R.id.fc_unit_note);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Integer addition happens before concatenation, so position 0 is titled "1 单元 ".
		holder.titleView.setText(position + 1 + " 单元 ");
		holder.firstWordView.setText(headWord + " ...");
		lockIcon = (ImageView) view.findViewById(R.id.fc_unit_locker);
		stateView = (TextView) view.findViewById(R.id.fc_unit_state);
		noteView = (TextView) view.findViewById(R.id.fc_unit_note);
		itemLayout = (LinearLayout) view.findViewById(R.id.fc_unit_item_all);
		updateUnitView(position);
		return view;
	}

	public void updateUnitView(int position) {
		PreferenceStore ps = new PreferenceStore(context);
		String key = bookId + "_" + position;
		ps.getString(key);
		// Codes come from getUnitState; a code outside the four cases leaves the widgets as a
		// recycled view last had them.
		int code = this.getUnitState(position);
		switch (code) {
		case -1:// 未解锁
			lockIcon.setVisibility(View.VISIBLE);
			noteView.setVisibility(View.GONE);
			stateView.setText(evratix.android.utility.R.string.FlashCardUnitPending);
			itemLayout.setClickable(false);
			itemLayout.setBackgroundResource(R.drawable.border);
			break;
		case 0:// 进行中
			lockIcon.setVisibility(View.GONE);
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(evratix.android.utility.R.string.FlashCardUnitStart);
			stateView.setText(evratix.android.utility.R.string.FlashCardUnitOngoing);
			itemLayout.setBackgroundResource(R.drawable.border);
			break;
		case 1:// 已结束
			lockIcon.setVisibility(View.GONE);
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(evratix.android.utility.R.string.FlashCardUnitReview);
			stateView.setText(evratix.android.utility.R.string.FlashCardUnitFinished);
			itemLayout.setBackgroundResource(R.drawable.border_correct);
			break;
		case 2:// 可开始
			lockIcon.setVisibility(View.GONE);
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(evratix.android.utility.R.string.FlashCardUnitStart);
			stateView.setText("");
			itemLayout.setBackgroundResource(R.drawable.border);
			break;
		}
	}

	/**
	 * Missing keys must come back as a non-null string, because equals and isEmpty are called on
	 * the results directly.
	 */
	public int getUnitState(int position) {
		PreferenceStore ps = new PreferenceStore(context);
		String key = bookId + "_" + position;
		String lastKey = bookId + "_" + (position - 1);
		String lastValue = ps.getString(lastKey);
		String value = ps.getString(key);
		int result;
		// a unit becomes startable once the previous one is finished
		if (lastValue.equals("1") && value.isEmpty()) {
			result = 2;
			ps.putString(key, result + "");
		} else if (!value.equals("")) {
			// A stored value that is not an integer makes Integer.valueOf throw
			// NumberFormatException.
			result = Integer.valueOf(value);
		} else {
			result = -1;
		}

		// The first unit is never locked: with nothing stored it counts as ongoing, and nothing is
		// written.
		if (position == 0 && result == -1) {
			result = 0;
		}
		return result;
	}

	@Override
	public void notifyDataSetChanged() {
		// Refills the map with the same entries and does not re-read units, so buildUnitHeadWords
		// must be called to pick up new units.
		Map<Integer, String> newDic = new HashMap<>();
		newDic.putAll(unitHeadWords);
		unitHeadWords.clear();
		unitHeadWords.putAll(newDic);
		super.notifyDataSetChanged();
	}
}
