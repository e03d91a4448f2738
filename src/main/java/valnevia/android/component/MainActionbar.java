/*
 * Runs the search bar at the top of the main screen. It wires the word input and the search,
 * delete and home buttons, and decides which of three frames is visible: the homepage, the
 * dictionary result, or the autocomplete and history list. currentState holds "home", "input" or
 * "result", and only setHomepageState, setInputState and setResultState change it. Each text
 * change starts a background AsSearchRunnable, whose results come back through
 * autoSuggestionHandler. Each new search pushes the word shown before it onto HistoryCache, so the
 * back key can pop it and show it again with popSearch.
 */
package valnevia.android.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zendezo.android.instrumentation.InstrumentationLogger;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.dataMng.DataCache;
import valnevia.android.fragment.MainFragment;
import valnevia.android.frame.AutolistFrame;
import valnevia.android.frame.DictFrame;
import valnevia.android.frame.HomepageFrame;
import valnevia.android.util.Const;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MainActionbar {
	MainFragment mParentFragment;
	private View mParentView;
	private RelativeLayout mActionbar;
	private InstrumentationLogger mlogger;
	private Button homeBtn;
	private Button searchBtn;
	private Button deleteBtn;

	public EditText editText;
	private LinearLayout backFrame;
	private RelativeLayout topBarFrame;
	private LinearLayout moreFrame;
	/**
	 * The word whose result is shown, or "" when none is; setHomepageState resets it, and the back
	 * key tests it to choose between home and result.
	 */
	public String lastWord;
	private ImageView logoImg;
	private LinearLayout ll_dictresult;
	/**
	 * Set only by setInputState, setResultState and setHomepageState; onKeyDown branches on this
	 * value.
	 */
	private String currentState;
	private Handler autoSuggestionHandler;
	/**
	 * The most recently started suggestion task, kept so stopAutoSugThread can clear its Continue
	 * flag.
	 */
	private AsSearchRunnable autoSuggestionRunnable;

	View mActionbarView;
	HomepageFrame mHomepageFrame;
	DictFrame mDictFrame;
	AutolistFrame mAutolistFrame;

	/**
	 * The fragment's frames and parent view must already exist, because initView reads
	 * mAutolistFrame and mActionbarView before this constructor returns.
	 */
	public MainActionbar(MainFragment fragment) {
		mParentFragment = null;
		mHomepageFrame = null;
		mAutolistFrame = null;
		mActionbarView = null;
		mDictFrame = null;

		mParentView = null;
		mActionbar = null;
		mlogger = null;
		homeBtn = null;
		searchBtn = null;
		deleteBtn = null;

		editText = null;
		backFrame = null;
		topBarFrame = null;
		moreFrame = null;
		lastWord = "";
		logoImg = null;
		ll_dictresult = null;
		currentState = "home";
		autoSuggestionHandler = null;
		autoSuggestionRunnable = null;

		mHomepageFrame = fragment.mHomepageFrame;
		mDictFrame = fragment.mDictFrame;
		mAutolistFrame = fragment.mAutolistFrame;
		mActionbarView = fragment.mParentView.findViewById(R.id.actionbar_main);

		mParentFragment = fragment;
		initView();
		mlogger = InstrumentationLogger
				.getInstance(MainActivity.activityInstance);

	}

	private void initView() {
		mActionbar = (RelativeLayout) mActionbarView.findViewById(R.id.actionbar_main);

		editText = (EditText) mActionbar.findViewById(R.id.main_wordInput);
		setHint();

		// The field refuses focus until a touch calls setInputState, which turns focus back on, so
		// the keyboard only appears in input state.
		editText.setFocusableInTouchMode(false);

		backFrame = (LinearLayout) mActionbar.findViewById(R.id.main_topBarBackFrame);

		searchBtn = (Button) mActionbar.findViewById(R.id.main_searchBtn);
		deleteBtn = (Button) mActionbar.findViewById(R.id.main_deleteTextButton);
		homeBtn = (Button) mActionbar.findViewById(R.id.main_homePageBtn);

		editText.setLayoutParams(MainActivity.value.margin_wordInput_short);

		autoSuggestionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundleMsg = msg.getData();
				String input = editText.getText().toString().trim();
				// Results are keyed by the text they were computed for, so a bundle for "app" that
				// arrives while the field holds "appl" is dropped as stale.
				if ((bundleMsg != null) && bundleMsg.containsKey(input)) {
					showAutoList(input, bundleMsg.getStringArrayList(input),
							(Boolean) msg.obj);
				}
			}
		};

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result;
				// Returning true consumes the key so the field gets no
				// newline.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					searchHelp(v);
					result = true;
				} else {
					result = false;
				}
				return result;
			}

		});

		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the EditText still handle the touch itself, so it
				// gains focus and opens the keyboard after setInputState enables focus.
				setInputState();
				return false;
			}

		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// Clearing the field swaps the suggestion list back to the history list and stops
				// the pending suggestion task.
				if (str == null || str.trim().isEmpty()) {
					deleteBtn.setVisibility(View.GONE);
					setHint();

					mAutolistFrame.hisList.showList();
					mAutolistFrame.hisList.scrollToTop();

					stopAutoSugThread();
					mAutolistFrame.autoList.hideList();
					mAutolistFrame.autoList.scrollToTop();

				} else {
					deleteBtn.setVisibility(View.VISIBLE);
					// Every non-empty change starts a new thread; the key check in
					// autoSuggestionHandler discards any result that no longer matches the text.
					sendMessageForAutoList(str);
				}
			}

		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editText.getText().toString().equals("")) {
					// Setting empty text fires onTextChanged, which hides this button and shows
					// the history list again.
					editText.setText("");
					InputMethodManager mgr = (InputMethodManager) mParentFragment
							.getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (mgr != null) {
						mgr.toggleSoftInput(
								InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchHelp(v);
			}
		});

		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.value.imm.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				MainActivity.activityInstance.Toggle();
			}
		});
	}

	/**
	 * Hides the history list and fills the autocomplete list with strList for input, then scrolls
	 * it to the top.
	 */
	private void showAutoList(String input, ArrayList<String> strList,
			boolean isOnline) {
		mAutolistFrame.hisList.hideList();

		mAutolistFrame.autoList.refreshAutoList(input, strList, isOnline);
		mAutolistFrame.autoList.showList();
		mAutolistFrame.autoList.scrollToTop();
	}

	private void setHint() {
		String temp = editText.getText().toString().trim();
		if (temp == null || "".equals(temp)) {
			// The hint comes from the UIString table, with the row picked by the language setting
			// and the column by the Hint index.
			int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
			String tempStr = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Hint];
			editText.setHint(tempStr);
		}
	}

	/**
	 * Get the text content from clipboard
	 */
	@SuppressLint("NewApi")
	public static CharSequence getClipboardText() {
		CharSequence text;
		// Honeycomb and later use the content ClipboardManager, where only the first item of a
		// plain-text primary clip is read; any other clip yields null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ClipboardManager clipboardMgr = (ClipboardManager) MainActivity.activityInstance
					.getSystemService(Context.CLIPBOARD_SERVICE);

			if (clipboardMgr.hasPrimaryClip()
					&& clipboardMgr.getPrimaryClipDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item item = clipboardMgr.getPrimaryClip().getItemAt(0);
				text = item.getText();
			} else {
				text = null;
			}

		} else {

			// _____________ Android 2.x old api
			android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager) MainActivity.activityInstance
					.getSystemService(Context.CLIPBOARD_SERVICE);

			text = clipboardMgr.getText();
		}
		return text;
	}

	/**
	 * Puts word in the field with the cursor at the end, shows the result frame and looks it up;
	 * for example, if lastWord is "cat", searching "dog" pushes "cat", but searching "cat" again
	 * pushes nothing.
	 */
	public void search(String word) {
		editText.setText(word);
		editText.setSelection(editText.getText().length());
		if (!lastWord.equals(word) && lastWord.length() > 0)
			HistoryCache.pushWord(lastWord);
		setResultState();

		mDictFrame.search(word);
		lastWord = word;

		if ((mDictFrame.getWordAndQuickDefi() != null)
				&& (!mDictFrame.getWordAndQuickDefi().isEmpty())) {
			// Only a non-empty quick definition from DictFrame is added to the visible history
			// list.
			mAutolistFrame.hisList.addWord(mDictFrame.getWordAndQuickDefi());
		}
	}

	/**
	 * Used by the back key: it shows a word popped from HistoryCache without pushing lastWord or
	 * adding to the history list, so going back does not rebuild the stack it is unwinding.
	 */
	public void popSearch(String word) {
		editText.setText(word);
		editText.setSelection(editText.getText().length());
		setResultState();

		lastWord = word;

		mDictFrame.search(word);
	}

	/**
	 * Handles both Enter and the search button; a blank field is ignored, and the word is trimmed
	 * and lowercased before lookup.
	 */
	public void searchHelp(View v) {
		if ((editText.getText() == null)
				|| editText.getText().toString().trim().isEmpty()) {
			return;
		}
		String word = editText.getText().toString().trim().toLowerCase();
		setResultState();
		String pattern = "^\\{HPDate:([0-9]){4}/[0-9]{1,2}/[0-9]{1,2}\\}$";
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		// A homepage date command matches the pattern case-insensitively; substring(8, length - 1)
		// drops the eight-character "{hpdate:" prefix and the closing brace, leaving only the
		// year/month/day part after "?date=".
		if (p.matcher(word).matches()) {
			HomepageFrame.refreshHPDate = "?date="
					+ word.substring(8, word.length() - 1);
			mAutolistFrame.hisList.addWord(word);
			// This overrides the result state set just above, so a date command ends on the
			// homepage with lastWord cleared.
			setHomepageState();
		} else if (word != null && !"".equals(word)) {
			if (!lastWord.equals(word) && lastWord.length() > 0)
				HistoryCache.pushWord(lastWord);

			mDictFrame.search(word);
			if ((mDictFrame.getWordAndQuickDefi() != null)
					&& (!mDictFrame.getWordAndQuickDefi().isEmpty())) {
				mAutolistFrame.hisList.addWord(mDictFrame
						.getWordAndQuickDefi());
			}
			lastWord = word;

		}

	}

	/**
	 * Shows the autocomplete frame and hides the other two; with text present it shows suggestions
	 * for that text, otherwise the history list.
	 */
	public void setInputState() {
		mAutolistFrame.mParentView.setVisibility(View.VISIBLE);
		mHomepageFrame.mParentView.setVisibility(View.GONE);
		mDictFrame.mParentView.setVisibility(View.GONE);

		editText.setFocusableInTouchMode(true);

		String curStr = editText.getText().toString();
		if (curStr == null || curStr.trim().isEmpty()) {
			mAutolistFrame.hisList.showList();
			mAutolistFrame.hisList.scrollToTop();

			stopAutoSugThread();
			mAutolistFrame.autoList.hideList();

		} else {
			mAutolistFrame.hisList.hideList();
			mAutolistFrame.autoList.showList();

			sendMessageForAutoList(curStr);
		}

		currentState = "input";
	}

	/**
	 * Clears the running task's Continue flag and drops the reference; a later
	 * sendMessageForAutoList replaces it with a new task.
	 */
	private void stopAutoSugThread() {
		if (autoSuggestionRunnable != null) {
			autoSuggestionRunnable.Continue = false;
			autoSuggestionRunnable = null;
		}
	}

	/**
	 * Starts a fresh AsSearchRunnable on its own thread for str, passing showNum 15 and the
	 * fragment's activity; its replies reach autoSuggestionHandler.
	 */
	private void sendMessageForAutoList(String str) {
		Handler autoSuggestionHandler = this.autoSuggestionHandler;
		int showNum = 15;
		FragmentActivity currentActivity = mParentFragment.getActivity();

		autoSuggestionRunnable = new AsSearchRunnable(autoSuggestionHandler,
				str, showNum, currentActivity, false);

		Thread currentTask = new Thread(autoSuggestionRunnable);

		currentTask.start();
	}

	/**
	 * Turns off focus and hides the keyboard before swapping frames, so the field does not keep
	 * the keyboard open over the result.
	 */
	public void setResultState() {
		editText.setFocusableInTouchMode(false);
		editText.clearFocus();
		MainActivity.value.imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		mAutolistFrame.mParentView.setVisibility(View.GONE);
		mHomepageFrame.mParentView.setVisibility(View.GONE);
		mDictFrame.mParentView.setVisibility(View.VISIBLE);

		currentState = "result";
	}

	public void setHomepageState() {
		editText.clearFocus();
		MainActivity.value.imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		editText.setFocusableInTouchMode(false);

		mAutolistFrame.mParentView.setVisibility(View.GONE);
		mHomepageFrame.mParentView.setVisibility(View.VISIBLE);
		// The homepage frame is told to resume each time it is shown.
		mHomepageFrame.onResume();
		mDictFrame.mParentView.setVisibility(View.GONE);

		currentState = "home";

		// With lastWord empty, a back press from input state returns here instead of to a result.
		lastWord = "";
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from input returns to the result if a word was shown, otherwise to the
			// homepage.
			if (currentState.equals("input")) {
				if (lastWord.equals("")) {
					setHomepageState();
				} else {
					setResultState();

				}
				return;
			}

			if (currentState.equals("result")) {

				// From a result, back first hands control to the fragment when the word was opened
				// from a word list; otherwise it pops the previous word, or goes home when the
				// history is empty.
				if (MainFragment.JumpFromWordlist) {
					mParentFragment.onKeyDown(keyCode, event);
				} else if (HistoryCache.isEmpty()) {
					setHomepageState();
				} else {
					String lastHisWord = HistoryCache.popWord();
					popSearch(lastHisWord);
				}
				return;
			}

			if (currentState.equals("homepage")) {
				return;
			}
		}
	}

	/**
	 * Saves DataCache and the history list so they persist across pauses.
	 */
	public void onPause() {
		DataCache.saveCache();
		mAutolistFrame.hisList.saveHistory();
	}

	/**
	 * word must not be null, since its length sets the cursor position at the end of the text.
	 */
	public void setEditText(String word) {
		editText.setText(word);
		editText.setSelection(word.length());
	}

	public void onTouchEvent(MotionEvent event) {
		// Turns off touch focus on the field, so focus returns only through the touch listener
		// that calls setInputState.
		editText.setFocusableInTouchMode(false);
	}

	public String getCurrentState() {
		return currentState;
	}
}
