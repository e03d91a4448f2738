/*
 * Keeps the app's notebooks (word lists) in memory and mirrors changes to per-notebook files
 * through WordListStorage. One shared instance is built on first use, and its constructor runs
 * InitNotebook. On first launch that routine seeds a permanent default notebook and a set of
 * built-in lists. It then loads every stored notebook, sorts them into a user list and a built-in
 * list, and purges ones deleted more than a week ago. Notebook-level edits save at once through
 * UpdateNotebook, while adds to the default notebook only set a dirty flag that
 * CommitWordListsChanges later turns into a save of every user notebook.
 */
package evratix.android.wordlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import evratix.android.wordlist.parser.NotebookParser;
import evratix.android.utility.TimeUtility;
import evratix.android.cache.PageCache;

import valnevia.android.query.local.LocalDictionaryProxy;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WordListProxy {

	/**
	 * Seven days in milliseconds: 60*60*1000 per hour, times 24, times 7, gives 604,800,000. A
	 * notebook flagged deleted for longer than this is removed from disk at load.
	 */
	public static final long expriationTime=60L*60L*1000*24*7;

	
	/**
	 * Created under the class lock in getInstance(Context) and reused after that, so the context
	 * passed on later calls is ignored.
	 */
	private static volatile WordListProxy instance=null;
	private Context context=null;
	

	
	public static synchronized WordListProxy getInstance(Context context)
	{
		if(instance==null)
		    instance=new WordListProxy(context);
		return instance;
	}
	
	/**
	 * Delivers the shared instance to the callback asynchronously. The Handler binds to the
	 * calling thread's Looper, so the caller must be on a thread that has one, and
	 * getInstanceCompleted runs on that thread. When no instance exists yet, construction (which
	 * reads storage and may write built-in notebooks) happens on a worker thread; otherwise the
	 * worker only posts the existing instance.
	 */
	public static void getInstance(final Context context, final WordlistCallback wordlistCallback)
	{
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
			    wordlistCallback.getInstanceCompleted((WordListProxy)msg.obj);
			}
		};

		if (instance == null)
		{
		    new Thread( new Runnable()
		    {
		        public void run()
		        {
		        	// Goes through the synchronized factory, so a concurrent caller cannot create
		        	// a second instance.
		        	WordListProxy proxy=getInstance(context);
		        	
		            Message msg = handler.obtainMessage(0, proxy);
		            handler.sendMessage(msg);
		        }
		    }).start();
		}
		else
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Message msg = handler.obtainMessage(0, instance);
	                handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * GUID of the permanent notebook: it is the fallback default, and DeleteNotebook and
	 * MarkNotebookDelete refuse to remove it.
	 */
	private final String SuperNotebookGUID="1000";
	private String DefaultNotebookGUID;
	private final String SuperNotebookName="我的生词本";
	
	private String userNotebookGroupName="用户生词本";
	private String systemNotebookGroupName="系统生词本";
	
	public List<NotebookUnit> getUserNotebookCollection() {
		return userNotebookCollection;
	}
	public void setUserNotebookCollection(List<NotebookUnit> userNotebookCollection) {
		this.userNotebookCollection = userNotebookCollection;
	}
	public List<NotebookUnit> getBuildinNotebookCollection() {
		return buildinNotebookCollection;
	}
	public void setBuildinNotebookCollection(
			List<NotebookUnit> buildinNotebookCollection) {
		this.buildinNotebookCollection = buildinNotebookCollection;
	}

	private int MaxWord=1000;
	
	private List<NotebookUnit> userNotebookCollection=new ArrayList<NotebookUnit>();
	private List<NotebookUnit> buildinNotebookCollection=new ArrayList<NotebookUnit>();
	
	
	
	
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
	 * Reads the GUID from preferences on every call instead of trusting the field, and returns the
	 * permanent notebook's GUID when none is stored.
	 */
	public String getDefaultNotebookGUID() {
		SharedPreferences sp=context.getSharedPreferences("DefaultNotebook",Context.MODE_PRIVATE);
		DefaultNotebookGUID=sp.getString("GUID", SuperNotebookGUID);
		return DefaultNotebookGUID;
	}
	/**
	 * Persists synchronously with commit() before updating the field, so a following
	 * getDefaultNotebookGUID sees the new value.
	 */
	public void setDefaultNotebookGUID(String defaultNotebookGUID) {
		SharedPreferences sp=context.getSharedPreferences("DefaultNotebook",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("GUID", defaultNotebookGUID);
		editor.commit();
		
		DefaultNotebookGUID = defaultNotebookGUID;
	}

	
	/**
	 * Counts only user notebooks in memory, not built-in ones.
	 */
	public int GetNotebookCount()
	{
	    return userNotebookCollection.size();
	}
	
	
	/**
	 * Creating the proxy loads all notebooks, so it touches assets, preferences and the notebook
	 * files.
	 */
	public WordListProxy(Context context)
	{
		this.context=context;
		InitNotebook();
	}
	/**
	 * An absent "GUID" preference marks a first run: the permanent notebook and the built-in lists
	 * are written and the GUID is stored. Otherwise, if fewer notebooks are stored than there are
	 * asset files under wordlist, the built-in lists are rewritten. The "v36wordlist" flag makes
	 * that rewrite run once more per install. Built-in notebooks use fixed GUIDs, so a rewrite
	 * replaces the earlier files instead of adding copies.
	 */
	private void InitNotebook()
	{
		try {
	    	SharedPreferences sp=context.getSharedPreferences("DefaultNotebook",Context.MODE_PRIVATE);
	    	String[] builtInFiles = context.getAssets().list("wordlist");
	    	
	        List<NotebookUnit> NotebookList=WordListStorage.getNotebookList(context);

            if (sp.getString("GUID", null) == null) 
	    	{
	            
	            NotebookUnit defaultNotebook=new NotebookUnit();
	            defaultNotebook.setGUID(SuperNotebookGUID);
	            defaultNotebook.setDisplayName(SuperNotebookName);
	            List<WordUnit> word_lst=new ArrayList<WordUnit>();
	            defaultNotebook.setWords(word_lst);

		    	java.util.Calendar cal = java.util.Calendar.getInstance();   
		    	cal.set(2012, 12, 20);
		    	
		    	defaultNotebook.setCreateTime(cal.getTimeInMillis());
		    	defaultNotebook.setLastModifiedTime(defaultNotebook.getCreateTime());

	            
	            InitNotebook(defaultNotebook);
	            GetFakeBuildinWordlistReady();
	            SharedPreferences.Editor editor=sp.edit();
	            // No GUID is stored yet at this point, so getDefaultNotebookGUID returns the
	            // permanent GUID, and that is the value written.
	            editor.putString("GUID",getDefaultNotebookGUID());
	            editor.commit();

	        } else if (NotebookList != null 
				&& builtInFiles != null
				&& NotebookList.size() < builtInFiles.length) 
				{
	           	 GetFakeBuildinWordlistReady();
	           	 SharedPreferences.Editor editor=sp.edit();
	           	 editor.putString("GUID",getDefaultNotebookGUID());
	           	 editor.commit();
				}

            if (sp.getString("v36wordlist", null)==null)
            {
            	GetFakeBuildinWordlistReady();
            	SharedPreferences.Editor editor=sp.edit();
            	editor.putString("v36wordlist", "done");
            	editor.commit();
            }
            
            
			// The list is read from disk again so that notebooks written just above are included.
			// A notebook flagged deleted and older than expriationTime is purged. A live writable
			// one goes to the user list, and any read-only one goes to the built-in list. A
			// deleted notebook still within the week lands in neither list, so it stays on disk
			// but hidden.
			for(NotebookUnit nu:WordListStorage.getNotebookList(context))
			{
				
				if(nu.isDeletedFlag()&&TimeUtility.getLocalTimestamp()-nu.getLastModifiedTime()>expriationTime)
					DeleteNotebook(nu);
				else if(!nu.isIsReadOnly()&&!nu.isDeletedFlag())
					userNotebookCollection.add(nu);
				else if (nu.isIsReadOnly())
					buildinNotebookCollection.add(nu);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("error");
		}
	}


	/**
	 * Writes eight built-in notebooks with GUIDs and names fixed in code, without reading the
	 * asset files. Each save overwrites any earlier file for the same GUID.
	 */
	public void GetFakeBuildinWordlistReady()
	{

		NotebookUnit nu=new NotebookUnit("1006","国外生活词汇",false,true,false,2204);
		InitNotebook(nu);
		nu=new NotebookUnit("1007","高考词汇",false,true,false,3636);
		InitNotebook(nu);
		nu=new NotebookUnit("1001","大学英语四级",false,true,false,1453);
		InitNotebook(nu);
		nu=new NotebookUnit("1002","大学英语六级",false,true,false,1360);
		InitNotebook(nu);
		nu=new NotebookUnit("1003","考研词汇",false,true,false,2350);
		InitNotebook(nu);
		nu=new NotebookUnit("1004","出国考试(G)",false,true,false,7489);
		InitNotebook(nu);
		nu=new NotebookUnit("1005","出国考试(GM)",false,true,false,1945);
		InitNotebook(nu);
		nu=new NotebookUnit("1008","出国考试(T)",false,true,false,5100);
		InitNotebook(nu);

	}
	
	/**
	 * Parses every file under the wordlist assets folder with NotebookParser and saves each
	 * result, printing how long parsing and saving took. An IOException ends the loop, so later
	 * files are skipped.
	 */
	public void GetBuildinWordlistReady()
	{
		try {
			AssetManager am = context.getAssets();
			String[] builtInFiles = am.list("wordlist");
			InputStream is=null;
			for(String file:builtInFiles)
			{
				  is=am.open("wordlist/"+file);
				  
				  long time=TimeUtility.getLocalTimestamp();
				  NotebookUnit nu=NotebookParser.getNotebook(is);
				  System.out.println("Load notebook "+(TimeUtility.getLocalTimestamp()-time));
				  
                  time=TimeUtility.getLocalTimestamp();
				  InitNotebook(nu);
				  System.out.println("Save notebook "+(TimeUtility.getLocalTimestamp()-time));

			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("error");
		}
		
	}
	/**
	 * Reads the notebook from disk, not from memory; any failure gives null.
	 */
	public NotebookUnit getNotebookUnitByGUID(String guid)
	{
		NotebookUnit nbunit=null;
		try{
			nbunit=WordListStorage.getNotebook(guid, context);
		}
		catch(Exception ex){
		}
		return nbunit;
	}

	/**
	 * Searches user notebooks before built-in ones with a case-insensitive GUID match, so a GUID
	 * in both lists resolves to the user copy. Returns null when neither list holds it.
	 */
	public NotebookUnit getNotebookUnitByGUIDFromMemory(String guid)
	{
		for(NotebookUnit nu:userNotebookCollection){
			if(nu.getGUID().equalsIgnoreCase(guid)){
				return nu;
			}
		}
		for(NotebookUnit nu:buildinNotebookCollection){
			if(nu.getGUID().equalsIgnoreCase(guid)){
				return nu;
			}
		}
		return null;
	}
	
	/**
	 * Stamps creation and modification with the current time and saves. It then appends to the
	 * user list without checking for an existing notebook with the same GUID.
	 */
	public void AddNotebook(NotebookUnit notebook)
	{
		notebook.setCreateTime(TimeUtility.getLocalTimestamp());
	    notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
	    WordListStorage.saveNotebook(notebook.getGUID(), notebook, context);
	    
	    userNotebookCollection.add(notebook);
	}
	
	/**
	 * The rename is saved at once through UpdateNotebook.
	 */
	public void RenameNotebook(NotebookUnit notebook,String newname)
	{
		notebook.setDisplayName(newname);
        UpdateNotebook(notebook);
	}
	
	
	
	/**
	 * Removes the notebook's file outright, unlike MarkNotebookDelete, which keeps a flagged copy.
	 * It drops the notebook from the user list by object equality and points the default back at
	 * the permanent notebook if this was the default. Returns false only for the permanent
	 * notebook.
	 */
	public boolean DeleteNotebook(NotebookUnit notebook)
	{
		if (notebook.getGUID().equals(SuperNotebookGUID))
			return false;
		else 
		{
			notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
			WordListStorage.deleteNotebook(context,notebook.getGUID());
			if(userNotebookCollection!=null)
			    userNotebookCollection.remove(notebook);

            if(notebook.getGUID().equals(getDefaultNotebookGUID()))
            {
                setDefaultNotebookGUID(SuperNotebookGUID);
            }
			return true;
		}

	}
	
	/**
	 * Replaces the user-list entry whose GUID matches case-insensitively, or appends the notebook
	 * when none does, then saves it to disk. Any notebook passed here therefore ends up in the
	 * in-memory user list.
	 */
	public void UpdateNotebook(NotebookUnit notebook)
	{
	    notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
	    
		int count=0;
	    boolean inlist=false;
	    for(NotebookUnit nu:userNotebookCollection)
	    {
	    	if(nu.getGUID().equalsIgnoreCase(notebook.getGUID()))
	    	{
	    		userNotebookCollection.set(count, notebook);
	    		inlist=true;
	    		break;
	    	}
	    	else
	    		count++;
	    }
	    if(!inlist)
	    	userNotebookCollection.add(notebook);
        WordListStorage.saveNotebook(notebook.getGUID(), notebook, context);
	}
	
	/**
	 * Soft delete: the notebook keeps its file but gets the deleted flag, an empty word list and a
	 * fresh timestamp. InitNotebook purges it once that timestamp is more than a week old. It
	 * stays in the in-memory user list until the next refresh.
	 */
	public boolean MarkNotebookDelete(NotebookUnit notebook)
	{
		if (notebook.getGUID().equals(SuperNotebookGUID))
			return false;
		else 
		{
            // The default is moved back to the permanent notebook first, so later adds do not
            // target the flagged notebook.
            if(notebook.getGUID().equals(getDefaultNotebookGUID()))
            {
                setDefaultNotebookGUID(SuperNotebookGUID);
            }
            notebook.setDeletedFlag(true);
            List<WordUnit> WordList=new ArrayList<WordUnit>();
            notebook.setWords(WordList);
            notebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
            UpdateNotebook(notebook);
            return true;
		}
	}
	/**
	 * Turns each given word into a tombstone: it is removed from its position, stripped of
	 * phonetic and quick definition, flagged deleted, time-stamped and re-appended at the end.
	 * Words are matched by headword through FindWordIndex. A word not in the notebook gives index
	 * -1, remove throws, and the method returns false without saving.
	 */
	public boolean MarkWordsDelete(List<WordUnit> words,NotebookUnit notebookUnit)
	{
		boolean result=true;
		try{
			for(WordUnit wordunit:words){
				int index=FindWordIndex(notebookUnit,wordunit);
				notebookUnit.Words.remove(index);
				wordunit.setPhonetic("");
				wordunit.setQuickDefinition("");
				wordunit.setDeletedFlag(true);
				wordunit.setLastModefiedTime(TimeUtility.getLocalTimestamp());		
				notebookUnit.Words.add(wordunit);
			}
				UpdateNotebook(notebookUnit);
		}catch(Exception e)
		{
			result=false;
		}
		return result;
	}
	/**
	 * Flags as deleted, in place, every word whose headword maps to true; words missing from the
	 * map or mapped to false are left alone. Example: with {"a"->true, "b"->false}, only "a" is
	 * flagged. The counter i tracks the iteration position, so set writes back to the same slot.
	 */
	public boolean MarkWordsDeleteByMap(Map<String,Boolean> wordnamesmap,NotebookUnit notebookUnit){
		boolean result=true;
		try{
			int i=-1;
			for(WordUnit wordunit:notebookUnit.Words){
				i++;
				// The null check comes first because the Boolean is unboxed in the second test.
				if((wordnamesmap.get(wordunit.getHeadWord()))!=null&&wordnamesmap.get(wordunit.getHeadWord())){
					wordunit.setPhonetic("");
		            wordunit.setQuickDefinition("");
		            wordunit.setDeletedFlag(true);
		            wordunit.setLastModefiedTime(TimeUtility.getLocalTimestamp());
		            notebookUnit.Words.set(i,wordunit);
				}
			}
            UpdateNotebook(notebookUnit);
		}
		catch(Exception ex){
			System.out.println(ex.toString());
			result=false;
		}
		return result;
	}
	
	/**
	 * Returns the first entry with this headword whether or not it is flagged deleted; null when
	 * there is none.
	 */
	public WordUnit GetWordFromDefaultNotebook(String headword)
	{
		NotebookUnit defaultNotebook=getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		for(WordUnit wunit:defaultNotebook.getWords()){
			if(wunit.getHeadWord().equals(headword))
				return wunit;
		}
		return null;
	}
	
	/**
	 * Works in memory only: it sets the dirty flag, records the headword in PageCache history, and
	 * leaves saving to CommitWordListsChanges. Returns false when an entry with the same headword
	 * and the same deleted flag already exists. Otherwise any entry with that headword, such as a
	 * tombstone, is removed first, so the notebook keeps one entry per headword.
	 */
	public boolean AddWordToDefaultNotebook(WordUnit newWord)
	{
		boolean result=true;
		
		newWord.setLastModefiedTime(TimeUtility.getLocalTimestamp());
        NotebookUnit defaultNotebook=getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
        
        defaultNotebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
        if (IsInDefaultNotebook(newWord)) //在用户生词表，且没有被删除标记
        {
        	result=false;
        }
        else
        {
		    int index=FindWordIndex(defaultNotebook,newWord);
		    if(index!=-1)
		    {
		    	List<WordUnit> tmpWordline=defaultNotebook.getWords();
		    	tmpWordline.remove(index);
		    	defaultNotebook.setWords(tmpWordline);
		    }
		    List<WordUnit> tmpWordline=defaultNotebook.getWords();
		    tmpWordline.add(newWord);
	    	defaultNotebook.setWords(tmpWordline);
	    	
	        mWordListChangedFlag = true;
	    	PageCache.getInstance().appendHistory(newWord.getHeadWord());
	        result = true;
        }
	    
	    return result;
	}
	
	/**
	 * Marks the word deleted through MarkWordsDelete, which saves the notebook at once, then sets
	 * the dirty flag.
	 */
	public boolean RemoveWordFromDefaultNotebook(WordUnit word)
	{
		boolean result=true;
		NotebookUnit defaultNotebook=getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		try{
			List<WordUnit> wordlt=new ArrayList<WordUnit>();
			wordlt.add(word);
			MarkWordsDelete(wordlt,defaultNotebook);
			word.setLastModefiedTime(TimeUtility.getLocalTimestamp());
			defaultNotebook.setLastModifiedTime(TimeUtility.getLocalTimestamp());
			
	        mWordListChangedFlag = true;
		}catch(Exception ex){
			result=false;
		}
		return result;
	}
	
	/**
	 * Linear search by exact, case-sensitive headword; returns the first matching index, or -1.
	 */
	private int FindWordIndex(NotebookUnit nu,WordUnit word)
	{
		for(int i=0;i<nu.getWords().size();i++)
		{
			if(nu.getWords().get(i).getHeadWord().equals(word.getHeadWord()))
				return i;
		}
		return -1;
	}

	/**
	 * Matches by headword and by an equal deleted flag, so a live word is not reported present
	 * when only its tombstone exists. It also overwrites newWord's modification time.
	 */
	public boolean IsInDefaultNotebook(WordUnit newWord)
	{
		newWord.setLastModefiedTime(TimeUtility.getLocalTimestamp());
        NotebookUnit defaultNotebook=getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		for(WordUnit word:defaultNotebook.getWords())
		{
			
			if(word.getHeadWord().equals(newWord.getHeadWord())&&word.isDeletedFlag()==newWord.isDeletedFlag())
				return true;
		}
		return false;
	}
	/**
	 * True only for an entry with this headword that is not flagged deleted.
	 */
	public boolean IsInDefaultNotebook(String headword)
	{
        NotebookUnit defaultNotebook=getNotebookUnitByGUIDFromMemory(getDefaultNotebookGUID());
		for(WordUnit word:defaultNotebook.getWords())
		{
			if(word.getHeadWord().equals(headword)&&word.isDeletedFlag()==false)
				return true;
		}
		return false;
	}
	
	
	/**
	 * Removes the word outright instead of leaving a tombstone, then saves. A missing word makes
	 * remove(-1) throw, and the catch turns that into false.
	 */
	public boolean DeleteWord(WordUnit word,NotebookUnit notebookUnit)
	{
		boolean result=false;
		try{
		int index=FindWordIndex(notebookUnit,word);
	    notebookUnit.Words.remove(index);
	    notebookUnit.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		UpdateNotebook(notebookUnit);
		result=true;
		}catch(Exception e)
		{
		}
		return result;
	}
	/**
	 * Works like DeleteWord for many words, with one save at the end. A missing word stops the
	 * loop and skips the save, so the method returns false.
	 */
	public boolean DeleteWords(List<WordUnit> words,NotebookUnit notebookUnit)
	{
		boolean result=false;
		try{
		for(WordUnit wordunit:words){
			int index=FindWordIndex(notebookUnit,wordunit);
		    notebookUnit.Words.remove(index);
		}
		notebookUnit.setLastModifiedTime(TimeUtility.getLocalTimestamp());
		UpdateNotebook(notebookUnit);
		result=true;
		}catch(Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Saves a notebook with its creation time reset to now. The overload without arguments is the
	 * loading routine.
	 */
	public void InitNotebook(NotebookUnit nu)
	{
		nu.setCreateTime(TimeUtility.getLocalTimestamp());
		WordListStorage.saveNotebook(nu.getGUID(), nu, context);
	}
	
	
	/**
	 * Saves every user notebook, each with a new modification time, only when the dirty flag is
	 * set. The flag is cleared in either case.
	 */
	public void CommitWordListsChanges()
	{
	    if (mWordListChangedFlag)
	    {
	    	for(NotebookUnit notebookUnit:userNotebookCollection)
	    	{
	    		UpdateNotebook(notebookUnit);
	    	}
	    }
        mWordListChangedFlag = false;
	}

	public void setDirty(boolean dirty)
	{
		mWordListChangedFlag = dirty;
	}

    private boolean mWordListChangedFlag = false;
    
    /**
     * Builds a new word with only the headword and the quick definition from the local dictionary
     * filled in.
     */
    public WordUnit getWordUnit(String headword)
    {
    	WordUnit curWord=new WordUnit();
    	curWord.setHeadWord(headword);
    	
		LocalDictionaryProxy ldp=valnevia.android.query.local.LocalDictionaryProxy.getInstance();
		
		curWord.setQuickDefinition(ldp.selectQuickDefi(headword));
    	
    	return curWord;
    }
    
    public WordUnit getEmptyWordUnit(String headword)
    {
    	WordUnit curWord=new WordUnit();
    	curWord.setHeadWord(headword);
    	
    	return curWord;
    }    
    
    /**
     * Both lists are cleared first because InitNotebook appends to them; the notebooks are then
     * reloaded from disk.
     */
    public void refresh()
    {
    	userNotebookCollection.clear();
    	buildinNotebookCollection.clear();
    	InitNotebook();
    }
    
    
    public NotebookUnit lastnotebook=null;
    public NotebookUnit buildinbook=null;
    
    /**
     * Receives the instance produced by the asynchronous getInstance.
     */
    public interface WordlistCallback
    {
    	void getInstanceCompleted(WordListProxy wordlistInstance);
    }


}
