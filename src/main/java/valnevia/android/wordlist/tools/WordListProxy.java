/*
 * Keeps the app's vocabulary notebooks in memory and writes changes through WordListStorage, one
 * serialized file per notebook GUID. A lazily created singleton loads at construction. On first
 * run it writes the permanent notebook and the built-in headers, then splits the stored notebooks
 * into a user list and a built-in list, purging soft-deleted ones older than seven days.
 * Notebook-level edits save at once through UpdateNotebook, while word additions to the default
 * notebook only set a dirty flag and reach disk when CommitWordListsChanges runs. The default
 * notebook GUID lives in the "DefaultNotebook" preferences and falls back to "1000".
 */
package valnevia.android.wordlist.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import valnevia.android.parser.NotebookParser;
import evratix.android.utility.TimeUtility;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WordListProxy {

	private static volatile WordListProxy instance = null;

	/**
	 * Synchronized so two threads cannot both see null and build two proxies; the first call does
	 * the constructor's disk and preference work on the calling thread.
	 */
	public static synchronized WordListProxy getInstance(Context context) {
		if (instance == null) {
			instance = new WordListProxy(context);
		}
		return instance;
	}

	/**
	 * The Handler is created here, so it is bound to the looper of the calling thread and the
	 * callback runs there. The proxy is always handed over through a background thread and a
	 * message, even when it already exists, so the callback is never invoked inside this call.
	 */
	public static void getInstance(final Context context,
			final WordlistCallback wordlistCallback) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				wordlistCallback.getInstanceCompleted((WordListProxy) msg.obj);
			}
		};
		if (instance == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Goes through the synchronized getter, so an instance that a concurrent
					// caller already built is reused rather than duplicated.
					WordListProxy proxy = getInstance(context);
					Message msg = handler.obtainMessage(0, proxy);
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage(0, instance);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	public interface WordlistCallback {
		public void getInstanceCompleted(WordListProxy wordlist);
	}

	/**
	 * Field initializers run before this body, so the collections and the expiration time below
	 * are ready when InitNotebook fills them.
	 */
	public WordListProxy(Context context) {
		this.context = context;
		InitNotebook();
	}

	private Context context = null;

	private final String SuperNotebookGUID = "1000";
	private final String SuperNotebookName = "我的生词本";
	private String userNotebookGroupName = "用户生词本";
	private String systemNotebookGroupName = "系统生词本";
	private String DefaultNotebookGUID;

	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. A soft-deleted notebook
	 * whose last modification is older than this is removed from disk at load.
	 */
	private long expriationTime = 7 * 24 * 60 * 60 * 1000;
	private int MaxWord = 1000;
	private List<NotebookUnit> userNotebookCollection = new ArrayList<NotebookUnit>();
	private List<NotebookUnit> buildinNotebookCollection = new ArrayList<NotebookUnit>();
	public NotebookUnit buildinbook = null;
	public NotebookUnit lastnotebook = null;

	public List<NotebookUnit> getUserNotebookCollection() {
		return userNotebookCollection;
	}

	public void setUserNotebookCollection(
			List<NotebookUnit> userNotebookCollection) {
		this.userNotebookCollection = userNotebookCollection;
	}

	public List<NotebookUnit> getBuildinNotebookCollection() {
		return buildinNotebookCollection;
	}

	public void setBuildinNotebookCollection(
			List<NotebookUnit> buildinNotebookCollection) {
		this.buildinNotebookCollection = buildinNotebookCollection;
	}

	public String getUserNotebookGroupName() {
		return userNotebookGroupName;
	}

	public void setUserNotebookGroupName(String userNotebookGroupName) {
		this.userNotebookGroupName = userNotebookGroupName;
	}

	public String getSystemNotebookGroupName() {
		return systemNotebookGroupName;
	}

	public void setSystemNotebookGroupName(String systemNotebookGroupName) {
		this.systemNotebookGroupName = systemNotebookGroupName;
	}

	/**
	 * Rereads the preference on every call, so a value written elsewhere is picked up; with
	 * nothing stored it answers the permanent notebook GUID "1000".
	 */
	public String getDefaultNotebookGUID() {
		SharedPreferences sp = context.getSharedPreferences("DefaultNotebook",
				0);
		DefaultNotebookGUID = sp.getString("GUID", "1000");
		return DefaultNotebookGUID;
	}

	public void setDefaultNotebookGUID(String defaultNotebookGUID) {
		SharedPreferences sp = context.getSharedPreferences("DefaultNotebook",
				0);
		// commit() writes synchronously, so the new GUID is on disk before the cached field
		// changes.
		sp.edit().putString("GUID", defaultNotebookGUID).commit();
		DefaultNotebookGUID = defaultNotebookGUID;
	}

	public int GetNotebookCount() {
		return userNotebookCollection.size();
	}

	/**
	 * Load sequence for the constructor. An IOException from listing the assets stops it before
	 * the in-memory lists are filled, which leaves both lists empty.
	 */
	private void InitNotebook() {
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"DefaultNotebook", 0);
			AssetManager asm;
			asm = context.getAssets();
			String[] list = asm.list("wordlist");
			List<NotebookUnit> allNotebooks = WordListStorage
					.getNotebookList(context);
			// No stored default GUID means first run. The permanent notebook is created empty and
			// saved, and the built-in headers are written. The default is then stored as "1000",
			// because getDefaultNotebookGUID still falls back to that value at this point.
			if (sp.getString("GUID", null) == null) {
				// 默认没有notebook，第一次打开，设定会给一个我的生词本
				NotebookUnit notebook = new NotebookUnit();
				notebook.setGUID("1000");
				notebook.setDisplayName("我的生词本");
				List<WordUnit> wordlist = new ArrayList<WordUnit>();
				notebook.setWords(wordlist);
				Calendar cal = Calendar.getInstance();
				cal.set(2012, 12, 20);
				notebook.setCreateTime(cal.getTimeInMillis());
				notebook.setLastModifiedTime(notebook.getCreateTime());
				InitNotebook(notebook); // 初始化生词本到硬盘
				GetFakeBuildinWordlistReady();// 获得虚的表头
				// 设定默认为我的生词本
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("GUID", getDefaultNotebookGUID());
				editor.commit();
			} else if (allNotebooks != null && list != null
					&& allNotebooks.size() < list.length) {
				// Fewer stored notebooks than asset files, for example 5 files on disk against 8
				// assets, rewrites the built-in headers so the missing ones reappear.
				GetFakeBuildinWordlistReady();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("GUID", getDefaultNotebookGUID());
				editor.commit();
			}
			// One-time marker: the first load that lacks it writes the headers again, even if a
			// branch above already did, then stores the marker so later loads skip this step.
			if (sp.getString("v3wordlist", null) == null) {
				GetFakeBuildinWordlistReady();
				sp.edit().putString("v3wordlist", "done").commit();
			}

			// Reads from disk again rather than reusing allNotebooks, so the notebooks written
			// above are included.
			for (NotebookUnit book : WordListStorage.getNotebookList(context)) {
				// Example: a notebook flagged deleted and last modified eight days ago exceeds
				// 604,800,000 ms, so it is removed from disk and kept out of both lists. One
				// modified three days ago is still added to a list.
				if (book.isDeletedFlag()
						&& TimeUtility.getLocalTimestamp()
								- book.getLastModifiedTime() > expriationTime) {
					DeleteNotebook(book);
					continue;
				}
				if (!book.isIsReadOnly())
					userNotebookCollection.add(book);
				else
					buildinNotebookCollection.add(book);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("error");
		}
	}

	/**
	 * Writes eight header notebooks with the fixed GUIDs 1001 to 1008 and no parsed words. Each
	 * InitNotebook call stamps the current create time and saves under that GUID, touching neither
	 * in-memory list.
	 */
	public void GetFakeBuildinWordlistReady() {
		NotebookUnit notebook = new NotebookUnit("1006", "国外生活词汇", false,true, false,
				2204);
		InitNotebook(notebook);
		NotebookUnit notebook1 = new NotebookUnit("1008","出国考试(T)", false, true, false, 4995);
		InitNotebook(notebook1);
		NotebookUnit notebook2 = new NotebookUnit("1005", "出国考试(GM)", false,true, false,
				2046);
		InitNotebook(notebook2);
		NotebookUnit notebook3 = new NotebookUnit("1004",  "出国考试(G)",
				false, true, false, 7883);
		InitNotebook(notebook3);
		NotebookUnit notebook4 = new NotebookUnit("1003",  "考研词汇", false,
				true, false, 5484);
		InitNotebook(notebook4);
		NotebookUnit notebook5 = new NotebookUnit("1002",  "大学英语六级", false,
				true, false, 5996);
		InitNotebook(notebook5);
		NotebookUnit notebook6 = new NotebookUnit("1001",  "大学英语四级", false,
				true, false, 4465);
		InitNotebook(notebook6);
		NotebookUnit notebook7 = new NotebookUnit("1007", "高考词汇", false,true, false, 3634);
		InitNotebook(notebook7);
	}

	/**
	 * Parses every file under the wordlist assets folder with NotebookParser and saves the result.
	 * An IOException on one file ends the loop, so later files are not saved; timings are printed
	 * to standard output.
	 */
	public void GetBuildinWordlistReady() {

		try {
			AssetManager asm;

			asm = context.getAssets();

			String[] list = asm.list("wordlist");
			for (String str : list) {
				InputStream inputStream = asm.open("wordlist/" + str);
				long time1 = TimeUtility.getLocalTimestamp();
				NotebookUnit notebook = NotebookParser.getNotebook(inputStream);

				System.out.println("Load notebook "
						+ (TimeUtility.getLocalTimestamp() - time1));
				time1 = TimeUtility.getLocalTimestamp();

				InitNotebook(notebook);
				System.out.println("Save notebook "
						+ (TimeUtility.getLocalTimestamp() - time1));
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("error");
		}
	}

	/**
	 * Rebuilds the user collection, keeping only notebooks that are not read-only and purging
	 * expired deleted ones.
	 */
	public void InitUserNotebooks() {
		// A fresh list replaces the old reference, so a list obtained earlier from
		// getUserNotebookCollection no longer reflects changes; the built-in list is left
		// untouched.
		userNotebookCollection = new ArrayList<NotebookUnit>();
		List<NotebookUnit> notebooks = WordListStorage
				.getNotebookList(this.context);
		long day = 0;
		for (NotebookUnit notebook : notebooks) {

			day = TimeUtility.getLocalTimestamp() - notebook.getLastModifiedTime();
			if (notebook.isDeletedFlag() && day > expriationTime)
				DeleteNotebook(notebook);
			else if (!notebook.isIsReadOnly())
				userNotebookCollection.add(notebook);
		}

	}

	public NotebookUnit getNotebookUnitByGUID(String guid) {
		NotebookUnit notebook = null;
		try {
			// Reads from disk, not memory. Any exception is swallowed and null is returned, the
			// same result as when no file exists.
			notebook = WordListStorage.getNotebook(guid, this.context);
		} catch (Exception e) {
		}
		return notebook;
	}

	public NotebookUnit getNotebookUnitByGUIDFromMemory(String guid) {
		NotebookUnit notebook = null;
		// Matches GUIDs ignoring case and checks user notebooks first, so a GUID present in both
		// lists returns the user copy; returns null when neither list has it.
		for (NotebookUnit book : userNotebookCollection) {
			if (book.getGUID().equalsIgnoreCase(guid))
				return book;
		}
		for (NotebookUnit book : buildinNotebookCollection) {
			if (book.getGUID().equalsIgnoreCase(guid))
				return book;
		}
		return notebook;
	}

	public void AddNotebook(NotebookUnit notebook) {
		// No duplicate check: a GUID already in the list is appended a second time and its file is
		// written again.
		notebook.setCreateTime(TimeUtility.getLocalTimestamp());
		notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		// 存储这个notebook到notebook list
		WordListStorage.saveNotebook(notebook.getGUID(), notebook, this.context);
		userNotebookCollection.add(notebook);
	}

	public void RenameNotebook(NotebookUnit notebook, String newname) {
		// 存储notebook
		notebook.setDisplayName(newname);
		this.UpdateNotebook(notebook);

	}

	/**
	 * Refuses the permanent notebook and returns false. Otherwise it deletes the file and, if that
	 * notebook was the default, makes "1000" the default. The notebook stays in whichever
	 * in-memory list holds it, so callers that need it gone from memory must remove it themselves.
	 */
	public boolean DeleteNotebook(NotebookUnit notebook) {
		if (notebook.getGUID().equals(SuperNotebookGUID))
			return false;
		notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		WordListStorage.deleteNotebook(this.context, notebook.getGUID());
		// 删除这个Guid
		if (notebook.getGUID().equals(getDefaultNotebookGUID()))
			setDefaultNotebookGUID(SuperNotebookGUID);
		return true;
	}

	/**
	 * Replaces the first user-list entry whose GUID equals this one exactly (case-sensitive,
	 * unlike the in-memory lookup), or appends it, then saves to disk. The built-in list is never
	 * searched, so passing a built-in notebook here adds it to the user list.
	 */
	public void UpdateNotebook(NotebookUnit notebook) {
		notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		int count = 0;
		boolean inlist = false;
		for (NotebookUnit book : userNotebookCollection) {
			if (book.getGUID().equals(notebook.getGUID())) {
				userNotebookCollection.set(count, notebook);
				inlist = true;
				break;
			}
			count++;
		}
		if (!inlist)
			userNotebookCollection.add(notebook);
		WordListStorage.saveNotebook(notebook.getGUID(), notebook, this.context);
	}

	// Mark notebook delete
	public boolean MarkNotebookDelete(NotebookUnit notebook) {
		if (notebook.getGUID().equals(SuperNotebookGUID))
			return false;
		if (notebook.getGUID().equals(getDefaultNotebookGUID()))
			setDefaultNotebookGUID(SuperNotebookGUID);
		notebook.setDeletedFlag(true);
		List<WordUnit> words = new ArrayList<WordUnit>();
		notebook.setWords(words);
		notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		UpdateNotebook(notebook);
		return true;
	}

	// Mark word delete
	public boolean MarkWordsDelete(List<WordUnit> words, NotebookUnit notebook) {
		try {
			for (WordUnit word : words) {
				int index = FindWordIndex(notebook, word);
				notebook.Words.remove(index);
				WordUnit deletedWord = word;
				deletedWord.setPhonetic("");
				deletedWord.setQuickDefinition("");
				deletedWord.setDeletedFlag(true);
				deletedWord.setLastModefiedTime(TimeUtility.getLocalTimestamp());
				notebook.Words.add(deletedWord);
			}

			UpdateNotebook(notebook);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Mark word delete
	public boolean MarkWordsDeleteByMap(Map<String, Boolean> deletemap,
			NotebookUnit notebook) {
		try {
			int count = -1;
			for (WordUnit word : notebook.Words) {
				count++;
				// Checking for null first avoids unboxing a missing key. Only keys mapped to true
				// are marked, and each word keeps its position because it is set back at its own
				// index.
				if (deletemap.get(word.getHeadWord()) != null
						&& deletemap.get(word.getHeadWord())) {
					word.setPhonetic("");
					word.setQuickDefinition("");
					word.setDeletedFlag(true);
					word.setLastModefiedTime(TimeUtility
							.getLocalTimestamp());
					notebook.Words.set(count, word);
				}
			}

			UpdateNotebook(notebook);
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	private boolean mWordListChangedFlag = false;

	/**
	 * Precondition: the default GUID must belong to a notebook in one of the in-memory lists,
	 * otherwise the lookup returns null. Nothing is saved here; the dirty flag makes
	 * CommitWordListsChanges write the user notebooks later.
	 */
	public boolean AddWordToDefaultNotebook(WordUnit newWord) {
		newWord.setLastModefiedTime(TimeUtility.getLocalTimestamp());
		NotebookUnit defaultNotebook = getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		defaultNotebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		// A duplicate means the same headword and the same deleted flag. Example: the notebook
		// holds apple as a tombstone and a live apple arrives. The flags differ, so the check
		// passes, FindWordIndex finds the tombstone, it is removed, and the live word is appended.
		if (IsInDefaultNotebook(newWord))
			return false;
		{
			int index = FindWordIndex(defaultNotebook, newWord);
			if (index != -1) {
				List<WordUnit> wordlist = defaultNotebook.getWords();
				wordlist.remove(index);
				defaultNotebook.setWords(wordlist);
			}
			List<WordUnit> wordlist = defaultNotebook.getWords();
			wordlist.add(newWord);
			defaultNotebook.setWords(wordlist);
		}
		mWordListChangedFlag = true;
		return true;
	}

	public boolean RemoveWordFromDefaultNotebook(WordUnit word) {
		// Delegates to MarkWordsDelete, which already saves the notebook. Its boolean result is
		// not read, so this method returns true once that call returns.
		NotebookUnit defaultNotebook = getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		try {
			List<WordUnit> words = new ArrayList<WordUnit>();
			words.add(word);
			MarkWordsDelete(words, defaultNotebook);
			word.setLastModefiedTime(TimeUtility.getLocalTimestamp());
			defaultNotebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
			mWordListChangedFlag = true;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Linear scan for the first exact headword match, returning -1 when absent. The delete methods
	 * pass the result straight to remove, where -1 throws.
	 */
	private int FindWordIndex(NotebookUnit notebook, WordUnit word) {
		for (int i = 0; i < notebook.getWords().size(); i++) {
			if (notebook.getWords().get(i).getHeadWord()
					.equals(word.getHeadWord()))
				return i;
		}
		return -1;
	}

	/**
	 * Besides answering, this stamps newWord with the current time, so calling it changes the
	 * word.
	 */
	public boolean IsInDefaultNotebook(WordUnit newWord) {
		newWord.setLastModefiedTime(TimeUtility.getLocalTimestamp());
		NotebookUnit defaultNotebook = getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		for (WordUnit word : defaultNotebook.getWords()) {
			if (word.getHeadWord().equals(newWord.getHeadWord())
					&& word.isDeletedFlag() == newWord.isDeletedFlag())
				return true;
		}
		return false;
	}

	public boolean DeleteWord(WordUnit word, NotebookUnit notebook) {
		boolean st = true;
		try {
			int index = FindWordIndex(notebook, word);
			notebook.Words.remove(index);
			notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
			UpdateNotebook(notebook);
		} catch (Exception e) {
			return false;
		}

		return st;
	}

	/**
	 * The index is looked up again for each word, so earlier removals cannot leave a stale
	 * position. A missing headword throws and returns false before anything is saved, with the
	 * earlier removals kept in memory.
	 */
	public boolean DeleteWords(List<WordUnit> words, NotebookUnit notebook) {
		boolean st = true;
		try {
			for (WordUnit word : words) {
				int index = FindWordIndex(notebook, word);
				notebook.Words.remove(index);
			}
			notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
			UpdateNotebook(notebook);
		} catch (Exception e) {
			return false;
		}

		return st;
	}

	/**
	 * Stamps a new create time on every call, so saving the same notebook again here moves its
	 * create time forward; neither in-memory list is touched.
	 */
	public void InitNotebook(NotebookUnit notebook) {
		notebook.setCreateTime(TimeUtility.getLocalTimestamp());
		WordListStorage.saveNotebook(notebook.getGUID(), notebook, this.context);
	}

	/**
	 * Every unit is already in the user list, so UpdateNotebook finds it and uses set rather than
	 * add. ArrayList.set is not a structural change, which keeps this for-each from failing. The
	 * flag is cleared afterwards, so a second call writes nothing until another change.
	 */
	public void CommitWordListsChanges() {
		if (mWordListChangedFlag) {
			for (NotebookUnit unit : userNotebookCollection) {
				UpdateNotebook(unit);
			}
		}
		mWordListChangedFlag = false;
	}

	public void setDirty(boolean flag) {
		this.mWordListChangedFlag = flag;
	}

}
