/*
 * Runs the app's lookups through one lazily created QueryManager: words, suggestions, examples,
 * homepage data and daily sentences. Each query method builds an AsyncTask around the caller's
 * callback, and results reach the caller only through that callback. For most kinds, a
 * still-running earlier task of the same kind is cancelled first. search answers from QueryCache
 * when it can. Otherwise it picks the local or the network lookup from the personalization
 * setting. History and cache calls delegate to singletons captured at construction, while
 * favourites are loaded from TranslateHistory on each call.
 */
package evratix.android.query;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.query.callback.SentenceCallback;
import evratix.android.query.callback.SentenceListCallback;
import evratix.android.query.callback.SuggestListCallback;
import evratix.android.query.callback.WordResultCallback;
import evratix.android.query.callback.WordResultListener;
import evratix.android.query.asynctask.DailySentenceTask;
import evratix.android.query.asynctask.LocalSuggestTask;
import evratix.android.query.asynctask.LocalWordTask;
import evratix.android.query.asynctask.MoreExamplesTask;
import evratix.android.query.asynctask.PagedExamplesTask;
import evratix.android.query.asynctask.SuggestionQueryTask;
import evratix.android.query.asynctask.WordQueryTask;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.database.QueryCache;
import evratix.android.query.database.QueryHistory;
import evratix.android.query.database.TranslateHistory;
import evratix.android.query.dictionary.UrlFactory;
import evratix.android.query.schema.QueryResponse;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.R;

import java.util.ArrayList;

public class QueryManager {
	/**
	 * Created inside getInstance under lock. It stays null until a call passes a non-null Context.
	 */
	private static QueryManager instance = null;
	private static Object          lock = new Object();

	/**
	 * Shared by queryWord and queryExample, so starting either one cancels a running task of the
	 * other kind.
	 */
	WordQueryTask          wordTask          = null;
	/**
	 * Task of queryHomepageData.
	 */
	SuggestionQueryTask    exampleTask       = null;
	DailySentenceTask      sentenceSearchTask= null;
	/**
	 * Local lookup task started by querySentence.
	 */
	private LocalWordTask  sentenceTask      = null;
	
	private QueryCache       dictCache    = null;
	private QueryHistory     historyStore = null;
	private DictionaryDatabase suggestStore = null;
	/**
	 * Suggestion task of querySuggest. Its predecessor is cancelled only while RUNNING.
	 */
	private LocalSuggestTask searchTask      = null;
	
	/**
	 * Takes references to the cache, dictionary and history singletons once; every later call uses
	 * these references.
	 */
	public QueryManager() {
		this.dictCache    = QueryCache.getInstance();
		this.suggestStore = DictionaryDatabase.getInstance();
		this.historyStore = QueryHistory.getInstance();
	}

	/**
	 * On the first call with a non-null context, the context is stored in AppContext before the
	 * instance is built. Later calls ignore the argument, and a call with null before creation
	 * returns null.
	 */
	public static QueryManager getInstance(Context context) {
		synchronized(QueryManager.lock) {
			if (QueryManager.instance == null && context != null) {
				AppContext.setContext(context);
				QueryManager.instance = new QueryManager();
			}
		}
		
		return QueryManager.instance;
	}
	
	/**
	 * Returns false when the cache answered and true when a task was started instead. On a hit,
	 * callback gets the cached response synchronously. History then gets the text paired with the
	 * display texts of the first sense group's senses, each followed by "; ": senses "a" and "b"
	 * give "a; b; ". With no web result or no senses, the pair holds an empty string.
	 */
	public boolean search(String text, WordResultCallback callback, WordResultListener listener, boolean isFromHistory) {	
		if (this.isCached(text)) {
			callback.onResult(text, this.dictCache.getCached(text));
	    	
			String result = "";
			QueryResponse r = this.dictCache.getCached(text);
			if (r != null && r.getWebResult() != null) {
				ArrayList<SenseGroup> groups = r.getWebResult().getSenseGroups();
				if (groups != null && groups.size() > 0) {
					ArrayList<Sense> senses = groups.get(0).getSenses();
					if (senses != null && senses.size() > 0) {
						for (Sense s : senses) {
							result += s.getDisplayText() + "; ";
						}
					}
				}
			}
			QueryHistory.getInstance().add(new Pair<String, String>(text, result));
	    	return false;
		} else {
	    	// With network allowed, the image-search lookup runs and listener is unused. Otherwise
	    	// the local lookup runs and callback is unused. Only the local path writes history.
	    	boolean networkAllowed = PersonalizationSettings.isNetworkAllowed(AppContext.getContext());
	    	if (!networkAllowed) {
	    		this.querySentence(text, listener, isFromHistory);
	    	}

	    	if (networkAllowed) {
	    		this.queryExample(text, callback);
	    	}
	    	
	    	return true;
		}
	}
	
