/*
 * Shows up to fifteen autocomplete rows under the search box and reports which one the user taps.
 * The constructor inflates every row once and keeps parallel lists of frames and text views, so
 * refreshAutoList only fills text and toggles visibility by index. autoStrs is rebuilt on each
 * refresh with one slot per processed index, which lets a row's click listener fetch the word at
 * its own position. Each tap also hides the soft keyboard and logs a click event immediately.
 */
package valnevia.android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoList {

	View host = null;
	public LinearLayout autoListFrame = null;
	LinearLayout autoWholeFrame = null;
	ArrayList<String> autoStrs = null;
	ArrayList<String> expStrs = null;
	ScrollView scrollView = null;

	ArrayList<LinearLayout> frameList = null;
	ArrayList<TextView> wordViews_part1 = null;
	ArrayList<TextView> wordViews_part2 = null;
	ArrayList<TextView> expViews = null;
	private InstrumentationLogger mlogger = null;

	public OnItemClickedCallback onItemClickedCallback = null;
	public interface OnItemClickedCallback{
		public void OnItemClicked(String word);
	}
	
	public AutoList(View parentView) {
		host = parentView;
		autoWholeFrame = (LinearLayout) host
				.findViewById(R.id.main_autoWholeFrame);
		autoListFrame = (LinearLayout) host
				.findViewById(R.id.main_autoListFrame);
		scrollView = (ScrollView) host.findViewById(R.id.main_autoScrollView);
		autoListFrame.setFocusableInTouchMode(true);
		autoStrs = new ArrayList<String>();
		expStrs = new ArrayList<String>();
		frameList = new ArrayList<LinearLayout>();
		wordViews_part1 = new ArrayList<TextView>();
		wordViews_part2 = new ArrayList<TextView>();
		expViews = new ArrayList<TextView>();

		mlogger = InstrumentationLogger
				.getInstance(MainActivity.activityInstance);

		// AUTO_SIZE is a compile-time constant, so it is already 15 here even though the field is
		// declared below the constructor.
		for (int i = 0; i < AUTO_SIZE; i++) {
			final int itemIndex = i;
			LinearLayout tempView = (LinearLayout) LayoutInflater.from(
					MainActivity.activityInstance).inflate(R.layout.auto_item,
					null);
			TextView tempText1_part1 = (TextView) tempView
					.findViewById(R.id.auto_word_part1);
			TextView tempText1_part2 = (TextView) tempView
					.findViewById(R.id.auto_word_part2);
			TextView tempText2 = (TextView) tempView
					.findViewById(R.id.auto_exp);
			tempView.setClickable(true);
			tempView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// itemIndex is captured per row, so the callback receives the word stored at
					// that row's position by the last refresh.
					if(onItemClickedCallback!=null)
						onItemClickedCallback.OnItemClicked(autoStrs.get(itemIndex));
					MainActivity.value.imm.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("T", InstrumentEvents.CIClick);
					dataMap.put("Client", InstrumentEvents.CurrentClient);
					dataMap.put("name", "autoCompletion");
					dataMap.put("class", "App");

					mlogger.log(SendingType.Immediate, dataMap,
							InstrumentEvents.GeneralEventName);

				}
			});
			autoListFrame.addView(tempView);
			frameList.add(tempView);
			wordViews_part1.add(tempText1_part1);
			wordViews_part2.add(tempText1_part2);
			expViews.add(tempText2);
		}
	}

	final int AUTO_SIZE = 15;

	public void refreshAutoList(String input, ArrayList<String> strList,
			boolean isOnline) {
		// Every row is hidden first, so on an early return nothing from a previous refresh stays
		// visible.
		for (LinearLayout l : frameList) {
			l.setVisibility(View.GONE);
		}
		if (MainActivity.isEngOver == false || input == null
				|| input.trim().isEmpty() || strList == null
				|| strList.size() <= 0) {
			return;
		}
		autoStrs.clear();
		for (int i = 0; i < AUTO_SIZE && i < strList.size(); i++) {
			// A placeholder keeps autoStrs aligned with row indexes even when this entry ends up
			// skipped or hidden.
			autoStrs.add("");
			try {
				String[] autoWordAndDefi = strList.get(i).split("##");

				if (autoWordAndDefi == null || autoWordAndDefi.length <= 1) {
					continue;
				}
				String autoWord = autoWordAndDefi[0];
				autoWord = autoWord.trim();
				String yourInput = input.trim();
				int yourInputLen = yourInput.length();
				int autoLen = autoWord.length();
				// Offline results are treated as prefix matches. When the typed text is longer
				// than a word, this row and every later row stay hidden, while rows already filled
				// remain visible.
				if (yourInputLen > autoLen && isOnline == false) {
					return;
				}
				expViews.get(i).setText(autoWordAndDefi[1]);
				String sub = "";
				if (autoLen >= yourInputLen) {
					sub = autoWord.substring(0, yourInputLen);
				}

				// On a case-insensitive prefix match the word is split across two views: input
				// "app" against "Apple" shows "App" then "le". Words that don't start with the
				// input are shown whole, and only for network results.
				if ((autoLen >= yourInputLen && sub.equalsIgnoreCase(yourInput))) {
					String last = autoWord.substring(yourInput.length(),
							autoWord.length());
					wordViews_part1.get(i).setText(sub);
					wordViews_part2.get(i).setText(last);
					frameList.get(i).setVisibility(View.VISIBLE);
					autoStrs.set(i, autoWord);
				} else {
					wordViews_part1.get(i).setText("");
					wordViews_part2.get(i).setText(autoWord);
					if (isOnline) {
						frameList.get(i).setVisibility(View.VISIBLE);
						autoStrs.set(i, autoWord);
					}
				}
			} catch (IndexOutOfBoundsException e) {
				continue;
			}

		}

	}

	public void hideList() {
		autoWholeFrame.setVisibility(View.GONE);
	}

	public void scrollToTop() {
		scrollView.smoothScrollTo(0, 0);
	}

	public void showList() {
		autoWholeFrame.setVisibility(View.VISIBLE);
	}

	public int getListVisibility() {
		return autoWholeFrame.getVisibility();
	}

}
