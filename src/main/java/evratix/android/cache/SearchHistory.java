/*
 * Serializable list of recent query strings kept per page; add drops the oldest entry once the
 * list grows beyond MAX_SIZE, and join renders the entries comma-separated.
 */
package evratix.android.cache;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistory implements Serializable {

	private final int MAX_SIZE = 3;
	
	private static final long serialVersionUID = 1L;

	private ArrayList<String> entries = null;
	
	public SearchHistory() {
		entries = new ArrayList<String>();
	}
	
	public void add(String query) {
		
		if (entries.size() > MAX_SIZE) {
			entries.remove(0);
		}
		entries.add(query);
	}
	
	public String join() {
		
		String result = "";
		for (int i=0; i < entries.size(); i++)
		{
			result += entries.get(i) + ", ";
		}

		// Trims the trailing ", " separator; an empty history yields the empty string.
		return ( result.length() > 1 ) ? result.substring(0, result.length() - 2) : result;
	}
	
	
}