	/**
	 * Machine-translation lookup; the task gets the URL, the word and the mode "mt", in that
	 * order. Any exception while building or starting the task goes to callback.onError with its
	 * message.
	 */
	public void queryWord(final String word, final WordResultCallback callback) {
		try {
			if (this.wordTask != null && this.wordTask.getStatus() ==  AsyncTask.Status.RUNNING) {
				this.wordTask.cancel(true);
			}
			this.wordTask = new WordQueryTask(callback);
			String url    = UrlFactory.buildMachineTranslationUrl(word);
			this.wordTask.execute(new String[]{url, word, "mt"});
		} catch (Exception e) {
			callback.onError(word, e.getMessage());
		}
	}
	
	public void querySuggest(final String query, final SuggestListCallback callback) {	
		try {
			if (this.searchTask != null && this.searchTask.getStatus() == LocalSuggestTask.Status.RUNNING) {
				this.searchTask.cancel(true);
			}

			this.searchTask = new LocalSuggestTask(callback);

			int apilevel = android.os.Build.VERSION.SDK_INT; 
		    // API 10 and below use plain execute. Above that, the task runs on the thread pool, so
		    // it is not queued behind tasks started with plain execute.
		    if (apilevel <= 10) { // OS 2.3
		    	this.searchTask.execute(new String[] {query});
		    } else  {	
		    	this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {query});		    	
		    }
		} catch (Exception e) {
			callback.onError(query, e.getMessage());
		}
	}

	/**
	 * Reads the dictionary's auto-suggestion text for the word straight from the
	 * DictionaryDatabase singleton.
	 */
	public String getSuggestion(String text) {
		return DictionaryDatabase.getInstance().getAutoSugg(text);
	}
	
	/**
	 * Local lookup through LocalWordTask, reporting to listener. A failure to start it goes to
	 * listener.onError.
	 */
	public void querySentence(String text, WordResultListener listener, boolean isFromHistory) {	
		try {
			if (this.sentenceTask != null && this.sentenceTask.getStatus() == LocalWordTask.Status.RUNNING) {
				this.sentenceTask.cancel(true);
			}
			
			this.sentenceTask = new LocalWordTask(listener);

			int apilevel = android.os.Build.VERSION.SDK_INT; 
		    if (apilevel <= 10) { // OS 2.3
		    	this.sentenceTask.execute(new String[] {text});
		    } else  {	
		    	this.sentenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {text});		    	
		    }
		} catch (Exception e) {
			listener.onError(text, e.getMessage());
		}

		// Runs outside the try, right after the task starts rather than when it finishes, and even
		// if starting it failed. It is skipped for isFromHistory, so replaying a history entry
		// adds no new entry.
		if (!isFromHistory) {
			this.historyStore.add(new Pair<String, String>(text, this.suggestStore.getAutoSugg(text)));
		}
	}
	
	/**
	 * Each call starts a fresh task and cancels none. The string parameters are msparam, the
	 * machine-translation flag, numdocs, then misspelling, so the flag comes before numdocs,
	 * unlike in the signature.
	 */
	public void queryMoreExamples(String msparam, int numdocs, int misspelling, boolean is_machine_translation, WordResultCallback callback) {	
		try {
			MoreExamplesTask task = new MoreExamplesTask(callback);
			task.execute(new String[] {msparam, String.valueOf(is_machine_translation), String.valueOf(numdocs), String.valueOf(misspelling)});
		} catch (Exception e) {
			callback.onError(msparam, e.getMessage());
		}
	}
	
	/**
	 * Like queryMoreExamples, with query placed first: query, msparam, flag, numdocs, misspelling.
	 */
	public void queryPagedExamples(String query, String msparam, int numdocs, int misspelling, boolean is_machine_translation, WordResultCallback callback) {	
		try {
			PagedExamplesTask task = new PagedExamplesTask(callback);
			task.execute(new String[] {query, msparam, String.valueOf(is_machine_translation), String.valueOf(numdocs), String.valueOf(misspelling)});
		} catch (Exception e) {
			callback.onError(query, e.getMessage());
		}
	}
	
	/**
	 * Image-search lookup in mode "all"; it reuses wordTask, so a running queryWord is cancelled.
	 */
	public void queryExample(String word, WordResultCallback callback) {
		try {
			if (this.wordTask != null && this.wordTask.getStatus() ==  AsyncTask.Status.RUNNING) {
				this.wordTask.cancel(true);
			}
			this.wordTask = new WordQueryTask(callback);

			String url = UrlFactory.buildImageSearchUrl(word);
			this.wordTask.execute(new String[]{url, word, "all"});
		} catch (Exception e) {
			callback.onError(word, e.getMessage());
		}
	}
	
	/**
	 * Any exception is swallowed, so callback hears nothing when the task cannot start.
	 */
	public void queryHomepageData(SentenceListCallback callback) {
		try {
			if (this.exampleTask != null && this.exampleTask.getStatus() ==  AsyncTask.Status.RUNNING) {
				this.exampleTask.cancel(true);
			}
			this.exampleTask	= new SuggestionQueryTask(callback);

			String url = UrlFactory.getHomepageDataUrl();
			this.exampleTask.execute(new String[]{url});
		} catch (Exception e) {
		}
	} 
    
    /**
     * Same executor choice by API level as querySuggest; exceptions are swallowed, so callback
     * gets no error if starting fails.
     */
    public void queryDailySentence(SentenceCallback callback) {
    	try {
			if (this.sentenceSearchTask != null && this.sentenceSearchTask.getStatus() ==  AsyncTask.Status.RUNNING) {
				this.sentenceSearchTask.cancel(true);
			}
			this.sentenceSearchTask	= new DailySentenceTask(callback);

			String url = UrlFactory.getDailySentenceUrl();

			int apilevel = android.os.Build.VERSION.SDK_INT; 
		    if (apilevel <= 10) { // OS 2.3
		    	this.sentenceSearchTask.execute(new String[] {url});
		    } else  {	
		    	this.sentenceSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {url});		    	
		    }
    	} catch (Exception e) {

    	}
    }
	/**
	 * An empty word or empty suggestion gives the app share string. Otherwise the result is
	 * "[word]" followed by the suggestion; a suggestion over 120 characters is cut to 120 and
	 * "..." is appended, so a 150-character one becomes 123 characters after the bracket.
	 */
	public String getShareText(String word) {
		if (word.length() == 0) {
			return AppContext.getContext().getResources().getString(R.string.ShareAppText);
		} else {
			String suggestion = this.getSuggestion(word);
			
			if (suggestion.length() == 0) {
				return AppContext.getContext().getResources().getString(R.string.ShareAppText);
			} else { 
				return "[" + word + "]" + ((suggestion.length() > 120) ? suggestion.substring(0, 120) + "..." : suggestion);
			}
		}
	}
	
	public ArrayList<Pair<String, String>> getHistory() {
		return this.historyStore.getItems();
	}
	
	/**
	 * Loaded from TranslateHistory on each call rather than kept in a field.
	 */
	public ArrayList<Pair<String, String>> getFavorites() {
		return TranslateHistory.load().getItems();
	}
	
	/**
	 * Position is an index into the list getHistory returns.
	 */
	public void removeHistory(int position) {
		this.historyStore.remove(position);
	}
	
	public void clearHistory() {
		this.historyStore.clear();
	}
	
	public void clearFavorites() {
		TranslateHistory.load().clear();
	}
	
	public boolean isCached(String word) {
		if (this.dictCache.isCached(word)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Calls saveCache on the query cache and save on the history; emptying the cache is left to
	 * clearDictCache.
	 */
	public void clearCache() {
		this.dictCache.saveCache();
		this.historyStore.save();
	}
	
	/**
	 * Only saves the history, and does nothing when historyStore is null.
	 */
	public void clearSentences() {
		if (this.historyStore != null) {
			this.historyStore.save();
		}
	}
	
	/**
	 * Returns true once clearCache has returned.
	 */
	public boolean clearDictCache() {
		this.dictCache.clearCache();
		return true;
	}
}
