/*
 * Keeps word lookups in a static in-memory map with a newest-first word list, and persists them to
 * a private file as serialized ResultSet objects ended by a marker ResultSet whose word is the
 * finish flag. Construction creates the file with only the marker when it is missing or was marked
 * broken, then reads entries until the marker. addWord inserts at the head of the list, and
 * saveCache rewrites the file with at most MaxSavedCacheCount entries from the head. Lookups and
 * additions are ignored while initSuccess is false.
 */
package valnevia.android.query.local;

import android.content.Context;

import valnevia.android.query.ApplicationContextProvider;
import valnevia.android.query.schema.ResultSet;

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
	public static Map<String, ResultSet> map = null;
	/**
	 * Index 0 is the most recently added word. Loading appends in file order, and saving writes
	 * from the head, so the order survives a save and load.
	 */
	public static ArrayList<String> sequenceList = new ArrayList<String>();
	private static QueryCache _instance = null;
	private Context mContext = null;
	private static boolean initSuccess = false;
	/**
	 * Set when reading the file throws an IOException, such as end of stream before the marker;
	 * the next initCache then overwrites the file with only the marker.
	 */
	private static boolean cacheFileBroken = false;
	private static int MaxSavedCacheCount = 20; // If MaxSavedCacheCount < map size, other words in map will not be saved into cache
	public static final String CACHE_FILE = "QueryCache.dat";
	private static final String finishFlag = "$Finish$";
	
	public QueryCache()
	{
		mContext = ApplicationContextProvider.getContext();
		initCache();
	}
	
	public static QueryCache getInstance()
	{
		if(_instance == null)
		{
			_instance = new QueryCache();
		}
		return _instance;
	}
	
	public void addWord(ResultSet result)
	{
		// Null or empty words are skipped, and a word already cached keeps both its stored
		// ResultSet and its place in the list.
		if (initSuccess && result != null && result.getWord() != null
				&& !result.getWord().equals(""))
		{
			if (!map.containsKey(result.getWord()))
			{
				map.put(result.getWord(), result);
				sequenceList.add(0,result.getWord());
			}
		}
	}
	
    /**
     * Only copies non-null sentences onto the cached entry; other fields of the new result are
     * ignored, and initSuccess is not checked.
     */
    public void updateWord(ResultSet result)
    {
        if (map.containsKey(result.getWord()))
        {
            if (result.getSentences() != null)
            {
                ResultSet oResult = map.get(result.getWord());
                oResult.setSentences(result.getSentences());
            }
        }
    }
	
	public boolean isInCache(String Word)
	{
		if(initSuccess == false)
			return false;
		return map.containsKey(Word);
	}
	
	public ResultSet getCacheValue(String Word)
	{
		if(initSuccess == false)
			return null;
		return map.get(Word);
	}
	
	private void initCache()
	{
		map = new HashMap<String, ResultSet>();
		
		// A fresh file holds just the marker, so the read loop below stops at once with an empty
		// map.
		File file = mContext.getFileStreamPath(CACHE_FILE);
		if(!file.exists() || cacheFileBroken == true)
		{
			try {
				file.createNewFile();
				FileOutputStream fos = mContext.openFileOutput(CACHE_FILE,Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				ResultSet result = new ResultSet();
				result.setWord(finishFlag);
				oos.writeObject(result);
				oos.flush();
				oos.close();				
				initSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			FileInputStream fis = mContext.openFileInput(CACHE_FILE);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ResultSet result;
			String word;
			
			// entries are read until the finish marker
			while(true)
			{
				// Every stored object must be a ResultSet with a non-null word, because the loop
				// casts it and compares its word with the finish flag.
				result = (ResultSet)ois.readObject();
				word = result.getWord();
				if(word.equals(finishFlag))
					break;
				map.put(word, result);
				sequenceList.add(word);
			}
			initSuccess = true;
			ois.close();
		} catch (IOException e) {
			e.printStackTrace();
			cacheFileBroken = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Opening in private mode truncates the file, so every save rewrites it. Example: with 7
	 * words, 7 objects are written followed by the marker; with 25, only the newest 20 are
	 * written.
	 */
	public synchronized void saveCache()
	{
		try {
			FileOutputStream fos = mContext.openFileOutput(CACHE_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			ResultSet resultSet;
			int count;
			
			if (sequenceList.size() < MaxSavedCacheCount)
			{
			    count = sequenceList.size();
			}
			else
			{
			    count = MaxSavedCacheCount;
			}
			
			for(int i = 0; i < count; i++)
			{
				resultSet = map.get(sequenceList.get(i));
				oos.writeObject(resultSet);
			}
			
			ResultSet result = new ResultSet();
			result.setWord(finishFlag);
			oos.writeObject(result);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Empties memory and deletes the file but leaves initSuccess unchanged, so addWord keeps
	 * working and the next saveCache recreates the file.
	 */
	public void clearCache()
	{
		map.clear();
		sequenceList.clear();
		
        try
        {
            File file = mContext.getFileStreamPath(CACHE_FILE);
            file.delete();
        }
        catch(Exception e)
        {

        }
	}
}
