/*
 * Keeps the list of looked-up words, newest first, stores it one entry per line in his.dat under
 * the app's data folder, and shows it as tappable rows. The constructor's steps run in order:
 * create the file, load its lines, read the size limit from set.dat, then build rows trimmed to
 * that limit. addWord changes only the in-memory list and adds rows as needed. Row text is written
 * by showList, and the file is rewritten only by saveHistory. A tap passes the row's entry to
 * onItemClickedCallback.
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

import valnevia.android.util.Const;
import valnevia.android.util.SettingUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryList {

	private View host = null;
	public LinearLayout hisListFrame = null;
	private LinearLayout hisWholeFrame = null;
	ScrollView scrollView = null;
	private ArrayList<String> hisStrs = null;
	private int MAX;
	/**
	 * Allowed history sizes; the stored setting is an index into this array, so 0, 1 and 2 give
	 * 100, 300 and 500 entries.
	 */
	private int[] hisNums = null;
	private LayoutInflater mInflater = null;
	private File dir;
	private File myFile;

	ArrayList<TextView> wordViews = null;
	ArrayList<TextView> expViews = null;
	private InstrumentationLogger mlogger = null;
	
	
	public interface OnItemClickedCallback{
		public void OnItemClicked(String word);
	}
	public OnItemClickedCallback onItemClickedCallback = null;
	
	public HistoryList(View parentView) {
		host = parentView;
		hisListFrame = (LinearLayout) host.findViewById(R.id.main_hisListFrame);
		hisWholeFrame = (LinearLayout) host
				.findViewById(R.id.main_hisWholeFrame);
		scrollView = (ScrollView) host.findViewById(R.id.main_hisScrollView);
		hisListFrame.setFocusableInTouchMode(true);
		mlogger = InstrumentationLogger
				.getInstance(MainActivity.activityInstance);
		hisNums = new int[3];
		hisNums[0] = 100;
		hisNums[1] = 300;
		hisNums[2] = 500;
		
		initFile();
		initHisStrs();
		firstGetMax();
		initViews();
	}

	/**
	 * With no settings folder or file the limit falls back to 100; otherwise the line at the
	 * HISTORY index is parsed as an index into hisNums.
	 */
	private void firstGetMax() {
		File setDir = new File("/data/data/evratix.android.activity");
		File setFile = new File("/data/data/evratix.android.activity/set.dat"); 
		if (setDir.exists() == false || setFile.exists() == false) {
			MAX = hisNums[0];
			return;
		}
		try {
			BufferedReader reader = null;
			FileReader read = null;
			read = new FileReader(setFile);
			reader = new BufferedReader(read);

			String value = null;
			int lineIndex = 0;
			while ((value = reader.readLine()) != null) {
				// 第三行保存历史记录数量的设置
				if (lineIndex == Const.Setting_Value_Index.HISTORY) {
					MAX = hisNums[Integer.parseInt(value)];
				}
				lineIndex++;
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 设置历史记录列表
	private void initViews() {
		hisListFrame.removeAllViews();
		// Trimming drops the oldest entries from the end, so rows are never built for more than
		// MAX entries.
		while (hisStrs.size() > MAX) {
			hisStrs.remove(hisStrs.size() - 1);
		}
		mInflater = LayoutInflater.from(MainActivity.activityInstance);
		wordViews = new ArrayList<TextView>();
		expViews = new ArrayList<TextView>();
		int itemNum = hisStrs.size() > MAX ? MAX : hisStrs.size();
		for (int i = 0; i < itemNum; i++) {
			insertView(i);
		}
	}

	/**
	 * A row is tied to a list position, not a word, so a click opens whatever entry sits at that
	 * index; the size check ignores clicks when the list is shorter than the row's index.
	 */
	private void insertView(final int index) {
		final LinearLayout tempView = (LinearLayout) mInflater.inflate(
				R.layout.history_item, null);
		TextView tempText1 = (TextView) tempView
				.findViewById(R.id.history_item_word);
		TextView tempText2 = (TextView) tempView
				.findViewById(R.id.history_item_exp);
		tempView.setClickable(true);
		tempView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (index < hisStrs.size()){
					if(onItemClickedCallback!=null)
						onItemClickedCallback.OnItemClicked(hisStrs.get(index));
					MainActivity.value.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("T", InstrumentEvents.CIClick);
				dataMap.put("Client", InstrumentEvents.CurrentClient);
				dataMap.put("name", "history");
				dataMap.put("class", "App");
				mlogger.log(SendingType.Immediate, dataMap,
						InstrumentEvents.GeneralEventName);
			}
		});
		hisListFrame.addView(tempView);
		wordViews.add(tempText1);
		expViews.add(tempText2);
	}

	public void addWord(String word) {
		// The earlier copy is removed case-insensitively, so looking a word up again moves it to
		// the front instead of duplicating it.
		for (int i = 0; i < hisStrs.size(); i++) {
			if (word.equalsIgnoreCase(hisStrs.get(i))) {
				hisStrs.remove(i);
				break;
			}
		}
		// 当超出预定义的最大量时
		if (hisStrs.size() == MAX) {
			// A full list loses its oldest entry. With MAX 100 and 100 entries, a new word removes
			// index 99 and the size stays 100, so no row is added.
			hisStrs.remove(MAX - 1);
		}
		hisStrs.add(0, word);
		// A new row is needed only when the list has grown past the rows built so far.
		if (hisStrs.size() > wordViews.size()) {
			insertView(hisStrs.size() - 1);
		}
	}

	private void initHisStrs() {
		hisStrs = new ArrayList<String>();
		try {
			BufferedReader reader = null;
			FileReader read = null;
			read = new FileReader(myFile);
			reader = new BufferedReader(read);

			String tempStr = null;
			// Each line becomes one entry; a missing file is caught and leaves the list empty.
			while ((tempStr = reader.readLine()) != null) {
				hisStrs.add(tempStr);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveHistory() { // 将历史记录写入文件
		try {
			BufferedWriter writer = null;
			// FileWriter overwrites his.dat, so the file holds just the current list, newest
			// first.
			writer = new BufferedWriter(new FileWriter(myFile));
			for (String item : hisStrs) {
				writer.write(item + "\n");
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initFile() {
		dir = new File("/data/data/evratix.android.activity");
		if (dir.exists() == false) {
			dir.mkdirs();
		}
		myFile = new File("/data/data/evratix.android.activity/his.dat");
		if (myFile.exists() == false) {
			try {
				myFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void scrollToTop() {
		scrollView.smoothScrollTo(0, 0);
	}

	public void hideList() {
		hisWholeFrame.setVisibility(View.GONE);
	}

	/**
	 * Only the in-memory list and the rows are cleared; his.dat keeps its lines until saveHistory
	 * runs.
	 */
	public void deleteData() {
		hisStrs.clear();
		initViews();
	}

	public void showList() {
		int setValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.HISTORY);
		// A changed history-size setting rebuilds the rows, trimming the list to the new limit
		// first.
		if (MAX != hisNums[setValue]) {
			MAX = hisNums[setValue];
			initViews();
		}
		hisWholeFrame.setVisibility(View.VISIBLE);
		for (int i = 0; i < hisStrs.size(); i++) {
			wordViews.get(i).setText(hisStrs.get(i));
			// Entries may hold "word##definition"; the word goes in the first view and the
			// definition, or empty text, in the second.
			String wordAndQuickDefi[] = hisStrs.get(i).split("##");
			wordViews.get(i).setText(wordAndQuickDefi[0]);
			if (wordAndQuickDefi.length > 1)
				expViews.get(i).setText(wordAndQuickDefi[1]);
			else
				expViews.get(i).setText("");
		}
	}

	public int getListVisibility() {
		return hisWholeFrame.getVisibility();
	}
}
