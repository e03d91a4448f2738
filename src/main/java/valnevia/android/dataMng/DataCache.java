/*
 * Keeps queried words as a TreeMap from word to ResultSet, backed by one file of serialized
 * ResultSet objects that ends with a marker entry. initCache builds the map and loads the file,
 * first creating a marker-only file if none exists. isInCache and getCacheValue call it lazily
 * when the map is null; addWord and clearCache do not, so the constructor or one of those lookups
 * must run first. saveCache rewrites the whole file in key order and then appends the marker. I/O
 * errors are printed and swallowed, keeping whatever entries were loaded before the error.
 */
package valnevia.android.dataMng;

import valnevia.android.query.schema.ResultSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 作用：cache用户查询的单词，实现2级缓存
 * 1. TreeMap 2. 文件缓存
 *
 */
public class DataCache
{
	/**
	 * Word of the sentinel ResultSet written after the last real entry; loading stops when it
	 * reads this word, so it never becomes a map key.
	 */
	private static final String finishFlag = "$Finish$";
	public static TreeMap<String,ResultSet> map=null;
	public DataCache()
	{
		initCache();
	}
	
	public static void addWord(ResultSet result)
	{
		map.put(result.getWord(), result);
	}
	
	public static boolean isInCache(String word)
	{
		if(null == map)
			initCache();
		return map.containsKey(word);
	}
	
	public static ResultSet getCacheValue(String word)
	{
		if(map == null)
			initCache();
		return map.get(word);
	}
	
	private static void initCache()
	{
		map=new TreeMap<String, ResultSet>();
		
		File dir = new File("/data/data/evratix.android.activity");
		if(!dir.exists())
			dir.mkdir();
		File file = new File("/data/data/evratix.android.activity/cathe.dat");		//init 缓存
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
				
				FileOutputStream fos=new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				ResultSet result = new ResultSet();
				result.setWord(finishFlag);
				oos.writeObject(result);
				
				oos.flush();
				oos.close();
				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		try 
		{
			FileInputStream fis=new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ResultSet tempRet = null;
			// A file that lacks the marker ends in an EOFException, an IOException caught below,
			// and the entries read before it stay in the map.
			while(true)
			{
				tempRet = (ResultSet)ois.readObject();
				String word = tempRet.getWord();
				// the end marker ends the stored entries
				if(finishFlag.equals(word))
					break;
				map.put(word, tempRet);
			}
			
			ois.close();
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}				
	}
	
	public synchronized static void saveCache()
	{
		File file = new File("/data/data/evratix.android.activity/cathe.dat");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			
			// Iterates a copy of the shared map, which fixes the set of entries written in this
			// pass.
			TreeMap<String, ResultSet> saveMap = new TreeMap<String, ResultSet>();
			saveMap.putAll(map);
			String word = null;
			for(Iterator it = saveMap.keySet().iterator(); it.hasNext();)
			{
				word = (String)it.next();
				oos.writeObject(saveMap.get(word));
			}
			
			ResultSet tempRet = new ResultSet();
			tempRet.setWord(finishFlag);
			// Appends the sentinel so the next initCache knows where the entries end.
			oos.writeObject(tempRet);
			
			oos.flush();
			oos.close();
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Empties memory and deletes the file; the next initCache recreates a file that holds only the
	 * marker.
	 */
	public static void clearCache()
	{
		map.clear();
		try
		{
			File file = new File("/data/data/evratix.android.activity/cathe.dat");
			file.delete();
		}
		catch(Exception e)
		{}
	}
	
}
