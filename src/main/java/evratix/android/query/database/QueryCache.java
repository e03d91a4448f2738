/*
 * Keeps a cache of QueryResponse objects keyed by query text and saves it to the private file
 * QueryCache.dat. The file holds a run of serialized responses ending with one whose query text is
 * $Finish$. The constructor runs loadCache, which creates a marker-only file if none exists, reads
 * the entries and sets ready. putResult, isCached and getCached do nothing until ready is set.
 * cacheMap and the newest-first recentKeys list are static and shared, and saveCache writes the
 * front of recentKeys back to the file.
 */
package evratix.android.query.database;

import android.content.Context;

import evratix.android.query.AppContext;
import evratix.android.query.schema.Link;
import evratix.android.query.schema.QueryResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QueryCache {
	private static QueryCache instance;

	/**
	 * Written after the last entry so loadCache knows where to stop reading without relying on end
	 * of stream.
	 */
	private static final String FINISH_MARKER = "$Finish$";
	/**
	 * saveCache writes at most this many keys from the front of recentKeys.
	 */
	private static int MAX_SAVED_ENTRIES = 100;
	private static int MAX_RECENT = 30;

	// cacheMap<QueryText, QueryResponse>
	public static Map<String, QueryResponse> cacheMap;
	// recentKeys<QueryText>
	public static ArrayList<String> recentKeys = new ArrayList<String>();
	public static final String FILE_NAME = "QueryCache.dat";

	private Context context = null;
	/**
	 * Set by loadCache once the file is read or rebuilt; putResult, isCached and getCached do
	 * nothing while it is false.
	 */
	private static boolean ready = false;

	/**
	 * When true, loadCache overwrites the file with a marker-only stream before reading, so no
	 * earlier entries are loaded.
	 */
	private static boolean forceRebuild = false; // force rebuild every time

	public QueryCache() {
		context = AppContext.getContext();
		loadCache();
	}

	public static QueryCache getInstance() {
		if (instance == null) {
			instance = new QueryCache();
		}
		return instance;
	}

	/**
	 * When the text is already cached, the game value decides what is stored. mt keeps the cached
	 * object and gives it the new header; all keeps the new object and fills a missing header from
	 * the cached one; any other value keeps the cached object unchanged. A null game throws only
	 * on that cached path, because switch on a null String throws.
	 */
	public void putResult(QueryResponse queryResponse, String game) {
		if (!ready)
			return;

		if (queryResponse == null)
			return;

		String queryText = queryResponse.getQueryText();
		if (queryText == null || queryText.isEmpty())
			return;

		QueryResponse oldResponse = cacheMap.get(queryText);

		if (oldResponse != null) {
			switch (game) {
			case "mt":
				oldResponse.setHeader(queryResponse.getHeader());
				queryResponse = oldResponse;
				break;

			case "all":
				Link header = oldResponse.getHeader();
				if (queryResponse.getHeader() == null)
					queryResponse.setHeader(header);
				break;

			default:
				queryResponse = oldResponse;
				break;
			}
		}

		cacheMap.put(queryText, queryResponse);
		// The key is pushed to the front even if it is already listed, so a repeated query appears
		// once per call and each occurrence counts toward saveCache's 100-entry limit.
		recentKeys.add(0, queryText);
	}

	/**
	 * Only an entry that is already cached gets the new details; null details leave it untouched.
	 * This method does not check ready.
	 */
	public void mergeDetail(QueryResponse queryResponse) {
		if (!cacheMap.containsKey(queryResponse.getQueryText()))
			return;

		if (queryResponse.getDetails() == null)
			return;

		QueryResponse aCache;
		aCache = cacheMap.get(queryResponse.getQueryText());
		aCache.setDetails(queryResponse.getDetails());
	}

	public boolean isCached(String key) {
		if (!ready)
			return false;

		return cacheMap.containsKey(key);
	}

	public QueryResponse getCached(String key) {
		if (!ready)
			return null;

		return cacheMap.get(key);
	}

	/**
	 * Entries are read in file order, which is newest first when saveCache wrote them, and
	 * appended to recentKeys so that order is kept. Reading stops at a null object or the marker.
	 * Any IOException, including running out of data before the marker, clears the map and deletes
	 * the file but still sets ready. A ClassNotFoundException leaves ready unchanged.
	 */
	private void loadCache() {
		cacheMap = new HashMap<String, QueryResponse>();
		File cacheFile = context.getFileStreamPath(FILE_NAME);
		if (!cacheFile.exists() || forceRebuild) {
			try {
				cacheFile.createNewFile();
				FileOutputStream fout = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				ObjectOutputStream oout = new ObjectOutputStream(fout);
				QueryResponse finisher = new QueryResponse();
				finisher.setQueryText(FINISH_MARKER);
				oout.writeObject(finisher);
				oout.flush();
				oout.close();
				ready = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			FileInputStream fin = context.openFileInput(FILE_NAME);
			ObjectInputStream oin = new ObjectInputStream(fin);
			while (true) {
				QueryResponse qr = (QueryResponse) oin.readObject();
				if (qr == null) {
					break;
				}
				String queryText = qr.getQueryText();
				if (queryText.equals(FINISH_MARKER))
					break;
				else
					cacheMap.put(queryText, qr);
				recentKeys.add(queryText);
			}

			ready = true;
			oin.close();

		} catch (IOException e1) {
			e1.printStackTrace();

			// the cache file is corrupted, rebuild
			clearCache();

			ready = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the whole file from the first min(size, 100) keys, so 130 recent keys save 100
	 * entries, followed by the end marker.
	 */
	public synchronized void saveCache() {
		try {
			FileOutputStream fout = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			ObjectOutputStream oout = new ObjectOutputStream(fout);

			int cnt = (recentKeys.size() < MAX_SAVED_ENTRIES) ? recentKeys.size() : MAX_SAVED_ENTRIES;

			for (int i = 0; i < cnt; i++) {
				QueryResponse qr = cacheMap.get(recentKeys.get(i));
				oout.writeObject(qr);
			}

			QueryResponse finisher = new QueryResponse();
			finisher.setQueryText(FINISH_MARKER);
			oout.writeObject(finisher);

			oout.flush();
			oout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empties the map and deletes the file; the next loadCache then writes a new marker-only file.
	 */
	public void clearCache() {
		cacheMap.clear();

		try {
			File cacheFile = context.getFileStreamPath(FILE_NAME);
			cacheFile.delete();
		} catch (Exception ex) {
		}
	}
}
