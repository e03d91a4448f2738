package evratix.android.dataMng;

import java.util.TreeMap;

/**
 * <pre>
 * 本地词典
 * 
 * </pre>
 */
public class LocalDictionary {

	/**
	 * 英文词表
	 */
	public static TreeMap<String,String> engMap =  null;
}
