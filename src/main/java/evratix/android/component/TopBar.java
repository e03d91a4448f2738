/*
 * Keeps the bar state in static fields, so every TopBar instance and every page share one state.
 * Each instance forwards page changes, searches and history clearing to its own host. After
 * changeTab or searchByClick it refreshes the static editText from the host, which is how
 * setEditText reaches the current search box.
 */
package evratix.android.component;

import android.widget.EditText;

/**
 * The main screen's top bar as the older pages (HomeActivity, DictActivity, SettingActivity,
 * AboutActivity) reach it through MainActivity.topBar: it keeps the bar's state and drives the
 * main page's search box through its host, the main screen.
 *
 * States: 0 home page, 1 result, 2 typing (the word lists show), 3 settings, 4 about. lastState
 * is the state before the settings or about page opened, so that their back key returns to it.
 */
public class TopBar {
	public static final int STATE_HOME = 0;
	public static final int STATE_RESULT = 1;
	public static final int STATE_INPUT = 2;
	public static final int STATE_SETTING = 3;
	public static final int STATE_ABOUT = 4;

	/** The screen that shows the bar and its pages. */
	public interface Host {
		/** Shows the page named "HomePage", "ResultPage", "SettingPage" or "AboutPage". */
		void changeTab(String tab);

		/** The main page's search box, or null while the main page isn't shown. */
		EditText getSearchBox();

		/** Shows the main page's home (STATE_HOME) or its result (STATE_RESULT). */
		void showState(int state);

		/** Looks the word up on the main page. */
		void search(String word);

		void clearHistory();
	}

	/** The search box of the main page; null until the main page has been shown. */
	public static EditText editText = null;
	/**
	 * Static, so building a new TopBar does not reset it; it starts at STATE_HOME once per
	 * process.
	 */
	public static int curState = STATE_HOME;
	public static int lastState = STATE_HOME;

	private Host host = null;

	public TopBar(Host h) {
		host = h;
	}

	/**
	 * Puts the word in the search box, the cursor after it, without searching.
	 */
	public static void setEditText(String word) {
		if (editText != null) {
			editText.setText(word);
			// Places the cursor at the end: for "book" the selection becomes 4.
			editText.setSelection(word.length());
		}
	}

	public int getCurState() {
		return curState;
	}

	public void changeTab(String tab) {
		host.changeTab(tab);
		// Fetched after the host has switched pages, so it is null when the new page has no search
		// box.
		editText = host.getSearchBox();
	}

	public void toHomeState() {
		curState = STATE_HOME;
		host.showState(STATE_HOME);
	}

	public void toResultState() {
		curState = STATE_RESULT;
		host.showState(STATE_RESULT);
	}

	public void toSettingState() {
		// lastState is saved on every call, so opening about from settings records STATE_SETTING
		// as lastState.
		lastState = curState;
		// Unlike the home and result changes, the host is not told about this one here.
		curState = STATE_SETTING;
	}

	public void toAboutState() {
		lastState = curState;
		curState = STATE_ABOUT;
	}

	/**
	 * Looks the word up on the main page, as a tap on a word does.
	 */
	public void searchByClick(String word) {
		// Set before host.search, so the state already reads result while the host runs the
		// search.
		curState = STATE_RESULT;
		host.search(word);
		editText = host.getSearchBox();
	}

	public void clearHistoryData() {
		host.clearHistory();
	}
}
