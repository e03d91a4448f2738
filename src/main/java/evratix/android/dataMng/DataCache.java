/*
 * Keeps query results in a static map keyed by word, so repeated lookups can skip the network, and
 * stores that map as a file of serialized results. Constructing an instance loads the file,
 * creating it with only an end marker when it is missing. The static add, lookup and clear methods
 * then work on that map, and saveCache rewrites the file with every entry followed by the same
 * marker.
 */
package evratix.android.dataMng;

import valnevia.android.query.schema.ResultSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * <pre>
 * 维护buffer池,减少网络请求。
 * 
 * </pre>
 */
public class DataCache {
	private static final String finishFlag = "$Finish$"; 
	/**
	 * Null until a DataCache is constructed, so the static methods need an instance built first.
	 * Being a TreeMap, it also fixes the order in which entries are saved.
	 */
	private static TreeMap<String,ResultSet> map = null;

	/**
	 * 构造时从sd卡载入cache数据。
	 */
	public DataCache() {
		map = new TreeMap<String,ResultSet>();
		initCache();
	}
	
	/**
	 * 添加数据到缓存
	 * @param result 要添加的查询结果
	 */
	public static void addWord(ResultSet result){
		
		// Keyed by the result's word, so a second result for the same word replaces the first.
		map.put(result.getWord(), result);
	}
	
	/**
	 * 看查询词在不在cache里
	 * @param word 要查的词
	 * @return 存在与否
	 */
	public static boolean isInCache(String word){
		return map.containsKey(word);
	}

	/**
	 * 返回查询词对应的搜索结果
	 * @param word 查询的词
	 * @return 查询结果
	 */
	public static ResultSet getCacheValue(String word){
		
		
		// Returns null when the word has no entry.
		return map.get(word);
	}
	
	
	/**
	 * 初始化词典缓存
	 */
	private void initCache(){
		map = new TreeMap<String,ResultSet>();
		File dir = new File("/mnt/sdcard/valnevia");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File("/mnt/sdcard/valnevia/cathe.dat");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		String word;
		// A new file gets just the sentinel, so the read below finds an empty cache rather than an
		// empty stream.
		if (!file.exists()) {
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				ResultSet result = new ResultSet();
				result.setWord(finishFlag);
				oos.writeObject(result);
				oos.flush();
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// 先尝试读一遍
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Rejecting the class makes readObject throw, which ends loading through the
					// IOException handler.
					if (!isCacheClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in cache file");
					}
					return super.resolveClass(desc);
				}
			};
			// No count is stored, so the loop relies on the sentinel. A file that ends early
			// throws EOFException, and the entries read up to that point stay in the map.
			while(true){
				ResultSet result = (ResultSet)ois.readObject();
				word = result.getWord();
				// 读到结束标志即停止
				if(finishFlag.equals(word)){
					ois.close();
					break;
				}
				map.put(word, result);
			}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 判断缓存文件中的类名是否属于缓存数据所用的类型
	 */
	private static boolean isCacheClass(String name) {
		String n = name;
		boolean isArray = false;
		// Removes array dimensions so only the element type is checked. For example,
		// "[[Ljava.lang.String;" becomes "java.lang.String", while "[I" leaves "I", a one-letter
		// primitive code, which is accepted.
		while (n.startsWith("[")) {
			n = n.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			} else {
				return n.length() == 1;
			}
		}
		// The prefix keeps its trailing dot, e.g. "valnevia.android.query.schema.", so only
		// that exact package matches.
		String cachePackage = ResultSet.class.getName().substring(0,
				ResultSet.class.getName().lastIndexOf('.') + 1);
		return n.startsWith(cachePackage) || n.startsWith("java.lang.")
				|| n.startsWith("java.util.");
	}

	/**
	 * 程序退出前把缓存数据写回sd卡。
	 */
	public static void saveCache() {
		File file = new File("/mnt/sdcard/valnevia/cathe.dat");
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			// Overwrites the whole file in key order. The sentinel written after the loop is what
			// initCache needs in order to stop.
			for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				oos.writeObject(map.get(key));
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
	 * 清除缓存数据
	 */
	public static void clearCache() {
		map.clear();
	}
	
	
}
