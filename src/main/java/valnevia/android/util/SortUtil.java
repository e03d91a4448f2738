/*
 * Sorts word lists in place, either by headword ignoring case or by last-modified time. A reversed
 * comparator gives the descending order, and Collections.sort keeps equal items in their existing
 * order.
 */
package valnevia.android.util;

import valnevia.android.wordlist.obj.WordUnit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtil 
{
	public static void SortListByChar(List<WordUnit> list,boolean inc)
	{
		Comparator<WordUnit> comp=new Comparator<WordUnit>()
		{
			@Override
			public int compare (WordUnit arg0,WordUnit arg1)
			{
				// With inc true, "apple", "Banana", "cherry" come out in that order, because case
				// is ignored.
				return arg0.getHeadWord().compareToIgnoreCase(arg1.getHeadWord());
			}
		};

		if(inc==true)
			java.util.Collections.sort(list, comp);
		else
			java.util.Collections.sort(list, Collections.reverseOrder(comp));			
	}
	public static void SortListByDate(List<WordUnit> list,boolean inc)
	{
		Comparator<WordUnit> comp=new Comparator<WordUnit>()
		{
			@Override
			public int compare (WordUnit arg0,WordUnit arg1)
			{
				// getLastModefiedTime must return a non-null value of a Comparable type, since
				// compareTo is called on it.
				return arg0.getLastModefiedTime().compareTo(arg1.getLastModefiedTime());
			}
		};

		// Here inc false gives oldest first and inc true newest first, the opposite sense from
		// SortListByChar.
		if(inc==false)
			java.util.Collections.sort(list, comp);
		else
			java.util.Collections.sort(list, Collections.reverseOrder(comp));			
	}
	
}
