/*
 * Keeps the app's notebooks in memory as a process-wide singleton, backed by NotebookStorage files
 * and a DefaultNotebook preferences file. On construction and on reload, loadNotebooks seeds the
 * default and preset notebooks when needed. It then splits the stored notebooks into an editable
 * list and a read-only list, dropping soft-deleted notebooks older than a week. Word edits change
 * the NotebookUnit objects in those lists. Some edits save right away, while others only set the
 * dirty flag for saveIfDirty. Deletions are kept as flagged entries and pushed to the server
 * through CloudSync.
 */
package evratix.android.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import evratix.android.cache.PageCache;
import evratix.android.module.login.model.LoginManager;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NotebookStorage;
import evratix.android.utility.NotebookXmlCodec;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NotebookManager {
	/**
	 * 86,400,000 ms per day times 7 gives 604,800,000 ms; soft-deleted notebooks older than this
	 * are removed at load.
	 */
	public static final long WEEK_MILLIS = 86400000L * 7;

	/**
	 * GUID of the built-in default notebook; removeNotebook and deleteNotebook refuse it, and it
	 * is the fallback whenever the chosen default is missing or removed.
	 */
	public static final String DEFAULT_GUID = "1000";
	
	public static final String DEFAULT_NOTEBOOK_NAME = "生词本";

	public interface OnNotebookLoadListener {
		void onLoaded(NotebookManager manager);
	}
	
	public NotebookUnit currentNotebook = null;
	
	public NotebookUnit lastNotebook = null;	
	private Context context = null;

	
	private String wordLabel = "单词";
	private String systemNotebookName = "系统生词本";
	private int defaultLimit = 1000;
	private List<NotebookUnit> notebooks = new ArrayList<NotebookUnit>();
	private List<NotebookUnit> readOnlyNotebooks = new ArrayList<NotebookUnit>();
	/**
	 * Last default GUID read from or written to preferences.
	 */
	private String cachedGuid;

	/**
	 * Set by word edits that change memory without writing files; saveIfDirty writes every
	 * editable notebook and clears it.
	 */
	private boolean dirty = false;
		
	public NotebookManager(Context context) {
		this.context = context;
		loadNotebooks();
	}

	private static volatile NotebookManager instance;

	/**
	 * Lazily builds the single instance on the first call, which runs loadNotebooks and its
	 * storage reads on the calling thread; later calls ignore the context passed.
	 */
	public static synchronized NotebookManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotebookManager(context);
		}

		return instance;
	}

	/**
	 * Delivers the manager through a Handler bound to the caller's Looper, so the listener runs on
	 * the calling thread, and a first-time construction happens on a background thread.
	 */
	public static void getInstanceAsync(final Context context,
			final OnNotebookLoadListener listener) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {					
				listener.onLoaded((NotebookManager) msg.obj);
			}
		};

		if (instance == null) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					NotebookManager manager = getInstance(context);

					Message msg = handler.obtainMessage(0, manager);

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
	
	public List<NotebookUnit> getNotebooks() {
		return notebooks;
	}
	
	/**
	 * The default notebook is emptied and saved; every other editable notebook has its file
	 * deleted, and the default selection falls back to DEFAULT_GUID if it pointed at one of them.
	 * Read-only notebooks are not touched, and reload rebuilds the lists afterwards.
	 */
	public void purgeNotebooks() {
		if (notebooks == null || notebooks.size() == 0) return;
		try {
			for (NotebookUnit nb : notebooks) {
				if (nb.getGUID().equals(NotebookManager.DEFAULT_GUID)) {
					nb.clearWords();
					NotebookStorage.save(nb.getGUID(), nb, this.context);
				} else {
					nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
					NotebookStorage.delete(this.context, nb.getGUID());
					if (nb.getGUID().equals(this.getDefaultGuid()))
						this.setDefaultGuid(NotebookManager.DEFAULT_GUID);
				}

			}
			
			reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setNotebooks(List<NotebookUnit> notebooks) {
		this.notebooks = notebooks;
	}
	
	public List<NotebookUnit> getReadOnlyNotebooks() {
		return readOnlyNotebooks;
	}

	public void setReadOnlyNotebooks(List<NotebookUnit> readOnlyNotebooks) {
		this.readOnlyNotebooks = readOnlyNotebooks;
	}

	public int getTotalWordCount() {
		if (notebooks == null) {
			return 0;
		} else {						
			int wordCount = 0;	
			for (int i = 0; i < notebooks.size(); i ++) {
				wordCount = wordCount + notebooks.get(i).getWordCount();
			}
			return wordCount;
		}
	}

	public String getWordLabel() {
		return wordLabel;
	}

	public void setWordLabel(String wordLabel) {
		this.wordLabel = wordLabel;
	}

	public String getSystemNotebookName() {
		return systemNotebookName;
	}
	
	public void setSystemNotebookName(String systemNotebookName) {
		this.systemNotebookName = systemNotebookName;
	}

	/**
	 * Reads the preference on every call, so it reflects setDefaultGuid immediately; a missing or
	 * empty value yields DEFAULT_GUID.
	 */
	public String getDefaultGuid() {

		SharedPreferences sp = context.getSharedPreferences("DefaultNotebook", Context.MODE_PRIVATE);

		cachedGuid = sp.getString("GUID", DEFAULT_GUID);

		if (cachedGuid == null || cachedGuid.isEmpty())
		{
			cachedGuid = NotebookManager.DEFAULT_GUID;
		}
		return cachedGuid;

	}

	/**
	 * commit() writes synchronously before cachedGuid is updated.
	 */
	public void setDefaultGuid(String guid) {
		SharedPreferences sp = context.getSharedPreferences("DefaultNotebook", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("GUID", guid);
		
		editor.commit();
		cachedGuid = guid;
	}

	public int getNotebookCount() {
		return notebooks.size();
	}

	/**
	 * Appends to the existing lists, so it relies on the constructor's empty lists or on reload
	 * clearing them first. A missing GUID preference means first run: it creates the default
	 * notebook and the presets. Fewer stored notebooks than asset files triggers another preset
	 * import. The v36wordlist marker allows one more import.
	 */
	private void loadNotebooks() {
		try {
			SharedPreferences sp = context.getSharedPreferences("DefaultNotebook", Context.MODE_PRIVATE);
			
			String[] files = context.getAssets().list("wordlist");
			List<NotebookUnit> oldOnes = NotebookStorage.loadAll(context);
			
			
			if (sp.getString("GUID", null)  == null) {
				
												
				NotebookUnit defaultNB = new NotebookUnit();
				defaultNB.setGUID(DEFAULT_GUID);
				defaultNB.setDisplayName(NotebookManager.DEFAULT_NOTEBOOK_NAME);
				defaultNB.setWords(new ArrayList<WordUnit>());
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(2012, 12, 20);							
				long createTime = calendar.getTimeInMillis();				
				defaultNB.setCreateTime(createTime);										
				defaultNB.setLastModifiedTime(defaultNB.getCreateTime());										 
				persistNewNotebook(defaultNB);					
				
				// 导入系统生词本
				addPresetNotebooks();
								
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("GUID", getDefaultGuid());
				editor.commit();				

				
			} else  if (oldOnes != null && files != null && oldOnes.size() < files.length) {
				
				// 导入系统生词本
				addPresetNotebooks();
				
				// GUID is written back, using DEFAULT_GUID if the stored value is empty, together
				// with a marker that this import ran.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("GUID", getDefaultGuid());
				editor.putString("wordlist_update", "done");
				editor.commit();
			}
			
			// One-time re-import of the preset notebooks
			if (sp.getString("v36wordlist", null)  == null) {
								
				// 导入系统生词本
				addPresetNotebooks();
								
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("v36wordlist", "done");
				editor.commit();
			}
			
			// Storage is re-read here so that notebooks created by the steps above are included.
			List<NotebookUnit> units = NotebookStorage.loadAll(context);						
			
			// Drop expired deleted notebooks and sort the rest by read-only flag.
			
			for (NotebookUnit u : units) {
				
				if (u == null || u.getGUID() == null) continue;
																														
				// A soft-deleted notebook is removed only after a full week; younger ones stay on
				// disk but go into neither list.
				if (u.isDeletedFlag() && DateUtil.getCurrentTimeMillis() - u.getLastModifiedTime() > WEEK_MILLIS)
				{				
					removeNotebook(u);
					continue;
				}
									
				// Read-only notebooks go to readOnlyNotebooks even when flagged deleted; editable
				// ones only when not deleted.
				if (!u.isIsReadOnly() && !u.isDeletedFlag()) {				
					notebooks.add(u);
				} else if (u.isIsReadOnly()) {					
					readOnlyNotebooks.add(u);
				}				
				
			}

			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("error");
		}
	}

	/**
	 * Writes each preset as a read-only notebook; the last constructor argument differs per
	 * preset. Existing files with these GUIDs are overwritten.
	 */
	public void addPresetNotebooks() {
		persistNewNotebook(new NotebookUnit("1006", "国外生活词汇",false, true, false,2204));
		persistNewNotebook(new NotebookUnit("1007", "高考词汇",false, true, false,1899));
		persistNewNotebook(new NotebookUnit("1001", "大学英语四级",false, true, false,4651));
		persistNewNotebook(new NotebookUnit("1002", "大学英语六级",false, true, false,2084));
		persistNewNotebook(new NotebookUnit("1003", "考研词汇",false, true, false,1899));
		persistNewNotebook(new NotebookUnit("1009", "出国考试(SAT)",false, true, false,3402));
		persistNewNotebook(new NotebookUnit("1004", "出国考试(G)",false, true, false,7515));
		persistNewNotebook(new NotebookUnit("1005", "出国考试(GM)",false, true, false,2273));
		persistNewNotebook(new NotebookUnit("1008", "出国考试(T)",false, true, false,5066));
		persistNewNotebook(new NotebookUnit("1010", "出国考试(Y)",false, true, false,3272));	
		persistNewNotebook(new NotebookUnit("1011", "中考词汇",false, true, false,2364));
		persistNewNotebook(new NotebookUnit("1012", "专业八级",false, true, false,2839));
		persistNewNotebook(new NotebookUnit("1013", "专业四级",false, true, false,5202));

	}
	
	/**
	 * Parses every XML file under assets/wordlist and saves each as a new notebook, printing parse
	 * and save times in milliseconds.
	 */
	public void importAssetNotebooks() {
		try {
			AssetManager asset = context.getAssets();
			String[] files = asset.list("wordlist");
			
			for (String f : files) {
				InputStream is = asset.open("wordlist/" + f);
				
				long prvTime = DateUtil.getCurrentTimeMillis();
				NotebookUnit nb = NotebookXmlCodec.parseNotebook(is);
				System.out.println("Load notebook " + (DateUtil.getCurrentTimeMillis() - prvTime));
				
				prvTime = DateUtil.getCurrentTimeMillis();
				persistNewNotebook(nb);
				System.out.println("Save notebook " + (DateUtil.getCurrentTimeMillis() - prvTime));				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("error");
		}
	}	
	
	/**
	 * Any storage failure is swallowed and reported as null.
	 */
	public NotebookUnit loadNotebook(String guid) {
		NotebookUnit nb = null;
		try {
			nb = NotebookStorage.load(guid, context);
		} catch (Exception e) {
						
		}
				
		return nb;
	}
	
	
	/**
	 * Falls back to an unsaved empty editable notebook with DEFAULT_GUID when none is stored.
	 */
	public NotebookUnit getDefaultNotebook()
	{
		NotebookUnit nb = loadNotebook(NotebookManager.DEFAULT_GUID);
	
				
		if (nb == null)
		{
			nb = new NotebookUnit(DEFAULT_GUID, "生词本", false, false, false,0);			
		}

		return nb;
	}

	/**
	 * A read-only notebook is reloaded from assets rather than from its stored copy; any
	 * exception, including a missing file, gives null.
	 */
	public NotebookUnit loadEditableNotebook(String guid) {
		NotebookUnit nb = null;
		try {
			nb = NotebookStorage.load(guid, context);
			if (nb.isIsReadOnly()) {
				nb = NotebookStorage.loadFromAssets(guid, context);
			}
		} catch (Exception e) {
			nb = null;
		}

		return nb;
	}
	
	
	/**
	 * Matches GUIDs case-insensitively, checking editable notebooks before read-only ones; null if
	 * neither list holds it.
	 */
	public NotebookUnit findNotebook(String guid)
	{

		for (NotebookUnit nb : notebooks)
		{
			if (nb.getGUID().equalsIgnoreCase(guid))
			{
				return nb;
			}
		}
		
		for (NotebookUnit nb : readOnlyNotebooks)
		{
			if (nb.getGUID().equalsIgnoreCase(guid))
			{
				return nb;
			}
		}
		
			return null;
	}
	/**
	 * Stamps creation and modification time, saves, and appends to the list without checking for
	 * an existing GUID.
	 */
	public void addNotebook(NotebookUnit newNB) {

		newNB.setCreateTime(DateUtil.getCurrentTimeMillis());
		newNB.setLastModifiedTime(DateUtil.getCurrentTimeMillis());

        NotebookStorage.save(newNB.getGUID(), newNB, context);

		notebooks.add(newNB); 
    }

	public void renameNotebook(NotebookUnit nb, String title) {
		nb.setDisplayName(title);		
		saveNotebook(nb);
	}
	
	/**
	 * Hard delete: the file is removed at once, unlike deleteNotebook, which only flags it. The
	 * default notebook is refused with false.
	 */
	public boolean removeNotebook(NotebookUnit nb) {
		
		if (nb == null) return false;
		
		if (nb.getGUID().equals(DEFAULT_GUID))
		{
			return false;
		}
	
		nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		
		NotebookStorage.delete(context, nb.getGUID());
				
		if (notebooks != null)
			notebooks.remove(nb);
		
		if (nb.getGUID().equals(getDefaultGuid()))
			setDefaultGuid(DEFAULT_GUID);
	
		return true;
	}
	/**
	 * Keeps the in-memory list consistent: an entry with the same GUID, compared
	 * case-insensitively, is replaced by position; otherwise the notebook is appended. Then the
	 * file is written.
	 */
	public void saveNotebook(NotebookUnit nb) {		
		nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		
		/// 为了维护内存中完整列表而多做的一步
		boolean isFound = false;
		int index = 0;
		for (NotebookUnit book : notebooks)
		{
			if (book.getGUID().equalsIgnoreCase(nb.getGUID()))
			{
				notebooks.set(index, nb);			
				isFound = true;
				break;
			}
			index++;
		}
		
		if (!isFound)
		{
			notebooks.add(nb);
		}		
		
		NotebookStorage.save(nb.getGUID(), nb, context);
	}
	
	/**
	 * Soft delete: the notebook is flagged, emptied and saved, so loadNotebooks skips it and
	 * removes its file once it is a week old.
	 */
	public boolean deleteNotebook(NotebookUnit nb) {
		
		if (nb.getGUID().equals(DEFAULT_GUID))
			return false;
		
		if (nb.getGUID().equals(getDefaultGuid()))
			setDefaultGuid(DEFAULT_GUID);
								
		nb.setDeletedFlag(true);
		nb.setWords(new ArrayList<WordUnit>());
		nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		saveNotebook(nb);											
		return true;
	}
	
	/**
	 * Each word's entry with the same headword is replaced by a flagged copy with cleared phonetic
	 * and definition, appended at the end. A headword absent from the notebook makes remove(-1)
	 * throw, so the method returns false without saving.
	 */
	public boolean markWordsDeleted(List <WordUnit> words, NotebookUnit nb) {
		try {
			
			for (WordUnit  word : words) {
			
			int wordIndex = indexOfWord(nb, word);
			nb.Words.remove(wordIndex);
			word.setPhonetic("");
			word.setQuickDefinition("");
			word.setDeletedFlag(true);
			word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
			nb.Words.add(word);
			}
			
			saveNotebook(nb);
		
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Marks in place only words whose headword maps to true; headwords mapped to false or absent
	 * are left alone. The notebook is saved, and then the marked words are sent to the server as
	 * deletions.
	 */
	public boolean deleteMarkedWords(Map <String, Boolean> wordsToDelete, NotebookUnit nb) {
		try {
			List<WordUnit> markedWords = new ArrayList<WordUnit>();
			
			for(int i = 0 ; i < nb.Words.size(); i ++ ) {
				WordUnit word = nb.Words.get(i);
				if (wordsToDelete.get(word.getHeadWord()) != null)
					if (wordsToDelete.get(word.getHeadWord())) {
					
						// mark the word as deleted
						word.setPhonetic("");
						word.setQuickDefinition("");
						word.setDeletedFlag(true);						
						word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
						nb.Words.set(i, word);					
						markedWords.add(word);
					}
			}
			
			this.saveNotebook(nb);
			
			CloudSync.deleteWordsFromCloud(markedWords, nb, context);
		
			return true;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return false;
		}
	}
	
	/**
	 * Exact headword match in the current default notebook, including entries flagged deleted.
	 */
	public WordUnit findDefaultWord(String headword) {
		NotebookUnit defaultNotebook = findNotebook(getDefaultGuid());
		
		if (defaultNotebook == null) {
			return null;
		} else {
			for (WordUnit word : defaultNotebook.getWords()) {
				if (word.getHeadWord().equals(headword)) {
					return word;
				}					
			}
		}
		
		return null;
	}

	/**
	 * Returns false when an entry with the same headword and the same deleted flag exists.
	 * Otherwise it replaces any entry with that headword, such as a deleted one, and appends the
	 * word. Nothing is written; only dirty is set.
	 */
	public boolean addWordToDefault(WordUnit word) {
		// word lastModefiedTime property value
		
		word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());		

		NotebookUnit nb = findNotebook(getDefaultGuid());
		
		if (containsWordInDefault(word)) {
			return false;
		}
		
		nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());		

		// lastModifiedTime property of parent object
				
		int wordIndex = indexOfWord(nb, word);	
		// For example, if the list holds a deleted entry for some headword and a live word with
		// that headword is added, the entry is removed here before the live word is appended,
		// leaving one entry for it.
		if (wordIndex != -1)	// contains
		{
			List<WordUnit> words = nb.getWords();
			words.remove(wordIndex);
			nb.setWords(words);			
		}
		
		List<WordUnit> words = nb.getWords();
		words.add(word);
		nb.setWords(words);

		
		dirty = true;
		
		// save history		
		
		PageCache.getInstance().appendHistory(word.getHeadWord());
		return true;
	}
	
	
	/**
	 * Marks the word deleted in the default notebook, which saves that notebook, but sends nothing
	 * to the server.
	 */
	public boolean removeWordFromDefault(WordUnit word) {
		
		NotebookUnit nb = findNotebook(getDefaultGuid());
		
		try {
			List<WordUnit> Words = new ArrayList<WordUnit>();
			
			Words.add(word);
			markWordsDeleted(Words, nb);		
			
			word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
			nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
			
			dirty = true;
			
			return true;
		} catch (Exception e)
		{
			return false;
		}

	}
	
	/**
	 * Replaces any entry with the same headword, records history, saves, reloads the lists from
	 * storage, and then posts just this word to the server if the user is signed in.
	 */
	public boolean addWord(NotebookUnit nb, WordUnit word) {
		// word lastModefiedTime property value		
		word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
		
		// word lastModifiedTime property value to parent object		
		nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
		
		int wordIndex = indexOfWord(nb, word);	
		if (wordIndex != -1)	// contains
		{
			List<WordUnit> words = nb.getWords();
			words.remove(wordIndex);
			nb.setWords(words);			
		}
		
		List<WordUnit> words = nb.getWords();
		words.add(word);
		nb.setWords(words);

		dirty = true;
		
		// save history
		PageCache.getInstance().appendHistory(word.getHeadWord());
		
		saveNotebook(nb);

		// need to synchronize to cloud immediately
		reload();

		List<WordUnit> tmpWords = new ArrayList<WordUnit>();
		tmpWords.add(word);
		CloudSync.syncWordsToCloud(tmpWords, nb, context);
		
		return true;
	}
	
	/**
	 * Marks the word deleted, which saves the notebook, then sends the deletion to the server.
	 */
	public boolean removeWord(NotebookUnit nb, WordUnit word) {
		
		
		try {
			List<WordUnit> Words = new ArrayList<WordUnit>();
			
			Words.add(word);
			markWordsDeleted(Words, nb);
			
			word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
			nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
			dirty = true;
			
			CloudSync.deleteWordsFromCloud(Words, nb, context);
			
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Hard removal with no deleted flag, so the server is not told; a missing headword throws
	 * inside and gives false.
	 */
	public boolean removeWordFromNotebook(WordUnit word, NotebookUnit nb)
	{
		try
		{
			int wordIndex = indexOfWord(nb, word);
			nb.Words.remove(wordIndex);
			nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());		
						
			saveNotebook(nb);
			return true;
		} catch (Exception e)
		{
			return false;
		}
		
	}
	
	/**
	 * Words are removed one by one, so a failure partway leaves earlier removals in memory but
	 * unsaved.
	 */
	public boolean removeWords(List<WordUnit> words, NotebookUnit nb) {
				
		try {
			for (WordUnit word : words) {
				int wordIndex = indexOfWord(nb, word);
				nb.Words.remove(wordIndex);
			}			
			nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());	
						
			saveNotebook(nb);
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Marks the word deleted in every editable notebook and starts one server update per notebook,
	 * including notebooks that never held the word. The result is always true.
	 */
	public boolean removeWordFromAllNotebooks(final WordUnit word) {
				
		for (final NotebookUnit nb : notebooks) {
			List<WordUnit> Words = new ArrayList<WordUnit>();
			
			Words.add(word);
			markWordsDeleted(Words, nb);
			
			word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
			nb.setLastModifiedTime(DateUtil.getCurrentTimeMillis());
			dirty = true;

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<WordUnit> Words = new ArrayList<WordUnit>();
					Words.add(word);
					CloudSync.deleteWordsFromCloud(Words, nb, context);	
					
				}
			}).start();
		}
		
		return true;
	}
	
	/**
	 * First index with a case-sensitive headword match, or -1.
	 */
	private int indexOfWord(NotebookUnit nb, WordUnit word) {
		
		for (int i = 0; i < nb.getWords().size(); i ++) {
			if (nb.getWords().get(i).getHeadWord().equals(word.getHeadWord())) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Counts as contained only when both headword and deleted flag match. As a side effect it
	 * restamps the caller's word.
	 */
	public boolean containsWordInDefault(WordUnit word) {
		
		if (word == null || word.getHeadWord() == null) return false;
		
		word.setLastModefiedTime(DateUtil.getCurrentTimeMillis());	
		
		NotebookUnit nb = this.findNotebook(getDefaultGuid());
		
		for (WordUnit w : nb.getWords()) {			
			if (w.getHeadWord().equals(word.getHeadWord()) && w.isDeletedFlag() == word.isDeletedFlag()) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * True only for a non-deleted entry with this headword in the default notebook.
	 */
	public boolean hasActiveWordInDefault(String headword)
	{
		NotebookUnit nb = this.findNotebook(getDefaultGuid());

		for (WordUnit w : nb.getWords()) {
			if (w.getHeadWord().equals(headword) && !w.isDeletedFlag()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Same headword-and-flag rule as containsWordInDefault, but over every editable notebook.
	 */
	public boolean containsWord(WordUnit word) {
			
		
		for (NotebookUnit unit : notebooks) {
			for (WordUnit w : unit.getWords()) {
				if (w.getHeadWord().equals(word.getHeadWord()) && w.isDeletedFlag() == word.isDeletedFlag()) return true;
			}
		}
		
		return false;
	}
	
	public boolean hasActiveWord(String headword)
	{
		for (NotebookUnit unit : notebooks) {
			for (WordUnit w : unit.getWords()) {
				if (w.getHeadWord().equals(headword) && !w.isDeletedFlag()) return true;
			}
		}
		
		return false;
	}

	/**
	 * Saves without adding to the lists; the notebook appears there after the next load.
	 */
	public void persistNewNotebook(NotebookUnit unit) {				
		unit.setCreateTime(DateUtil.getCurrentTimeMillis());
		
		NotebookStorage.save(unit.getGUID(), unit, context);					  
	}

	/**
	 * Each save restamps the notebook's modification time, so every editable notebook looks
	 * changed to the next server sync.
	 */
	public void saveIfDirty() {
		if (dirty) {
			
			for (NotebookUnit nb : notebooks) {
				saveNotebook(nb);				
			}
		}
		
		dirty = false;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Saves pending changes and, for a signed-in user, syncs the notebooks with the cloud.
	 */
	public void sync() {
		// Pending edits are written first, because the server sync reads notebooks from storage;
		// the sync itself runs on a background thread.
		saveIfDirty();
		String userId = LoginManager.getInstance(context).getUserId();
		if (userId != null && !userId.isEmpty()) {
			CloudSync.syncNotebooksFromCloud(context, null);
		}
	}

	public WordUnit newWordWithDefinition(String headword) {
				
		WordUnit unit = new WordUnit();		
		unit.setHeadWord(headword);		
		// The quick definition comes from the dictionary's auto-suggestion for the headword.
		unit.setQuickDefinition(DictionaryDatabase.getInstance().getAutoSugg(headword));
		
		return unit;
	}

	public WordUnit newWord(String headword) {
		
		WordUnit unit = new WordUnit();
		unit.setHeadWord(headword);
		return unit;
	}

	/**
	 * Clears both lists in place rather than replacing them, so callers holding getNotebooks() see
	 * the refilled contents.
	 */
	public void reload() {
		
		this.notebooks.clear();
		this.readOnlyNotebooks.clear();
		loadNotebooks();
	}
}
