/*
 * Wires the word-suggestion and search-history panel inside the main fragment. It finds the panel
 * view, builds an AutoList and a HistoryList over it, and sends a tapped item to the action bar's
 * search. The clear-history label opens a confirm dialog whose Clear button deletes history data,
 * and each tap on that label also logs a click event at once. refreshUIText relabels the three bar
 * labels when the language setting differs from the one read off the suggestion label. Touching
 * the panel hides the soft keyboard and clears the search field's focus.
 */
package valnevia.android.frame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.component.AutoList;
import valnevia.android.component.HistoryList;
import valnevia.android.component.MainActionbar;
import valnevia.android.fragment.MainFragment;
import valnevia.android.util.Const;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

public class AutolistFrame {
	MainFragment mParentFragment = null;
	public View mParentView = null;
	private TextView barClearHisTv = null;
	private TextView titleFlagTv = null;
	MainActionbar parent = null;
	LinearLayout autoListFrame = null;
	LinearLayout autoWholeFrame = null;

	ArrayList<String> autoStrs = null;
	ArrayList<String> expStrs = null;
	ScrollView scrollView = null;
	final int AUTO_SIZE = 15;
	ArrayList<LinearLayout> frameList = null;
	ArrayList<TextView> wordViews_part1 = null;
	ArrayList<TextView> wordViews_part2 = null;
	ArrayList<TextView> expViews = null;
	private InstrumentationLogger mlogger = null;
	public AutoList autoList = null;
	public HistoryList hisList = null;

	public AutolistFrame(MainFragment parentFragment) {
		mParentFragment = parentFragment;
		// Needs parentFragment.mParentView to be inflated already; both lists built below wrap
		// this panel view.
		mParentView = parentFragment.mParentView.findViewById(R.id.autolistframe);

		mlogger = InstrumentationLogger.getInstance(mParentFragment.getActivity());

		autoList = new AutoList(mParentView);
		autoList.onItemClickedCallback = new AutoList.OnItemClickedCallback() {
			@Override
			public void OnItemClicked(String word) {
				mParentFragment.mActionbar.search(word);
			}
		};

		hisList = new HistoryList(mParentView);
		hisList.onItemClickedCallback = new HistoryList.OnItemClickedCallback() {
			@Override
			public void OnItemClicked(String word) {
				// Null or blank entries are dropped so no empty search is started.
				if (word == null || word.trim().isEmpty()) return;
				// history entries may carry extra data after "##"
				word = word.contains("##") ? word.substring(0, word.indexOf("##")) : word;
				// For "cat##x", indexOf returns 3, so substring(0, 3) gives "cat" and only that
				// word is searched.
				mParentFragment.mActionbar.search(word);
			}
		};

		barClearHisTv = (TextView) mParentView.findViewById(R.id.main_clearHistTv);
		// barHisTv and barSuggTv are declared after the constructor, but their null initializers
		// run before the constructor body, so these assignments are kept.
		barHisTv = (TextView) mParentView.findViewById(R.id.main_historyTv);
		barSuggTv = (TextView) mParentView.findViewById(R.id.main_suggTv);
		barClearHisTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activityInstance);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(UIString.getUIString(UIString.StrIndex.Ask_Clear_His));
				builder.setNegativeButton(UIString.getUIString(UIString.StrIndex.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.setPositiveButton(UIString.getUIString(UIString.StrIndex.Clear), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						clearHistoryData();
					}
				});
				builder.show();

				// The event is logged as soon as the dialog opens, before and regardless of which
				// button is chosen.
				HashMap<String, String> datas = new HashMap<String, String>();
				datas.put("T", InstrumentEvents.CIClick);
				datas.put("Client", InstrumentEvents.CurrentClient);
				datas.put("class", "App");
				datas.put("name", "ClearHistory");
				datas.put("from", "TopbarList");
				mlogger.log(SendingType.Immediate, datas, InstrumentEvents.GeneralEventName);
			}
		});

		// Must follow the label lookups, since refreshUIText and GetLanguageType read barSuggTv
		// and write all three labels.
		refreshUIText();
		
		mParentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) mParentFragment.getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mParentFragment.mActionbar.editText.getWindowToken(), 0);
				mParentFragment.mActionbar.editText.clearFocus();
				// Returning false leaves the touch unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
			
		});
	}

	private TextView barHisTv = null;
	private TextView barSuggTv = null;

	// Returns 1 if the suggestion label consists only of ASCII letters, otherwise 0.
	private int GetLanguageType() {
		CharSequence label = barSuggTv.getText();
		for (int i = 0, len = label.length(); i < len; i++) {
			int intAscii = label.charAt(i);
			// Codes 65 to 90 and 97 to 122 are 'A' to 'Z' and 'a' to 'z'; a space, digit or
			// accented letter returns 0 at once, and an empty label returns 1.
			if (intAscii < 65 || (intAscii > 90 && intAscii < 97) || intAscii > 122) {
				return 0;
			}
		}
		return 1;
	}

	public void refreshUIText() {
		int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
		int currentLangType = GetLanguageType();
		// The setting is also the row index into uiStrs, so labels are rewritten only when it
		// differs from the detected type; with setting 1 and the label "Search", 1 equals 1 and
		// nothing changes.
		if (currentLangType != LanguageSetValue) {
			String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Search_His];
			barHisTv.setText(temp);
			temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Search_Sugg];
			this.barSuggTv.setText(temp);
			temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Bar_Clear_His];
			this.barClearHisTv.setText(temp);
			// Cleared only when the labels were rewritten here.
			SettingUtil.topBarRefresh = false;
		}
	}

	public void clearHistoryData() {
		// Also reached from the dialog's Clear button.
		hisList.deleteData();
	}
}
