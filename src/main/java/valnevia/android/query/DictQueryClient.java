/*
 * A lazily made singleton that hands its first caller's context to ApplicationContextProvider.
 * Online look-ups build a GET URL from a base, the URL-encoded word and an XML format suffix, then
 * start an async task with that URL and the raw word; local look-ups and suggestions pass only the
 * text. Methods that take ignoreHistory record the word first, with its quick definition, through
 * QueryHistoryProxy.
 */
package valnevia.android.query;

import android.content.Context;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import valnevia.android.query.asynctask.QueryAsyncTask;
import valnevia.android.query.asynctask.QueryAutoSuggestionAsyncTask;
import valnevia.android.query.asynctask.QueryLexiconAsyncTask;
import valnevia.android.query.asynctask.QueryLocalLexiconAsyncTask;
import valnevia.android.query.asynctask.QuerySentenceAsyncTask;
import valnevia.android.query.listener.QueryAutosuggListener;
import valnevia.android.query.listener.QueryListener;
import valnevia.android.query.listener.QueryLocalLexiconListener;
import valnevia.android.query.local.LocalDictionaryProxy;
import valnevia.android.query.local.QueryCache;
import valnevia.android.query.local.QueryHistoryProxy;

/**
 * The app's one entry to the dictionary: starts the look-up tasks (online lexicon, whole result,
 * sentences, local lexicon, auto-suggestion) and keeps the query history.
 */
public class DictQueryClient {
	private static final String LexUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/lexicon/?q=";
	private static final String SenUrl = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/sentence/?q=";
	private static final String Whole = "http://dict.bing.com.cn/api/http/v2/YOUR_DICT_API_KEY/en-us/zh-cn/?q=";
	/**
	 * Appended last to every online URL so that the service answers in XML.
	 */
	private static final String suffix = "&format=application/xml";

	private static DictQueryClient instance = null;

	/**
	 * Only the first getInstance call reaches this constructor; the contexts of later callers are
	 * ignored.
	 */
	private DictQueryClient(Context context) {
		ApplicationContextProvider.setContext(context.getApplicationContext());
	}

	public static synchronized DictQueryClient getInstance(Context context) {
		if (instance == null) {
			instance = new DictQueryClient(context);
		}
		return instance;
	}

	private static String encode(String word) {
		try {
			// Encodes for a query string, so "ice cream" becomes "ice+cream"; UTF-8 is always
			// supported, so the fallback to the raw word is not expected to run.
			return URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return word;
		}
	}

	public boolean isInCache(String word) {
		return QueryCache.getInstance().isInCache(word);
	}

	/** Online lexicon of the word (from the memory cache when it holds it). */
	public void getLexicon(String word, QueryListener listener, boolean ignoreHistory) {
		if (!ignoreHistory) {
			addHistory(word);
		}
		new QueryLexiconAsyncTask(listener).execute(LexUrl + encode(word) + suffix, word);
	}

	/**
	 * Online lexicon (the whole result, past the cache, where ignoreCache) and, where
	 * queryLocal, the local lexicon beside it.
	 */
	public void getDictionaryResult(String word, QueryListener listener,
			QueryLocalLexiconListener localListener, boolean ignoreCache,
			boolean queryLocal, boolean ignoreHistory) {
		if (queryLocal) {
			// Passes ignoreHistory as true, so the word is recorded at most once, by the online
			// branch below.
			getLocalLexicon(word, localListener, true);
		}
		if (ignoreCache) {
			// getAllOnlineResults records no history itself, so this branch records it here.
			if (!ignoreHistory) {
				addHistory(word);
			}
			getAllOnlineResults(word, listener);
		} else {
			getLexicon(word, listener, ignoreHistory);
		}
	}

	public void getLocalLexicon(String word, QueryLocalLexiconListener listener, boolean ignoreHistory) {
		if (!ignoreHistory) {
			addHistory(word);
		}
		new QueryLocalLexiconAsyncTask(listener).execute(word);
	}

	/** Lexicon, sentences, suggestions and translation in one request. */
	public void getAllOnlineResults(String word, QueryListener listener) {
		new QueryAsyncTask(listener).execute(Whole + encode(word) + suffix, word);
	}

	public void getSentences(String word, int offset, int count, boolean ignoreCache, QueryListener listener) {
		// For the word "run", offset 10 and count 5, this gives the sentence base, then
		// "run&offset=10&count=5", then the suffix.
		String url = SenUrl + encode(word) + "&offset=" + offset + "&count=" + count + suffix;
		// Task parameters are strings, so the flag and the offset are passed as text after the URL
		// and the word.
		new QuerySentenceAsyncTask(listener).execute(url, word, String.valueOf(ignoreCache), String.valueOf(offset));
	}

	public void getAutoSuggestion(String text, QueryAutosuggListener listener) {
		new QueryAutoSuggestionAsyncTask(listener).execute(text);
	}

	public String getQuickDefinition(String word) {
		return LocalDictionaryProxy.getInstance().selectQuickDefi(word);
	}

	/** The word and its quick definition, as text to share. */
	public String prepareSharingText(String word) {
		String definition = getQuickDefinition(word);
		// "apple" with the definition "fruit" gives "apple: fruit"; a null or empty definition
		// gives just "apple".
		return definition == null || definition.length() == 0 ? word : word + ": " + definition;
	}

	private void addHistory(String word) {
		String definition;
		// Any failure of the quick-definition lookup is swallowed, so the word still enters the
		// history with an empty definition.
		try {
			definition = getQuickDefinition(word);
		} catch (Exception e) {
			definition = null;
		}
		QueryHistoryProxy.getInstance().addHistoryItem(new Pair<String, String>(word, definition == null ? "" : definition));
	}

	public ArrayList<Pair<String, String>> getHistory() {
		return QueryHistoryProxy.getInstance().getHistoryList();
	}

	public void clearHistory() {
		QueryHistoryProxy.getInstance().clearHistory();
	}

	public void saveHistory() {
		QueryHistoryProxy.getInstance().saveHistoryList();
	}
}
