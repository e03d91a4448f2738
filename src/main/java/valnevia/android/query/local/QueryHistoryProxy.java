/*
 * Keeps an in-memory list of query-history pairs, newest first, and persists it to a private app
 * file as one tab-separated line per pair. The constructor fills the list from that file.
 * addHistoryItem and clearHistory change only memory, so changes reach the file only when
 * saveHistoryList runs. getInstance shares one lazily created object, but the public constructor
 * can also create separate instances, and each one loads the file on its own.
 */
package valnevia.android.query.local;

import android.content.Context;
import android.util.Pair;

import valnevia.android.query.ApplicationContextProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class QueryHistoryProxy {
	public final static String HISTORY_FILE = "QueryHistory.dat";
	/**
	 * Caps the list only inside saveHistoryList; the in-memory list can grow past it between
	 * saves.
	 */
	private int MaxHistoryCount = 100;
	private static QueryHistoryProxy mInstance = null;
	private Context mContext = null;
	private ArrayList<Pair<String, String>> mHistoryList;

	/**
	 * Needs ApplicationContextProvider to already hold a context, because loadHistory uses it
	 * straight away.
	 */
	public QueryHistoryProxy() {
		mContext = ApplicationContextProvider.getContext();
		mHistoryList = new ArrayList<Pair<String, String>>();
		// load history to this list.
		loadHistory();
	}

	public static QueryHistoryProxy getInstance() {
		if (mInstance == null) {
			mInstance = new QueryHistoryProxy();
		}
		return mInstance;
	}

	/**
	 * Moves an item to the front by its first value. If an item with the same key already exists,
	 * it is removed before the insert: with [a, b, c], adding a new b gives [b, a, c]. The scan
	 * keeps the last matching index, so if duplicates came from the file, only one of them is
	 * removed. Always returns true.
	 */
	public boolean addHistoryItem(Pair<String, String> item) {
		int index = -1;
		for (int i = 0; i < mHistoryList.size(); i++) {
			if (mHistoryList.get(i).first.equals(item.first)) {
				index = i;
			}
		}

		if (index != -1) {
			mHistoryList.remove(index);
		}

		mHistoryList.add(0, item);

		return true;

	}

	public void clearHistory() {
		mHistoryList.clear();
	}

	/**
	 * Returns the live field itself, so callers that change the returned list change the history
	 * directly.
	 */
	public ArrayList<Pair<String, String>> getHistoryList() {
		return mHistoryList;
	}

	/**
	 * Only with more than 100 items does tempList fill up; for example, 130 items become the first
	 * 100. Otherwise tempList stays empty and the current list is kept as is.
	 */
	public void saveHistoryList() {
		ArrayList<Pair<String, String>> tempList = new ArrayList<Pair<String, String>>();
		if (mHistoryList.size() > MaxHistoryCount) {
			for (int i = 0; i < MaxHistoryCount; i++) {
				tempList.add(mHistoryList.get(i));
			}
		}
		if (tempList.size() > 0) {
			mHistoryList = tempList;
		}

		try {
			// MODE_PRIVATE replaces the file's contents on every save rather than appending.
			FileOutputStream fos = mContext.openFileOutput(
					HISTORY_FILE,
					Context.MODE_PRIVATE);
			BufferedWriter wStream = new BufferedWriter(
					new OutputStreamWriter(fos));
			for (Pair<String, String> historyItem : mHistoryList) {
				// Values are written unescaped, so a tab or line break inside a value changes how
				// loadHistory later splits that line.
				wStream.write(historyItem.first + "\t" + historyItem.second);
				wStream.newLine();
			}
			wStream.flush();
			wStream.close();
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends to mHistoryList in file order, which is the saved newest-first order. A missing file
	 * leaves the list empty.
	 */
	private void loadHistory() {

		File checkFile = mContext.getFileStreamPath(HISTORY_FILE);
		if (!checkFile.exists()) {
			return;
		}
		try {
			FileInputStream historyFile = mContext.openFileInput(HISTORY_FILE);
			BufferedReader rStream = new BufferedReader(
					new InputStreamReader(historyFile));
			while (true) {
				String line = rStream.readLine();
				if (line == null) {
					break;
				}
				// Java split drops trailing empty strings, so a line like "word\t" yields one
				// field and is skipped. Only lines with exactly two fields are kept.
				String strs[] = line.split("\\t");
				if (strs.length == 2) {
					Pair<String, String> item = new Pair<String, String>(
							strs[0],
							strs[1]);
					mHistoryList.add(item);
				}
			}
			rStream.close();
			historyFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
