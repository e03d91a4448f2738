/*
 * Keeps the current day's home page: a lazily created singleton holds the current CachedPage in
 * memory and reads and writes pages through PageStorage, one file per epoch day. On construction
 * it seeds storage from bundled assets when storage is empty. refresh fetches new data from
 * QueryManager when the current page's day differs from today, saves each returned day, and
 * reports through the PageCacheListener. A day cursor supports stepping back through stored pages,
 * limited to lookbackWindow days before today, and markLoading or appendHistory set the pending
 * flag that takeCurrentPage clears.
 */
package evratix.android.cache;

import android.content.Context;

import evratix.android.module.sentence.Sentence;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.query.QueryManager;
import evratix.android.query.callback.SentenceCallback;
import evratix.android.query.callback.SentenceListCallback;
import evratix.android.query.parser.DailyContentParser;
import evratix.android.query.schema.QueryResult;
import evratix.android.utility.AppContextHolder;
import evratix.android.utility.DateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PageCache {

	private PageStorage storage = null;
	private CachedPage currentPage = null;
	/**
	 * Epoch day of the page last handed out; takeCurrentPage and fetch results set it, and
	 * previousPage moves it backward.
	 */
	private int cursor;

	private QueryManager queryClient = null;

	private static PageCache instance = null;

	private final int activePages = 10;
	private final int lookbackWindow = 50; // max backward window in days
	private int pageCount = 0;
	private boolean pending = false;
	private boolean ready = true;
	public PageCacheListener listener;

	

	public static PageCache getInstance() {
		if (instance == null) {
			instance = new PageCache();
		}

		return instance;
	}

	/**
	 * AppContextHolder must already hold a Context, since both the query client and the asset
	 * seeding read it.
	 */
	public PageCache() {
		queryClient = QueryManager.getInstance(AppContextHolder.getContext());
		storage = new PageStorage();

		loadPreloadPages();
	}

	public interface PageCacheListener {
		public void onLoaded();

		public void onError(String error);

		public void onRefreshed(boolean isRefresh);
	}

    /**
     * Refresh cache so that currentPage stays updated.
     * @param context
     * @param isRefresh
     */
	public void refresh(Context context, boolean isRefresh) {
		
		// While a page is marked pending, the listener is notified at once; the expiry check below
		// still runs afterwards.
		if (isLoading() == true) {
			if (listener != null) {
				listener.onRefreshed(isRefresh);
			}
		}

		if (isExpired() == true) {
			refreshAll(context, false, isRefresh);
		}
	}

	/**
	 * Reloads the newest stored page; finding none means no file exists for today or the 49 days
	 * before, which is reported as a likely clock problem.
	 */
	public void restoreCurrent() {
		
		currentPage = latestPage();
		if (listener != null && currentPage != null) {
			listener.onRefreshed(false);
		}
		else if (listener != null) {
			listener.onError("Please check your system time settings.");
		}
	}

	/**
	 * Seeding happens only while the timeline directory holds no files.
	 */
	private void loadPreloadPages() {
		if (storage.count() > 0) {
			return;
		}
		
		storage.copyAssets( AppContextHolder.getContext() );
		try {
			InputStream dailyContent = AppContextHolder.getContext().getAssets().open("homepage/preloadhomepagexml.xml");
        	ArrayList<QueryResult> dailyContentList = DailyContentParser.parseDailyItems(dailyContent);
        	
            for(final QueryResult dailyQueryResult:dailyContentList){
            	CachedPage emptyCachedPage = new CachedPage();
                CachedPage cachedPage = new CachedPage(dailyQueryResult, emptyCachedPage);
                
                // Five days back is old enough that isExpired triggers a fetch, yet inside the
                // lookback window, so latestPage can still find the page.
                cachedPage.timestamp = DateUtil.getCurrentEpochDay() - 5;
                savePage(cachedPage);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows today's stored page immediately if one exists, then asks QueryManager for homepage
	 * data and daily sentences; both results arrive later through callbacks.
	 */
	private void fetchPages(Context context, final boolean inUse, final boolean isRefresh) {
		if ( storage.exists2( DateUtil.getCurrentEpochDay()) ) {
			currentPage = storage.readPage(DateUtil.getCurrentEpochDay());
			if (currentPage.getDetail() != null && listener!= null) {
				if (currentPage == null) {
					currentPage = latestPage();
				}
				listener.onLoaded();
			}
		}
		else if (currentPage == null) {
			// Placeholder so the merge on the result path has a page to take history from.
			currentPage = new CachedPage();
		}
		queryClient.queryHomepageData(new SentenceListCallback() {
			@Override
			public void onResult(ArrayList<QueryResult> result) {
            
				// nothing was returned
				if (result.size() == 0) {
					if (listener != null) {
						listener.onError("unknownerror");
					}
					return  ;
				}
				// update result to storage
				for(QueryResult r:result){
					CachedPage emptyCachedPage = new CachedPage();
	                CachedPage cachedPage = new CachedPage(r, emptyCachedPage);
	                
	                // The cursor ends on the last result's day, so previousPage steps back from
	                // there.
	                cursor = (int) cachedPage.timestamp;
	                savePage(cachedPage);
	            }
				
				// Targets up to nine days below the first result's day; see
				// PageStorage.deletePagesBefore.
				storage.deletePagesBefore( (int) result.get(0).timestamp );
				//update current page
				currentPage = new CachedPage(result.get(0), currentPage);
				currentPage.timestamp = result.get(0).timestamp;
				
				if (listener != null) {
					listener.onRefreshed(isRefresh);
				}
			}

			@Override
			public void onError(String message) {
				if (listener != null) {
					listener.onError(message);
				}
			}
		});
		// Daily sentences go into the daily sentence book; failures of this query are ignored.
		queryClient.queryDailySentence(new SentenceCallback(){
			@Override
			public void onResult(List<Sentence> result) {

                SentenceBookManager
                .getDailyBook()
                .setSentences(result);
				
			}
			@Override
			public void onError(String message) {
				
			}
		});
	}

	public boolean isLoading() {
		if (currentPage == null) {
			return false;
		}
		
		return this.pending;
		
	}

	/**
	 * True when the current page belongs to another epoch day, e.g. a page stamped 19000 checked
	 * on day 19001; with no page it reports false.
	 */
	public boolean isExpired() {
		if (currentPage == null) {
			return false;
		}
		
		long epochTimestamp = DateUtil.getCurrentEpochDay();
		return (currentPage.timestamp != epochTimestamp);		
	}

	public void persistCurrent() {
		if (currentPage == null) {
			return;
		}
		
		//update active page
		if (currentPage.dirty == true) {
			return;
		}
		storage.writePage(currentPage);
	}

	/**
	 * Skips pages still flagged dirty; both CachedPage constructors clear the flag, so pages built
	 * from query results get written.
	 */
	public void savePage(final CachedPage page) {
		if (page.dirty == true) {
			return;
		}
		storage.writePage(page);
	}

	public void refreshAll(Context context, boolean inUse, boolean isRefresh) {
		fetchPages(context, inUse, isRefresh);
	}

	/**
	 * Expects currentPage to be set; moves the cursor to that page's day and ends the pending
	 * state.
	 */
	public CachedPage takeCurrentPage() {
		cursor = (int) currentPage.timestamp ;
		pending = false;
		return currentPage;
	}

	public boolean markLoading(String cacheTimestamp) {
		pending = true;
		
		return true;
	}

	/**
	 * Sets pending even when there is no page, and creates a history when the page has none;
	 * returns false for a missing page or any exception.
	 */
	public boolean appendHistory(String query) {
		try {
			pending = true;
			if (currentPage == null) {
				return false;
			}
			if (currentPage.history == null) {
				currentPage.history = new SearchHistory();
			}
			
			//add query to cached page
			currentPage.history.add(query);
		} catch(Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Scans downward from offset days before the current page and returns the first stored page.
	 * The lower bound is measured from today, so with today 19000, the page on 19000 and offset 3,
	 * it checks 18997 down to 18951.
	 */
	public CachedPage findPageBefore(int offset) {
		
		if (currentPage == null) {
			return null;
		}
		
		// search no further back than lookbackWindow
		for(long timestamp = (int) currentPage.timestamp - offset; timestamp > DateUtil.getCurrentEpochDay() - lookbackWindow; --timestamp) {
			if (storage.exists2(timestamp)) {
				return storage.readPage(timestamp);
			}
		}
		return null;
	}
	
	/**
	 * Moves the cursor back one day, then onto the nearest stored day at or below it; if none lies
	 * within the window it returns null and the cursor stays one day back.
	 */
	public CachedPage previousPage() {
		--cursor;
		
		// search no further back than lookbackWindow
		for(long timestamp = cursor; timestamp > DateUtil.getCurrentEpochDay() - lookbackWindow; --timestamp) {
			if (storage.exists2(timestamp)) {
				cursor = ( int) timestamp;
				return storage.readPage(cursor);
			}
		}
		return null;
	}
	
	/**
	 * Newest stored page from today back through the previous 49 days, or null.
	 */
	public CachedPage latestPage() {
		// rewind
		for(long timestamp = DateUtil.getCurrentEpochDay(); timestamp > DateUtil.getCurrentEpochDay() - lookbackWindow; --timestamp) {
			if (storage.exists2(timestamp)) {
				return storage.readPage(timestamp);
			}
		}
		return null;
	}

}
